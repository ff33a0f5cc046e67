// Stand-in for Minecraft's net.minecraft.server.level.ServerPlayer: a player on the server; the
// system messages it receives are kept and printed as "[<name>] <text>".
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;

import com.mojang.authlib.GameProfile;

import net.minecraft.commands.CommandSource;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.player.Player;

public class ServerPlayer extends Player implements CommandSource {
    private final List<Component> received = new ArrayList<>();

    public ServerPlayer(ServerLevel level, GameProfile profile) {
        super(level, profile);
    }

    @Override
    public ServerLevel level() {
        return (ServerLevel) super.level();
    }

    @Override
    public void sendSystemMessage(Component message) {
        received.add(message);
        System.out.println("[" + getGameProfile().name() + "] " + message.getString());
    }

    public List<Component> receivedMessages() {
        return received;
    }

    /** Ops run commands at permission level 4, other players at 0. */
    public CommandSourceStack createCommandSourceStack() {
        MinecraftServer server = level().getServer();
        return new CommandSourceStack(this, server, this, server.getPlayerList().isOp(getGameProfile()) ? 4 : 0);
    }
}
