// Stand-in for REI's client runtime (plugin loading and entry registry): loads the @REIPluginClient plugins
// of the mods and keeps the entry list, one entry per item plus what plugins add, and its filtered view.
package me.shedaniel.rei.impl;

import java.lang.annotation.ElementType;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.function.Predicate;
import me.shedaniel.rei.api.client.plugins.REIClientPlugin;
import me.shedaniel.rei.api.client.registry.entry.EntryRegistry;
import me.shedaniel.rei.api.common.entry.EntryStack;
import me.shedaniel.rei.api.common.util.EntryStacks;
import me.shedaniel.rei.forge.REIPluginClient;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.fml.ModList;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class StandInRei {
    private static final Logger LOGGER = LoggerFactory.getLogger("REI");
    private static Registry registry;

    private StandInRei() {
    }

    public static EntryRegistry entryRegistry() {
        if (registry == null) throw new IllegalStateException("REI has not loaded yet");
        return registry;
    }

    public static void load() {
        List<REIClientPlugin> plugins = new ArrayList<>();
        for (var data : ModList.get().getAllScanData()) {
            data.getAnnotatedBy(REIPluginClient.class, ElementType.TYPE).forEach(annotation -> {
                try {
                    plugins.add((REIClientPlugin) Class.forName(annotation.clazz()).getConstructor().newInstance());
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException("Cannot load REI plugin " + annotation.clazz(), e);
                }
            });
        }
        registry = new Registry();
        registry.reloading = true;
        // Each item enters once as its plain one-count stack; REI itself also lists item variants,
        // such as the different potions of a potion item.
        BuiltInRegistries.ITEM.stream().filter(item -> item != Items.AIR)
            .forEach(item -> registry.entries.add(EntryStacks.of(new ItemStack(item))));
        for (REIClientPlugin plugin : plugins) {
            LOGGER.info("Registering entries of REI plugin {}", plugin.getPluginIdentifier());
            plugin.registerEntries(registry);
        }
        registry.reloading = false;
        registry.refilter();
    }

    public static void unload() {
        registry = null;
    }

    public static List<String> report() {
        List<String> out = new ArrayList<>();
        if (registry == null) return out;
        out.add("REI entries (" + registry.filtered.size() + " shown, " + registry.entries.size() + " registered):");
        for (EntryStack<?> entry : registry.filtered) {
            String line = String.valueOf(entry.getValue());
            if (entry.getValue() instanceof ItemStack stack) {
                String ns = BuiltInRegistries.ITEM.getKey(stack.getItem()).getNamespace();
                line += " \"" + stack.getHoverName().getString() + "\" in " + entry.get(EntryStack.Settings.CONTAINING_NS).apply(entry, ns);
            }
            out.add("  " + line);
        }
        return out;
    }

    private static final class Registry implements EntryRegistry {
        private final List<EntryStack<?>> entries = new ArrayList<>();
        private List<EntryStack<?>> filtered = List.of();
        private boolean reloading;

        @Override
        public void addEntries(Collection<? extends EntryStack<?>> stacks) {
            entries.addAll(stacks);
        }

        @Override
        @SuppressWarnings("unchecked")
        public boolean removeEntryIf(Predicate<? extends EntryStack<?>> predicate) {
            return entries.removeIf((Predicate<EntryStack<?>>) predicate);
        }

        @Override
        public void refilter() {
            // Only empty item stacks are dropped here, whereas REI's refilter also applies the
            // filtering rules set in its configuration.
            filtered = entries.stream().filter(entry -> !(entry.getValue() instanceof ItemStack stack && stack.isEmpty())).toList();
        }

        @Override
        public boolean isReloading() {
            return reloading;
        }
    }
}
