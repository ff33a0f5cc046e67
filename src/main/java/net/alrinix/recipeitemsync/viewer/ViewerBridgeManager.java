/*
 * Keeps copies of the last virtual stacks, variant stacks and datapack recipes, so a bridge
 * registered late still receives them. Every change is forwarded to all bridges on the client
 * thread. Registration is passed on to ViewerCoordinator as well, which may replay its stored
 * snapshot. The cached lists are static fields written by whichever thread calls an updater and
 * read by the client thread when it pushes.
 */
package net.alrinix.recipeitemsync.viewer;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import net.alrinix.recipeitemsync.RecipeItemSync;
import net.alrinix.recipeitemsync.network.DatapackRecipePayload;
import net.minecraft.client.Minecraft;
import net.minecraft.world.item.ItemStack;
import net.neoforged.fml.loading.FMLEnvironment;

/**
 * Client-side cache of what viewers show. Every update pushes the cached lists to every bridge, and
 * on a dedicated server each method returns at once. Once the coordinator applies a snapshot, the
 * virtual stacks and recipes are its own, and the older cached copies are not pushed until an
 * update sets them again.
 */
public final class ViewerBridgeManager {
    /**
     * Keyed by bridge id, so registering a second bridge with the same id replaces the first here
     * and in the coordinator.
     */
    private static final ConcurrentHashMap<String, ViewerBridge> REGISTERED = new ConcurrentHashMap<>();
    /**
     * Null means a coordinator snapshot owns this content (see snapshotApplied); the variant list
     * has no such state and is always pushed.
     */
    private static List<ItemStack> cachedVirtualStacks = List.of();
    private static List<ItemStack> cachedVariantStacks = List.of();
    private static List<DatapackRecipePayload> cachedDatapackRecipes = List.of();

    private ViewerBridgeManager() {
    }

    public static void registerBridge(ViewerBridge bridge) {
        if (!FMLEnvironment.getDist().isClient()) {
            return;
        }
        // The coordinator goes first, so if it holds a snapshot it re-applies it and nulls the
        // virtual and recipe caches, and the push below then sends only variant stacks instead of
        // overwriting the snapshot.
        ViewerCoordinator.registerBridge(bridge);
        REGISTERED.put(bridge.id(), bridge);
        pushCachedToViewer();
    }

    public static void updateVirtualStacks(List<ItemStack> virtualStacks) {
        if (!FMLEnvironment.getDist().isClient()) {
            return;
        }
        cachedVirtualStacks = copyStacks(virtualStacks);
        pushCachedToViewer();
    }

    public static void updateVariantStacks(List<ItemStack> variantStacks) {
        if (!FMLEnvironment.getDist().isClient()) {
            return;
        }
        cachedVariantStacks = copyStacks(variantStacks);
        pushCachedToViewer();
    }

    public static void updateDatapackRecipes(List<DatapackRecipePayload> datapackRecipes) {
        if (!FMLEnvironment.getDist().isClient()) {
            return;
        }
        cachedDatapackRecipes = copyRecipes(datapackRecipes);
        pushCachedToViewer();
    }

    /**
     * Has no client check of its own; its caller in ViewerCoordinator.applySnapshot checks first.
     * A later updateVirtualStacks or updateDatapackRecipes refills the cache and pushes it again.
     */
    static void snapshotApplied() {
        cachedVirtualStacks = null;
        cachedDatapackRecipes = null;
    }

    public static void reset() {
        if (!FMLEnvironment.getDist().isClient()) {
            return;
        }
        cachedVirtualStacks = List.of();
        cachedVariantStacks = List.of();
        cachedDatapackRecipes = List.of();
        // Bridges are reset but stay registered, so later updates still reach them; the
        // coordinator's stored snapshot is not cleared here.
        REGISTERED.values().forEach(ViewerBridge::reset);
    }

    private static void pushCachedToViewer() {
        if (!FMLEnvironment.getDist().isClient()) {
            return;
        }
        Minecraft minecraft = Minecraft.getInstance();
        // A call from another thread re-posts this method to the client thread and returns. The
        // caches are read only when it runs, so several quick updates may push only the latest
        // values.
        if (!minecraft.isSameThread()) {
            minecraft.execute(ViewerBridgeManager::pushCachedToViewer);
            return;
        }
        // With no level loaded nothing is pushed; the cache is kept and sent on the next update or
        // registration.
        if (minecraft.level == null) {
            return;
        }

        if (REGISTERED.isEmpty()) {
            if (RecipeItemSync.LOGGER.isDebugEnabled()) {
                RecipeItemSync.LOGGER.debug("No viewer integration registered; virtual stacks will remain in local cache only.");
            }
            return;
        }

        REGISTERED.values().forEach(bridge -> {
            // Variant stacks go to every bridge unconditionally, while virtual stacks and recipes
            // are sent only while no snapshot owns them.
            bridge.updateVariantStacks(cachedVariantStacks);
            if (cachedVirtualStacks != null) {
                bridge.updateVirtualStacks(cachedVirtualStacks);
            }
            if (cachedDatapackRecipes != null) {
                bridge.updateDatapackRecipes(cachedDatapackRecipes);
            }
        });
    }

    private static List<ItemStack> copyStacks(List<ItemStack> stacks) {
        List<ItemStack> copies = new ArrayList<>();
        for (ItemStack stack : stacks) {
            copies.add(stack.copy());
        }
        // The cache is an immutable copy, so every bridge receives the same list and none of them
        // can change it.
        return List.copyOf(copies);
    }

    private static List<DatapackRecipePayload> copyRecipes(List<DatapackRecipePayload> recipes) {
        // Each payload is duplicated through its own copy method, and the resulting list cannot be
        // modified.
        return recipes.stream().map(DatapackRecipePayload::copy).toList();
    }
}
