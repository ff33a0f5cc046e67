// Stand-in for JEI's mezz.jei.api.runtime.IJeiRuntime: JEI's managers once it has loaded.
package mezz.jei.api.runtime;

import mezz.jei.api.recipe.IRecipeManager;

public interface IJeiRuntime {
    IIngredientManager getIngredientManager();

    IRecipeManager getRecipeManager();
}
