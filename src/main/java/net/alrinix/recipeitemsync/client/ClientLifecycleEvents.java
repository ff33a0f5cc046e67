/*
 * Wires client lifecycle events to the sync code: logging out empties the item cache and resets
 * the sync session, and every post-tick drives the session's deferred retries.
 */
package net.alrinix.recipeitemsync.client;

import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.common.NeoForge;

public final class ClientLifecycleEvents {
    private ClientLifecycleEvents() {
    }

    /**
     * Neither listener is active until this runs.
     */
    public static void register() {
        NeoForge.EVENT_BUS.addListener(ClientLifecycleEvents::onClientLogout);
        NeoForge.EVENT_BUS.addListener(ClientLifecycleEvents::onClientTick);
    }

    private static void onClientLogout(ClientPlayerNetworkEvent.LoggingOut event) {
        ClientItemCache.clear();
        ClientSyncSession.reset();
    }

    private static void onClientTick(ClientTickEvent.Post event) {
        ClientSyncSession.tick();
    }
}
