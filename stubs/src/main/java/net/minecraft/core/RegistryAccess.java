// Stand-in for Minecraft's net.minecraft.core.RegistryAccess: the registries a world runs with.
package net.minecraft.core;

import java.util.Optional;
import java.util.stream.Stream;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;

public interface RegistryAccess extends HolderLookup.Provider {
    static RegistryAccess builtin() {
        return new RegistryAccess() {
            @Override
            @SuppressWarnings("unchecked")
            public <T> HolderLookup.RegistryLookup<T> lookupOrThrow(ResourceKey<? extends Registry<? extends T>> registryKey) {
                Registry<T> registry = (Registry<T>) BuiltInRegistries.byKey(registryKey.identifier());
                if (registry == null)
                    throw new IllegalStateException("Missing registry: " + registryKey.identifier());
                return new HolderLookup.RegistryLookup<>() {
                    @Override
                    public Optional<Holder.Reference<T>> get(ResourceKey<T> key) {
                        return registry.get(key.identifier());
                    }

                    @Override
                    public Stream<Holder.Reference<T>> listElements() {
                        return registry.keySet().stream().map(id -> registry.get(id).orElseThrow());
                    }
                };
            }
        };
    }
}
