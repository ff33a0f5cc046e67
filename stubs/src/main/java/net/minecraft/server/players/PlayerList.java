// Stand-in for Minecraft's net.minecraft.server.players.PlayerList: the online players and the ops.
package net.minecraft.server.players;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import com.mojang.authlib.GameProfile;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.OnDatapackSyncEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PlayerList {
    private static final Logger LOGGER = LoggerFactory.getLogger(PlayerList.class);

    private final MinecraftServer server;
    private final List<ServerPlayer> players = new ArrayList<>();
    private final Set<UUID> ops = new HashSet<>();

    public PlayerList(MinecraftServer server) {
        this.server = server;
    }

    /** Logs the player in; on a singleplayer server the first player (the host) becomes op. */
    public ServerPlayer placeNewPlayer(GameProfile profile) {
        if (server.isSingleplayer() && ops.isEmpty())
            op(profile);
        ServerPlayer player = new ServerPlayer(server.overworld(), profile);
        players.add(player);
        LOGGER.info("{} joined the game", profile.name());
        NeoForge.EVENT_BUS.post(new OnDatapackSyncEvent(this, player));
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
        return player;
    }

    public void remove(ServerPlayer player) {
        // No PlayerLoggedOutEvent is posted, though NeoForge's PlayerList.remove fires one.
        if (players.remove(player))
            LOGGER.info("{} left the game", player.getGameProfile().name());
    }

    public List<ServerPlayer> getPlayers() {
        return players;
    }

    public ServerPlayer getPlayer(UUID id) {
        return players.stream().filter(player -> player.getUUID().equals(id)).findFirst().orElse(null);
    }

    public ServerPlayer getPlayerByName(String name) {
        return players.stream().filter(player -> player.getGameProfile().name().equalsIgnoreCase(name)).findFirst().orElse(null);
    }

    public int getPlayerCount() {
        return players.size();
    }

    public MinecraftServer getServer() {
        return server;
    }

    public boolean isOp(GameProfile profile) {
        return ops.contains(profile.id());
    }

    public void op(GameProfile profile) {
        ops.add(profile.id());
    }
}
