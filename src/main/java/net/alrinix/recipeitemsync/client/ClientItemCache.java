/*
 * Holds the last item and datapack-recipe lists received from the server and pushes them into the
 * virtual item registry, the index and, once the client is in a world, the recipe viewers.
 * applyServerPayload replaces both lists and then announces them through a SyncedItemsEvent on the
 * NeoForge bus, while clear empties everything, including viewer state.
 */
package net.alrinix.recipeitemsync.client;

import java.util.List;

import net.alrinix.recipeitemsync.client.rei.ReiRuntimeBridge;
import net.alrinix.recipeitemsync.network.DatapackRecipePayload;
import net.alrinix.recipeitemsync.network.RecipeItemsPayload;
import net.alrinix.recipeitemsync.util.VirtualItemRegistry;
import net.alrinix.recipeitemsync.viewer.ViewerBridgeManager;
import net.minecraft.client.Minecraft;
import net.neoforged.bus.api.Event;
import net.neoforged.neoforge.common.NeoForge;

public final class ClientItemCache {
    /**
     * Both lists start empty and are only ever replaced by unmodifiable lists, so the getters can
     * hand them out directly.
     */
    private static List<RecipeItemsPayload.StackPayload> cached = List.of();
    private static List<DatapackRecipePayload> cachedRecipes = List.of();

    private ClientItemCache() {
    }

    public static List<RecipeItemsPayload.StackPayload> getCachedStacks() {
        return cached;
    }

    public static List<DatapackRecipePayload> getCachedRecipes() {
        return cachedRecipes;
    }

    public static void applyServerPayload(RecipeItemsPayload payload) {
        cached = List.copyOf(payload.stacks());
        cachedRecipes = copyRecipes(payload.datapackRecipes());
        // The registry and index are updated even when no world is loaded; only the viewer updates
        // and the event below wait for a player, a level and a connection.
        VirtualItemRegistry.update(cached);
        VirtualItemIndex.updatePayloads(cached);

        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.player == null || minecraft.level == null || minecraft.getConnection() == null) {
            return;
        }

        ReiRuntimeBridge.ensureAttached();
        ViewerBridgeManager.updateVirtualStacks(VirtualItemIndex.virtualStacks());
        ViewerBridgeManager.updateDatapackRecipes(cachedRecipes);
        // Listeners receive the same unmodifiable list that is stored in cached.
        NeoForge.EVENT_BUS.post(new SyncedItemsEvent(cached));
    }

    public static void clear() {
        cached = List.of();
        cachedRecipes = List.of();
        VirtualItemRegistry.clear();
        VirtualItemIndex.clear();
        ViewerBridgeManager.reset();
    }

    private static List<DatapackRecipePayload> copyRecipes(List<DatapackRecipePayload> recipes) {
        return recipes.stream()
                .map(DatapackRecipePayload::copy)
                .toList();
    }

    public static final class SyncedItemsEvent extends Event {
        private final List<RecipeItemsPayload.StackPayload> syncedStacks;

        public SyncedItemsEvent(List<RecipeItemsPayload.StackPayload> syncedStacks) {
            this.syncedStacks = syncedStacks;
        }

        public List<RecipeItemsPayload.StackPayload> getSyncedStacks() {
            return syncedStacks;
        }
    }
}
