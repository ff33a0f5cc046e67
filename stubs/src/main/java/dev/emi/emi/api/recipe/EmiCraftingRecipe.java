// Stand-in for EMI's dev.emi.emi.api.recipe.EmiCraftingRecipe: a crafting-grid recipe.
package dev.emi.emi.api.recipe;

import dev.emi.emi.api.stack.EmiIngredient;
import dev.emi.emi.api.stack.EmiStack;
import java.util.List;
import net.minecraft.resources.Identifier;

public class EmiCraftingRecipe implements EmiRecipe {
    protected final List<EmiIngredient> input;
    protected final EmiStack output;
    protected final Identifier id;
    protected final boolean shapeless;

    public EmiCraftingRecipe(List<EmiIngredient> input, EmiStack output, Identifier id, boolean shapeless) {
        this.input = input;
        this.output = output;
        this.id = id;
        this.shapeless = shapeless;
    }

    @Override
    public Identifier getId() {
        return id;
    }

    @Override
    public List<EmiIngredient> getInputs() {
        return input;
    }

    @Override
    public List<EmiStack> getOutputs() {
        return List.of(output);
    }

    public boolean isShapeless() {
        return shapeless;
    }
}
