// Stand-in for REI's me.shedaniel.rei.api.common.entry.EntryStack: one listed value plus its settings.
package me.shedaniel.rei.api.common.entry;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.function.BiFunction;
import net.minecraft.world.item.ItemStack;

/**
 * REI's EntryStack is an interface; here it is a final class that keeps the value and a map of its
 * settings.
 */
public final class EntryStack<T> {
    private final T value;
    private final Map<Settings<?>, Object> settings = new HashMap<>();

    public EntryStack(T value) {
        this.value = value;
    }

    public T getValue() {
        return value;
    }

    public <R> EntryStack<T> setting(Settings<R> setting, R settingValue) {
        settings.put(setting, settingValue);
        return this;
    }

    @SuppressWarnings("unchecked")
    public <R> R get(Settings<R> setting) {
        return (R) settings.getOrDefault(setting, setting.defaultValue);
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof EntryStack<?> entry)) return false;
        if (value instanceof ItemStack stack && entry.value instanceof ItemStack otherStack) return ItemStack.matches(stack, otherStack);
        return Objects.equals(value, entry.value);
    }

    @Override
    public int hashCode() {
        return value instanceof ItemStack stack ? stack.getItem().hashCode() : Objects.hashCode(value);
    }

    public static final class Settings<R> {
        /** Maps (entry, namespace of its value) to the namespace REI shows and searches the entry under. */
        public static final Settings<BiFunction<EntryStack<?>, String, String>> CONTAINING_NS = new Settings<>((entry, ns) -> ns);

        private final R defaultValue;

        private Settings(R defaultValue) {
            this.defaultValue = defaultValue;
        }
    }
}
