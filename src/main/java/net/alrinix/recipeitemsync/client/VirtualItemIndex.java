/*
 * Turns the synced stack payloads into display stacks tagged with their virtual id and keeps the
 * matching list of ids. Every update rebuilds both lists from scratch under the class lock, and
 * readers get fresh stack copies so they cannot alter the stored ones.
 */
package net.alrinix.recipeitemsync.client;

import java.util.ArrayList;
import java.util.List;

import net.alrinix.recipeitemsync.network.RecipeItemsPayload;
import net.alrinix.recipeitemsync.util.VirtualItemUtil;
import net.minecraft.world.item.ItemStack;

public final class VirtualItemIndex {
    private static List<RecipeItemsPayload.StackPayload> cachedPayloads = List.of();
    private static List<ItemStack> lastBuiltStacks = List.of();
    private static List<String> trackedVirtualIds = List.of();

    private VirtualItemIndex() {
    }

    public static synchronized void updatePayloads(List<RecipeItemsPayload.StackPayload> payloads) {
        cachedPayloads = List.copyOf(payloads);
        rebuild();
    }

    public static synchronized void clear() {
        cachedPayloads = List.of();
        lastBuiltStacks = List.of();
        trackedVirtualIds = List.of();
    }

    public static synchronized List<ItemStack> virtualStacks() {
        return copyStacks(lastBuiltStacks);
    }

    public static synchronized List<String> trackedVirtualIds() {
        return trackedVirtualIds;
    }

    /**
     * Not synchronized; it only inspects the given stack's virtual id, not the index.
     */
    public static boolean isVirtualStack(ItemStack stack) {
        return VirtualItemUtil.getVirtualId(stack) != null;
    }

    private static void rebuild() {
        List<ItemStack> builtStacks = new ArrayList<>();
        List<String> virtualIds = new ArrayList<>();

        for (RecipeItemsPayload.StackPayload payload : cachedPayloads) {
            // The payload stack is copied so that applying metadata does not touch it, and the
            // name is read from the untouched original.
            ItemStack stack = payload.stack().copy();
            String name = payload.stack().getHoverName().getString();

            VirtualItemUtil.applyVirtualMetadata(stack, payload.virtualId(), name, List.of());
            builtStacks.add(stack);
            // Ids are added in the same order as the stacks, so positions in both lists
            // correspond.
            virtualIds.add(payload.virtualId());
        }

        lastBuiltStacks = List.copyOf(builtStacks);
        trackedVirtualIds = List.copyOf(virtualIds);
    }

    private static List<ItemStack> copyStacks(List<ItemStack> stacks) {
        List<ItemStack> copies = new ArrayList<>();
        for (ItemStack stack : stacks) {
            copies.add(stack.copy());
        }
        return List.copyOf(copies);
    }
}
