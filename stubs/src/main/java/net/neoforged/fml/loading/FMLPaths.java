// Stand-in for FML's net.neoforged.fml.loading.FMLPaths: the game and config folders.
package net.neoforged.fml.loading;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * Only two folders, while FML's enum also has MODSDIR and others.
 */
public enum FMLPaths {
    GAMEDIR,
    CONFIGDIR;

    private Path path;

    public Path get() {
        if (path == null) {
            throw new IllegalStateException(name() + " has not been set");
        }
        return path;
    }

    public static void loadAbsolutePaths(Path gameDir) {
        Path game = gameDir.toAbsolutePath().normalize();
        GAMEDIR.path = game;
        CONFIGDIR.path = game.resolve("config");
        try {
            Files.createDirectories(CONFIGDIR.path);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
