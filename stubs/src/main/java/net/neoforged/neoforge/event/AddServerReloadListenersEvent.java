// Stand-in for NeoForge's net.neoforged.neoforge.event.AddServerReloadListenersEvent: posted on each
// data reload to collect the mods' reload listeners, which the server then runs in order.
package net.neoforged.neoforge.event;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.PreparableReloadListener;
import net.neoforged.bus.api.Event;

public class AddServerReloadListenersEvent extends Event {
    private final RegistryAccess registryAccess;
    private final Map<Identifier, PreparableReloadListener> listeners = new LinkedHashMap<>();

    public AddServerReloadListenersEvent(RegistryAccess registryAccess) {
        this.registryAccess = registryAccess;
    }

    public void addListener(Identifier id, PreparableReloadListener listener) {
        if (listeners.putIfAbsent(id, listener) != null)
            throw new IllegalArgumentException("Duplicate reload listener " + id);
    }

    public RegistryAccess getRegistryAccess() {
        return registryAccess;
    }

    /**
     * Gives the listeners in the order they were added; this stub has no dependency ordering,
     * unlike NeoForge's event, which sorts listeners by declared dependencies.
     */
    public List<PreparableReloadListener> listeners() {
        return List.copyOf(listeners.values());
    }
}
