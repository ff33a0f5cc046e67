// Stand-in for Minecraft's net.minecraft.core.DefaultedRegistry: unknown ids resolve to a default value.
package net.minecraft.core;

import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

public class DefaultedRegistry<T> extends MappedRegistry<T> {
    private final Identifier defaultId;

    public DefaultedRegistry(Identifier defaultId, ResourceKey<? extends Registry<T>> key) {
        super(key);
        this.defaultId = defaultId;
    }

    @Override
    public T getValue(Identifier id) {
        T value = super.getValue(id);
        return value != null ? value : super.getValue(defaultId);
    }

    @Override
    public Identifier getKey(T value) {
        Identifier id = super.getKey(value);
        return id != null ? id : defaultId;
    }
}
