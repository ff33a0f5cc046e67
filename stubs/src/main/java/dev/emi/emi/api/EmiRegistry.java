// Stand-in for EMI's dev.emi.emi.api.EmiRegistry: the stacks and recipes EMI lists.
package dev.emi.emi.api;

import dev.emi.emi.api.recipe.EmiRecipe;
import dev.emi.emi.api.stack.EmiStack;
import java.util.function.Predicate;

public interface EmiRegistry {
    void addEmiStack(EmiStack stack);

    void removeEmiStacks(Predicate<EmiStack> predicate);

    void addRecipe(EmiRecipe recipe);

    void removeRecipes(Predicate<EmiRecipe> predicate);
}
