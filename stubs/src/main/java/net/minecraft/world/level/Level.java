// Stand-in for Minecraft's net.minecraft.world.level.Level: a world on the server or the client side.
package net.minecraft.world.level;

import net.minecraft.server.MinecraftServer;

public abstract class Level {
    private final boolean clientSide;

    protected Level(boolean clientSide) {
        this.clientSide = clientSide;
    }

    /** Null on the client side. */
    public MinecraftServer getServer() {
        return null;
    }

    public boolean isClientSide() {
        return clientSide;
    }
}
