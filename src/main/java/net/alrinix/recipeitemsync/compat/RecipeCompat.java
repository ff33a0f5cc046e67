package net.alrinix.recipeitemsync.compat;

import java.lang.reflect.Field;

import net.minecraft.core.HolderLookup;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Recipe;

/**
 * Reads a recipe's result stack. The accessor is looked up by name, so recipe classes that only
 * keep the result in a field still resolve; a recipe with neither gives EMPTY.
 */
public final class RecipeCompat {
    private RecipeCompat() {
    }

    public static ItemStack result(Recipe<?> recipe, HolderLookup.Provider registries) throws ReflectiveOperationException {
        try {
            return (ItemStack) recipe.getClass().getMethod("getResultItem", HolderLookup.Provider.class).invoke(recipe, registries);
        } catch (NoSuchMethodException missingAccessor) {
            for (Class<?> type = recipe.getClass(); type != null; type = type.getSuperclass()) {
                try {
                    Field field = type.getDeclaredField("result");
                    field.setAccessible(true);
                    return field.get(recipe) instanceof ItemStack stack ? stack : ItemStack.EMPTY;
                } catch (NoSuchFieldException ignored) {
                    // Try the superclass.
                }
            }
            return ItemStack.EMPTY;
        }
    }
}
