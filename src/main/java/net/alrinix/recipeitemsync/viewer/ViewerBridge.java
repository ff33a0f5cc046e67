/*
 * Contract for one recipe-viewer integration. The coordinator calls applySnapshot, whose default
 * pushes the virtual stacks, turns the snapshot's recipes into payloads and reports success with
 * full counts.
 */
package net.alrinix.recipeitemsync.viewer;

import java.util.List;

import net.alrinix.recipeitemsync.network.DatapackRecipePayload;
import net.alrinix.recipeitemsync.sync.ViewerApplyReport;
import net.alrinix.recipeitemsync.sync.VirtualContentSnapshot;
import net.minecraft.world.item.ItemStack;

public interface ViewerBridge {
	String id();

	default void onSelected() {
	}

	default void onDeselected() {
	}

	/**
	 * By default reset runs onDeselected, so an implementation that overrides only onDeselected
	 * also gets its teardown on reset.
	 */
	default void reset() {
		onDeselected();
	}

	default ViewerApplyReport applySnapshot(VirtualContentSnapshot snapshot, List<ItemStack> virtualStacks) {
		updateVirtualStacks(virtualStacks);
		// Recipes with no outputs are dropped, and only the first output of the rest is kept
		// because each payload carries a single result.
		updateDatapackRecipes(snapshot.virtualRecipes().stream()
				.filter(recipe -> !recipe.outputs().isEmpty())
				.map(recipe -> new DatapackRecipePayload(
						recipe.recipeId(),
						recipe.inputs(),
						recipe.inputSlots(),
						recipe.outputs().getFirst(),
						recipe.shapeless(),
						recipe.width(),
						recipe.height()))
				.toList());
		// The recipe counts use every snapshot recipe, including those filtered out above for
		// having no output.
		return ViewerApplyReport.applied(
				id(),
				virtualStacks.size(),
				virtualStacks.size(),
				snapshot.virtualRecipes().size(),
				snapshot.virtualRecipes().size(),
				"applied");
	}

	void updateVirtualStacks(List<ItemStack> virtualStacks);

	void updateVariantStacks(List<ItemStack> variantStacks);

	default void updateDatapackRecipes(List<DatapackRecipePayload> recipes) {
	}
}
