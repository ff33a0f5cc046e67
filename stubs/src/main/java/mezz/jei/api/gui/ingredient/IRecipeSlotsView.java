// Stand-in for JEI's mezz.jei.api.gui.ingredient.IRecipeSlotsView: the slots of a laid-out recipe (no members are read).
package mezz.jei.api.gui.ingredient;

public interface IRecipeSlotsView {
}
