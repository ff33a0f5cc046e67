// Stand-in for Minecraft's net.minecraft.world.level.storage.loot.LootParams: the level and
// parameters a loot table is rolled with.
package net.minecraft.world.level.storage.loot;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.context.ContextKey;
import net.minecraft.util.context.ContextKeySet;

public class LootParams {
    private final ServerLevel level;
    // Tables being rolled right now, so a table reached again through its own references drops nothing.
    final Set<LootTable> rolling = new HashSet<>();

    private LootParams(ServerLevel level) {
        this.level = level;
    }

    public ServerLevel getLevel() {
        return level;
    }

    public Random getRandom() {
        return level.getRandom();
    }

    public static class Builder {
        private final ServerLevel level;
        private final Map<ContextKey<?>, Object> params = new HashMap<>();

        public Builder(ServerLevel level) {
            this.level = level;
        }

        public <T> Builder withParameter(ContextKey<T> key, T value) {
            params.put(key, value);
            return this;
        }

        public LootParams create(ContextKeySet paramSet) {
            for (ContextKey<?> key : paramSet.required())
                if (!params.containsKey(key))
                    throw new IllegalArgumentException("Missing required loot parameter " + key.name());
            return new LootParams(level);
        }
    }
}
