// Stand-in for Minecraft's net.minecraft.server.level.ServerLevel: the server's overworld (no blocks
// or entities; it gives loot rolls their server and randomness).
package net.minecraft.server.level;

import java.util.Random;

import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.Level;

public class ServerLevel extends Level {
    private final MinecraftServer server;
    // Fixed seed, so a stand-in run repeats its loot rolls.
    private final Random random = new Random(0L);

    public ServerLevel(MinecraftServer server) {
        super(false);
        this.server = server;
    }

    @Override
    public MinecraftServer getServer() {
        return server;
    }

    public Random getRandom() {
        return random;
    }
}
