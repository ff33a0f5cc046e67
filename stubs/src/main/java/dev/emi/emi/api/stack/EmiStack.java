// Stand-in for EMI's dev.emi.emi.api.stack.EmiStack: one item stack as EMI lists it.
package dev.emi.emi.api.stack;

import java.util.List;
import net.minecraft.world.item.ItemStack;

public final class EmiStack implements EmiIngredient {
    public static final EmiStack EMPTY = new EmiStack(ItemStack.EMPTY);

    private final ItemStack stack;

    private EmiStack(ItemStack stack) {
        this.stack = stack;
    }

    public static EmiStack of(ItemStack stack) {
        return stack.isEmpty() ? EMPTY : new EmiStack(stack.copy());
    }

    public ItemStack getItemStack() {
        return stack.copy();
    }

    public boolean isEmpty() {
        return stack.isEmpty();
    }

    @Override
    public List<EmiStack> getEmiStacks() {
        return List.of(this);
    }

    @Override
    public boolean equals(Object other) {
        // ItemStack.matches also compares counts; EMI's own equality ignores the amount.
        return other instanceof EmiStack emiStack && ItemStack.matches(stack, emiStack.stack);
    }

    @Override
    public int hashCode() {
        return stack.getItem().hashCode();
    }
}
