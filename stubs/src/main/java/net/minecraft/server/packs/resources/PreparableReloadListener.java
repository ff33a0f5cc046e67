// Stand-in for Minecraft's net.minecraft.server.packs.resources.PreparableReloadListener: a step of a
// data reload that prepares on a background executor and applies on the game executor.
package net.minecraft.server.packs.resources;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;

public interface PreparableReloadListener {
    CompletableFuture<Void> reload(ResourceManager resourceManager, Executor backgroundExecutor, Executor gameExecutor);
}
