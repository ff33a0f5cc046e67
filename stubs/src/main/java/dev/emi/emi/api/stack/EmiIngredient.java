// Stand-in for EMI's dev.emi.emi.api.stack.EmiIngredient: the stacks one recipe input accepts.
package dev.emi.emi.api.stack;

import java.util.List;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;

public interface EmiIngredient {
    List<EmiStack> getEmiStacks();

    static EmiIngredient of(Ingredient ingredient) {
        List<EmiStack> stacks = ingredient.items().map(item -> EmiStack.of(new ItemStack(item))).toList();
        if (stacks.isEmpty()) return EmiStack.EMPTY;
        // Several items give a bare lambda, not EMI's list ingredient class.
        return stacks.size() == 1 ? stacks.getFirst() : () -> stacks;
    }
}
