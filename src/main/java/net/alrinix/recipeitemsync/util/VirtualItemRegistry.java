/*
 * Holds the current virtual stacks in a static map keyed by virtual id. update swaps the contents
 * wholesale, and resolve and allVirtualIds read them.
 */
package net.alrinix.recipeitemsync.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

import net.alrinix.recipeitemsync.network.RecipeItemsPayload;
import net.minecraft.world.item.ItemStack;

public final class VirtualItemRegistry {
    private static final Map<String, RecipeItemsPayload.StackPayload> REGISTRY = new ConcurrentHashMap<>();

    private VirtualItemRegistry() {
    }

    /**
     * Replaces the previous contents. If two payloads share an id, the later one in iteration
     * order wins.
     */
    public static void update(Collection<RecipeItemsPayload.StackPayload> payloads) {
        REGISTRY.clear();
        for (RecipeItemsPayload.StackPayload payload : payloads) {
            REGISTRY.put(payload.virtualId(), payload);
        }
    }

    public static void clear() {
        REGISTRY.clear();
    }

    public static Optional<ItemStack> resolve(String virtualId) {
        RecipeItemsPayload.StackPayload payload = REGISTRY.get(virtualId);
        if (payload == null) {
            return Optional.empty();
        }
        // Hands back a copy so callers can change the stack without touching the stored one.
        return Optional.of(payload.stack().copy());
    }

    public static List<String> allVirtualIds() {
        return Collections.unmodifiableList(new ArrayList<>(REGISTRY.keySet()));
    }
}
