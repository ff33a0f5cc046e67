// Stand-in for JEI's mezz.jei.api.runtime.IIngredientManager: the ingredients JEI lists, changeable at run time.
package mezz.jei.api.runtime;

import java.util.Collection;
import mezz.jei.api.ingredients.IIngredientType;
import net.minecraft.world.item.ItemStack;

public interface IIngredientManager {
    <V> void addIngredientsAtRuntime(IIngredientType<V> type, Collection<V> ingredients);

    <V> void removeIngredientsAtRuntime(IIngredientType<V> type, Collection<V> ingredients);

    Collection<ItemStack> getAllItemStacks();
}
