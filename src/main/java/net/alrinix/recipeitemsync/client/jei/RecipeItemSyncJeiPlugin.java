/*
 * Registers the custom ingredient type with no starting entries, plus the function-crafting and
 * loot categories. When JEI's runtime becomes available, it attaches the shared bridge to JEI's
 * managers, registers it, and pushes the current virtual stacks. The bridge is told when the
 * runtime goes away.
 */
package net.alrinix.recipeitemsync.client.jei;

import java.util.List;

import mezz.jei.api.IModPlugin;
import mezz.jei.api.JeiPlugin;
import mezz.jei.api.registration.IModIngredientRegistration;
import mezz.jei.api.registration.IRecipeCategoryRegistration;
import mezz.jei.api.runtime.IJeiRuntime;

import net.alrinix.recipeitemsync.client.VirtualItemIndex;
import net.alrinix.recipeitemsync.viewer.ViewerBridgeManager;
import net.alrinix.recipeitemsync.viewer.jei.JeiViewerBridge;
import net.minecraft.resources.Identifier;

@JeiPlugin
public final class RecipeItemSyncJeiPlugin implements IModPlugin {
	private static final Identifier PLUGIN_UID =
		Identifier.fromNamespaceAndPath("recipeitemsync", "runtime_plugin");

	@Override
	public Identifier getPluginUid() {
		return PLUGIN_UID;
	}

	@Override
	public void registerIngredients(IModIngredientRegistration registration) {
		// The empty list means no entries exist at load. Virtual stacks arrive later through the
		// bridge in onRuntimeAvailable.
		registration.register(RecipeItemSyncJeiIngredient.TYPE, List.of(),
			RecipeItemSyncJeiIngredient.HELPER, RecipeItemSyncJeiIngredient.RENDERER,
			RecipeItemSyncJeiIngredient.CODEC);
	}

	@Override
	public void registerCategories(IRecipeCategoryRegistration registration) {
		var guiHelper = registration.getJeiHelpers().getGuiHelper();
		registration.addRecipeCategories(
			new DatapackFunctionJeiRecipeCategory(guiHelper),
			new DatapackLootJeiRecipeCategory(guiHelper));
	}

	@Override
	public void onRuntimeAvailable(IJeiRuntime jeiRuntime) {
		// attach runs first, so the bridge holds JEI's managers before it is registered and before
		// the current virtual stacks are passed to the manager.
		JeiViewerBridge.getInstance().attach(jeiRuntime.getIngredientManager(), jeiRuntime.getRecipeManager());
		ViewerBridgeManager.registerBridge(JeiViewerBridge.getInstance());
		ViewerBridgeManager.updateVirtualStacks(VirtualItemIndex.virtualStacks());
	}

	@Override
	public void onRuntimeUnavailable() {
		JeiViewerBridge.getInstance().onDeselected();
	}
}
