// Stand-in for JEI's mezz.jei.api.registration.IModIngredientRegistration: registers an ingredient type.
package mezz.jei.api.registration;

import com.mojang.serialization.Codec;
import java.util.Collection;
import mezz.jei.api.ingredients.IIngredientHelper;
import mezz.jei.api.ingredients.IIngredientRenderer;
import mezz.jei.api.ingredients.IIngredientType;

public interface IModIngredientRegistration {
    <V> void register(IIngredientType<V> type, Collection<V> allIngredients, IIngredientHelper<V> helper,
        IIngredientRenderer<V> renderer, Codec<V> codec);
}
