// Stand-in for JEI's mezz.jei.api.recipe.IFocusGroup: what the player is looking up (no members are read).
package mezz.jei.api.recipe;

public interface IFocusGroup {
}
