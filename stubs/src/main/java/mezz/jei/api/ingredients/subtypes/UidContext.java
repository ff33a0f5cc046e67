// Stand-in for JEI's mezz.jei.api.ingredients.subtypes.UidContext: what a unique id is asked for.
package mezz.jei.api.ingredients.subtypes;

public enum UidContext {
    Ingredient,
    Recipe
}
