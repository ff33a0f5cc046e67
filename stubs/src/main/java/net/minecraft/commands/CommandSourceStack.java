// Stand-in for Minecraft's net.minecraft.commands.CommandSourceStack: who runs a command, with what
// permission level, and where its feedback goes.
package net.minecraft.commands;

import java.util.function.Supplier;

import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.permissions.PermissionSet;

public class CommandSourceStack {
    private static final SimpleCommandExceptionType NOT_PLAYER = new SimpleCommandExceptionType(
            new LiteralMessage("A player is required to run this command here"));

    private final CommandSource sink;
    private final MinecraftServer server;
    private final ServerPlayer player;
    private final PermissionSet permissions;

    public CommandSourceStack(CommandSource sink, MinecraftServer server, ServerPlayer player, int permissionLevel) {
        this.sink = sink;
        this.server = server;
        this.player = player;
        this.permissions = new PermissionSet(permissionLevel);
    }

    public PermissionSet permissions() {
        return permissions;
    }

    public MinecraftServer getServer() {
        return server;
    }

    public ServerPlayer getPlayer() {
        return player;
    }

    public ServerPlayer getPlayerOrException() throws CommandSyntaxException {
        if (player == null)
            throw NOT_PLAYER.create();
        return player;
    }

    public String getTextName() {
        return player != null ? player.getGameProfile().name() : "Server";
    }

    /** Tells the source; when broadcast, also the other online ops and the server console, as "[name: message]". */
    public void sendSuccess(Supplier<Component> message, boolean broadcastToOps) {
        // Here the source is always told and a broadcast always reaches the other ops and the
        // console; the game also honours the silent flag and the sendCommandFeedback and
        // logAdminCommands rules.
        Component text = message.get();
        sink.sendSystemMessage(text);
        if (!broadcastToOps)
            return;
        Component notice = Component.literal("[" + getTextName() + ": " + text.getString() + "]")
                .withStyle(ChatFormatting.GRAY, ChatFormatting.ITALIC);
        for (ServerPlayer other : server.getPlayerList().getPlayers())
            if (other != sink && server.getPlayerList().isOp(other.getGameProfile()))
                other.sendSystemMessage(notice);
        if (sink != server)
            server.sendSystemMessage(notice);
    }

    public void sendFailure(Component message) {
        sink.sendSystemMessage(message.copy().withStyle(ChatFormatting.RED));
    }
}
