// Stand-in for JEI's mezz.jei.api.recipe.RecipeType: names a recipe category and its recipe class.
package mezz.jei.api.recipe;

import net.minecraft.resources.Identifier;

public record RecipeType<T>(Identifier uid, Class<? extends T> recipeClass) {
    public static <T> RecipeType<T> create(String namespace, String path, Class<? extends T> recipeClass) {
        return new RecipeType<>(Identifier.fromNamespaceAndPath(namespace, path), recipeClass);
    }

    public Identifier getUid() {
        return uid;
    }
}
