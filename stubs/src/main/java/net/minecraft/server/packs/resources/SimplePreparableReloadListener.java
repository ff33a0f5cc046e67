// Stand-in for Minecraft's net.minecraft.server.packs.resources.SimplePreparableReloadListener:
// prepare() off the game thread, then apply() with its result on the game thread.
package net.minecraft.server.packs.resources;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;

import net.minecraft.util.profiling.ProfilerFiller;

public abstract class SimplePreparableReloadListener<T> implements PreparableReloadListener {
    @Override
    public final CompletableFuture<Void> reload(ResourceManager resourceManager, Executor backgroundExecutor, Executor gameExecutor) {
        // No preparation barrier: apply starts once prepare ends, not after every listener has
        // prepared.
        return CompletableFuture.supplyAsync(() -> prepare(resourceManager, ProfilerFiller.EMPTY), backgroundExecutor)
                .thenAcceptAsync(prepared -> apply(prepared, resourceManager, ProfilerFiller.EMPTY), gameExecutor);
    }

    protected abstract T prepare(ResourceManager resourceManager, ProfilerFiller profiler);

    protected abstract void apply(T prepared, ResourceManager resourceManager, ProfilerFiller profiler);
}
