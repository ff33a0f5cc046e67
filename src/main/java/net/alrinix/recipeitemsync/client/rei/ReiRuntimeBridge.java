/*
 * Does the same attach-and-register step as the REI plugin, but on demand: it fetches REI's entry
 * registry itself instead of waiting for REI to pass it in.
 */
package net.alrinix.recipeitemsync.client.rei;

import me.shedaniel.rei.api.client.registry.entry.EntryRegistry;

import net.alrinix.recipeitemsync.RecipeItemSync;
import net.alrinix.recipeitemsync.viewer.ViewerBridgeManager;
import net.alrinix.recipeitemsync.viewer.rei.ReiViewerBridge;
import net.neoforged.fml.ModList;
import net.neoforged.fml.loading.FMLEnvironment;

public final class ReiRuntimeBridge {
    private ReiRuntimeBridge() {
    }

    /**
     * Synchronized so that two callers cannot both pass the isAttached check and attach twice. It
     * returns quietly off the client, when the roughlyenoughitems mod is absent, or once the
     * bridge is attached.
     */
    public static synchronized void ensureAttached() {
        if (!FMLEnvironment.getDist().isClient()) {
            return;
        }
        if (!ModList.get().isLoaded("roughlyenoughitems")) {
            return;
        }
        if (ReiViewerBridge.getInstance().isAttached()) {
            return;
        }
        try {
            EntryRegistry registry = EntryRegistry.getInstance();
            ReiViewerBridge.getInstance().attach(registry);
            ViewerBridgeManager.registerBridge(ReiViewerBridge.getInstance());
        } catch (Throwable t) {
            RecipeItemSync.LOGGER.debug("REI registry not yet available for runtime attachment", t);
        }
    }
}
