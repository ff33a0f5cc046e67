// Stand-in for Minecraft's net.minecraft.client.multiplayer.ClientPacketListener: the client's connection to a
// server (in memory: the server it talks to and the profile it logged in with).
package net.minecraft.client.multiplayer;

import com.mojang.authlib.GameProfile;

import net.minecraft.server.MinecraftServer;

public class ClientPacketListener {
    private final GameProfile localGameProfile;
    private final MinecraftServer server;

    public ClientPacketListener(GameProfile localGameProfile, MinecraftServer server) {
        this.localGameProfile = localGameProfile;
        this.server = server;
    }

    public GameProfile getLocalGameProfile() {
        return localGameProfile;
    }

    /** Host: the server at the other end. */
    public MinecraftServer getServer() {
        return server;
    }
}
