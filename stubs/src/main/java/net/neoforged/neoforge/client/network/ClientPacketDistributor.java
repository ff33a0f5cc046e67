// Stand-in for NeoForge's net.neoforged.neoforge.client.network.ClientPacketDistributor: client-to-server sends.
package net.neoforged.neoforge.client.network;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.neoforge.network.PacketDistributor;

public final class ClientPacketDistributor {
    private ClientPacketDistributor() {
    }

    public static void sendToServer(CustomPacketPayload payload, CustomPacketPayload... payloads) {
        ClientPacketListener connection = Minecraft.getInstance().getConnection();
        if (connection == null) {
            throw new IllegalStateException("Cannot send " + payload.type().id() + ": not connected to a server");
        }
        PacketDistributor.sendToServer(connection, payload);
        for (CustomPacketPayload next : payloads) {
            PacketDistributor.sendToServer(connection, next);
        }
    }
}
