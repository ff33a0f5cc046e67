/*
 * EMI entrypoint that registers the shared EMI bridge with ViewerBridgeManager, then gives it
 * EMI's registry so any data queued earlier is pushed.
 */
package net.alrinix.recipeitemsync.client.emi;

import dev.emi.emi.api.EmiEntrypoint;
import dev.emi.emi.api.EmiPlugin;
import dev.emi.emi.api.EmiRegistry;

import net.alrinix.recipeitemsync.viewer.ViewerBridgeManager;
import net.alrinix.recipeitemsync.viewer.emi.EmiViewerBridge;

@EmiEntrypoint
public final class RecipeItemSyncEmiPlugin implements EmiPlugin {

    @Override
    public void register(EmiRegistry registry) {
        ViewerBridgeManager.registerBridge(EmiViewerBridge.getInstance());
        EmiViewerBridge.getInstance().attach(registry);
    }
}
