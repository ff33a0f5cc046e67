// Stand-in for REI's me.shedaniel.rei.api.client.plugins.REIClientPlugin: the callbacks REI makes on a client plugin.
package me.shedaniel.rei.api.client.plugins;

import me.shedaniel.rei.api.client.registry.entry.EntryRegistry;
import net.minecraft.resources.Identifier;

public interface REIClientPlugin {
    Identifier getPluginIdentifier();

    default void registerEntries(EntryRegistry registry) {
    }
}
