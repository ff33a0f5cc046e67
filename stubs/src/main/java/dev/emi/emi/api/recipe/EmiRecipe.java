// Stand-in for EMI's dev.emi.emi.api.recipe.EmiRecipe: a recipe EMI shows.
package dev.emi.emi.api.recipe;

import dev.emi.emi.api.stack.EmiIngredient;
import dev.emi.emi.api.stack.EmiStack;
import java.util.List;
import net.minecraft.resources.Identifier;
import org.jetbrains.annotations.Nullable;

public interface EmiRecipe {
    @Nullable Identifier getId();

    List<EmiIngredient> getInputs();

    List<EmiStack> getOutputs();
}
