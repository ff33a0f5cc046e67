/*
 * Registers with REI as a client plugin under a fixed id. When REI supplies its entry registry,
 * the shared REI viewer bridge is attached to that registry and then handed to the viewer bridge
 * manager.
 */
package net.alrinix.recipeitemsync.client.rei;

import me.shedaniel.rei.api.client.plugins.REIClientPlugin;
import me.shedaniel.rei.api.client.registry.entry.EntryRegistry;
import me.shedaniel.rei.forge.REIPluginClient;

import net.alrinix.recipeitemsync.viewer.ViewerBridgeManager;
import net.alrinix.recipeitemsync.viewer.rei.ReiViewerBridge;
import net.minecraft.resources.Identifier;

@REIPluginClient
public final class RecipeItemSyncReiPlugin implements REIClientPlugin {
    private static final Identifier PLUGIN_ID =
            Identifier.fromNamespaceAndPath("recipeitemsync", "rei_plugin");

    @Override
    public Identifier getPluginIdentifier() {
        return PLUGIN_ID;
    }

    @Override
    public void registerEntries(EntryRegistry registry) {
        // ReiRuntimeBridge uses this same singleton, so whichever path runs first does the
        // attaching.
        ReiViewerBridge.getInstance().attach(registry);
        ViewerBridgeManager.registerBridge(ReiViewerBridge.getInstance());
    }
}
