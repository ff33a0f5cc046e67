/*
 * Keeps JEI's runtime ingredient list and two recipe categories in step with a synced virtual
 * content snapshot. Stacks passed to the update methods are wrapped as custom ingredients and
 * queued. Each push removes the list pushed last time and adds the queued one. Pushes wait until
 * attach supplies the managers. applySnapshot first works out which recipe_manager items JEI
 * already shows as native stacks and drops them from the item list and the crafting recipes. It
 * then validates the recipes and swaps both categories only when the snapshot revision changes.
 * onDeselected clears all tracked state, so a later attach starts from empty lists.
 */
package net.alrinix.recipeitemsync.viewer.jei;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import mezz.jei.api.recipe.IRecipeManager;
import mezz.jei.api.runtime.IIngredientManager;

import net.alrinix.recipeitemsync.RecipeItemSync;
import net.alrinix.recipeitemsync.client.jei.DatapackFunctionJeiRecipeCategory;
import net.alrinix.recipeitemsync.client.jei.DatapackLootJeiRecipeCategory;
import net.alrinix.recipeitemsync.client.jei.RecipeItemSyncJeiIngredient;
import net.alrinix.recipeitemsync.sync.ViewerApplyReport;
import net.alrinix.recipeitemsync.sync.VirtualContentSnapshot;
import net.alrinix.recipeitemsync.sync.VirtualItemDefinition;
import net.alrinix.recipeitemsync.sync.VirtualRecipeDefinition;
import net.alrinix.recipeitemsync.util.VirtualItemUtil;
import net.alrinix.recipeitemsync.viewer.ViewerBridge;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;

public final class JeiViewerBridge implements ViewerBridge {
	public static final JeiViewerBridge INSTANCE = new JeiViewerBridge();

	private IIngredientManager ingredientManager;
	private IRecipeManager recipeManager;
	/**
	 * Recipes last handed to JEI per category; they are hidden before the next set is added.
	 */
	private List<VirtualRecipeDefinition> lastCraftingRecipes = List.of();
	private List<VirtualRecipeDefinition> lastLootRecipes = List.of();
	/**
	 * Long.MIN_VALUE stands for no revision applied yet, so the first snapshot with any other
	 * revision replaces both recipe categories.
	 */
	private long lastRecipeRevision = Long.MIN_VALUE;
	private List<RecipeItemSyncJeiIngredient> lastVirtual = List.of();
	private List<RecipeItemSyncJeiIngredient> lastVariants = List.of();
	/**
	 * Latest requested lists, kept while no ingredient manager is attached so that attach can push
	 * them later.
	 */
	private List<RecipeItemSyncJeiIngredient> queuedVirtual = List.of();
	private List<RecipeItemSyncJeiIngredient> queuedVariants = List.of();
	/**
	 * Stable virtual ids of recipe_manager items whose stack already matches a native JEI stack;
	 * rebuilt by applySnapshot and used to filter both items and crafting recipes.
	 */
	private Set<String> nativeRecipeItems = Set.of();

	private JeiViewerBridge() {
	}

	public static JeiViewerBridge getInstance() {
		return INSTANCE;
	}

	/**
	 * Stores both managers, then flushes any lists queued while detached.
	 */
	public void attach(IIngredientManager manager, IRecipeManager recipeManager) {
		this.ingredientManager = manager;
		this.recipeManager = recipeManager;
		this.pushVirtual();
		this.pushVariants();
	}

	@Override
	public String id() {
		return "jei";
	}

	@Override
	public void onDeselected() {
		this.ingredientManager = null;
		this.recipeManager = null;
		this.lastCraftingRecipes = List.of();
		this.lastLootRecipes = List.of();
		this.lastRecipeRevision = Long.MIN_VALUE;
		this.lastVirtual = List.of();
		this.lastVariants = List.of();
		this.queuedVirtual = List.of();
		this.queuedVariants = List.of();
		this.nativeRecipeItems = Set.of();
	}

	@Override
	public void updateVirtualStacks(List<ItemStack> virtualStacks) {
		// Drops stacks whose virtual id JEI already covers natively, using the set from the most
		// recent applySnapshot.
		this.queuedVirtual = wrapStacks(virtualStacks.stream()
				.filter(stack -> !this.nativeRecipeItems.contains(VirtualItemUtil.getVirtualId(stack)))
				.toList());
		this.pushVirtual();
	}

	@Override
	public void updateVariantStacks(List<ItemStack> variantStacks) {
		this.queuedVariants = wrapStacks(variantStacks);
		this.pushVariants();
	}

	private void pushVirtual() {
		if (this.ingredientManager == null)
			return;

		// Removes exactly the objects added by the previous push, so repeated updates replace
		// entries rather than pile them up.
		if (!this.lastVirtual.isEmpty())
			this.ingredientManager.removeIngredientsAtRuntime(RecipeItemSyncJeiIngredient.TYPE, this.lastVirtual);

		if (!this.queuedVirtual.isEmpty())
			this.ingredientManager.addIngredientsAtRuntime(RecipeItemSyncJeiIngredient.TYPE, this.queuedVirtual);

		// Records what JEI now holds, even an empty list, so the next push removes only these;
		// when detached the method returns before this and the queue stays pending.
		this.lastVirtual = this.queuedVirtual;
	}

	private void pushVariants() {
		if (this.ingredientManager == null)
			return;

		if (!this.lastVariants.isEmpty())
			this.ingredientManager.removeIngredientsAtRuntime(RecipeItemSyncJeiIngredient.TYPE, this.lastVariants);

		if (!this.queuedVariants.isEmpty())
			this.ingredientManager.addIngredientsAtRuntime(RecipeItemSyncJeiIngredient.TYPE, this.queuedVariants);

		this.lastVariants = this.queuedVariants;
	}

	@Override
	public ViewerApplyReport applySnapshot(VirtualContentSnapshot snapshot, List<ItemStack> virtualStacks) {
		// Both managers are required because recipes are registered too; without them nothing
		// changes and a waiting report is returned.
		if (this.ingredientManager == null || this.recipeManager == null)
			return ViewerApplyReport.waiting(this.id(), "JEI runtime not available");

		try {
			// Groups every stack JEI knows by Item, so each candidate is compared only against
			// stacks of its own item.
			Map<Item, List<ItemStack>> nativeStacks = this.ingredientManager.getAllItemStacks()
					.stream()
					.collect(Collectors.groupingBy(ItemStack::getItem));
			// Only recipe_manager items are candidates; a virtual stack whose marker-stripped form
			// equals a JEI stack of the same item is counted as native and its stable id recorded.
			this.nativeRecipeItems = snapshot.virtualItems().stream()
					.filter(item -> "recipe_manager".equals(item.provenance()))
					.filter(item -> matchesNativeRecipeOutput(
							item.stack(),
							nativeStacks.getOrDefault(item.stack().getItem(), List.of())))
					.map(VirtualItemDefinition::stableVirtualId)
					.collect(Collectors.toSet());
			// Must run after nativeRecipeItems is rebuilt, since updateVirtualStacks filters on
			// it.
			this.updateVirtualStacks(virtualStacks);
			// Every recipe that is not datapack_loot counts as crafting, so the two groups split
			// the snapshot's recipes between them.
			var preparedCraftingRecipes = snapshot.virtualRecipes().stream()
					.filter(JeiViewerBridge::isCraftingRecipe)
					.toList();
			List<VirtualRecipeDefinition> craftingRecipes = preparedCraftingRecipes.stream()
					.filter(JeiViewerBridge::isUsableCraftingRecipe)
					.toList();
			var preparedLootRecipes = snapshot.virtualRecipes().stream()
					.filter(JeiViewerBridge::isLootRecipe)
					.toList();
			List<VirtualRecipeDefinition> lootRecipes = preparedLootRecipes.stream()
					.filter(JeiViewerBridge::isUsableLootRecipe)
					.toList();
			// If any recipe in either group fails its shape check, the whole snapshot is a final
			// failure and no recipes are replaced, although the item list was already updated
			// above.
			if (craftingRecipes.size() != preparedCraftingRecipes.size() || lootRecipes.size() != preparedLootRecipes.size())
				return ViewerApplyReport.finalFailure(this.id(), virtualStacks.size(),
						preparedCraftingRecipes.size() + preparedLootRecipes.size(),
						"invalid datapack recipe stack mapping");

			// Reapplying the same revision refreshes items but leaves JEI's recipe categories
			// untouched.
			if (this.lastRecipeRevision != snapshot.snapshotRevision()) {
				// Recipe_manager crafting recipes whose first output has a natively handled
				// virtual id are left out; recipes of any other provenance are kept.
				this.replaceCraftingRecipes(craftingRecipes.stream()
						.filter(recipe -> !"recipe_manager".equals(recipe.provenance())
								|| !this.nativeRecipeItems.contains(VirtualItemUtil.getVirtualId(recipe.outputs().getFirst())))
						.toList());
				this.replaceLootRecipes(lootRecipes);
				this.lastRecipeRevision = snapshot.snapshotRevision();
			}

			// The crafting count logged is the list actually handed to JEI after the native
			// filter, which may date from an earlier revision.
			RecipeItemSync.LOGGER.info(
					"JEI applied Recipe Item Sync revision {}: {} added items, {} crafting recipes, {} loot sources; {} recipe items handled natively.",
					snapshot.snapshotRevision(),
					this.queuedVirtual.size(),
					this.lastCraftingRecipes.size(),
					lootRecipes.size(),
					this.nativeRecipeItems.size());
			// Counts use the unfiltered virtualStacks size and the validated recipe sizes, not the
			// lists after native filtering.
			return ViewerApplyReport.applied(
					this.id(),
					virtualStacks.size(),
					virtualStacks.size(),
					snapshot.virtualRecipes().size(),
					craftingRecipes.size() + lootRecipes.size(),
					"items, datapack crafting recipes, and loot sources applied");
		} catch (RuntimeException exception) {
			RecipeItemSync.LOGGER.error("JEI rejected Recipe Item Sync revision {}", snapshot.snapshotRevision(), exception);
			// Any runtime exception becomes a retryable failure carrying the exception's class
			// name and message; changes made before the throw stay in place.
			return ViewerApplyReport.retryableFailure(
					this.id(),
					virtualStacks.size(),
					snapshot.virtualRecipes().size(),
					exception.getClass().getSimpleName() + ": " + exception.getMessage());
		}
	}

	/**
	 * Hides the previous crafting set, adds the new one, and keeps an immutable copy as the next
	 * set to hide.
	 */
	private void replaceCraftingRecipes(List<VirtualRecipeDefinition> recipes) {
		if (!this.lastCraftingRecipes.isEmpty())
			this.recipeManager.hideRecipes(DatapackFunctionJeiRecipeCategory.TYPE, this.lastCraftingRecipes);
		if (!recipes.isEmpty())
			this.recipeManager.addRecipes(DatapackFunctionJeiRecipeCategory.TYPE, recipes);
		this.lastCraftingRecipes = List.copyOf(recipes);
	}

	private void replaceLootRecipes(List<VirtualRecipeDefinition> recipes) {
		if (!this.lastLootRecipes.isEmpty())
			this.recipeManager.hideRecipes(DatapackLootJeiRecipeCategory.TYPE, this.lastLootRecipes);
		if (!recipes.isEmpty())
			this.recipeManager.addRecipes(DatapackLootJeiRecipeCategory.TYPE, recipes);
		this.lastLootRecipes = List.copyOf(recipes);
	}

	static boolean isFunctionRecipe(VirtualRecipeDefinition recipe) {
		return "recipeitemsync:function_crafting".equals(recipe.recipeType());
	}

	/**
	 * Works on a copy, so the caller's stack is untouched.
	 */
	static boolean matchesNativeRecipeOutput(ItemStack stack, List<ItemStack> nativeStacks) {
		ItemStack source = stack.copy();
		CustomData data = source.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY);
		CompoundTag tag = data.copyTag();
		tag.remove("recipeitemsync:virtual_id");
		tag.remove("recipesync:virtual_id");
		// When only the virtual-id markers were present, custom data is dropped entirely, so the
		// stack compares as a plain item.
		if (tag.isEmpty())
			source.remove(DataComponents.CUSTOM_DATA);
		else
			source.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));

		// An exact component match wins first; otherwise both sides are compared again without
		// lore, max damage and tooltip display, so differences in those alone still match.
		return nativeStacks.stream().anyMatch(nativeStack -> {
			if (ItemStack.isSameItemSameComponents(source, nativeStack))
				return true;

			ItemStack normalizedSource = source.copy();
			ItemStack normalizedNative = nativeStack.copy();
			removeRecipePresentation(normalizedSource);
			removeRecipePresentation(normalizedNative);
			return ItemStack.isSameItemSameComponents(normalizedSource, normalizedNative);
		});
	}

	private static void removeRecipePresentation(ItemStack stack) {
		// Matches each component by its registry key and collects the types first, so removal does
		// not change the set being streamed.
		for (DataComponentType<?> type : stack.getComponents().keySet().stream()
				.filter(type -> Set.of(
						"minecraft:lore",
						"minecraft:max_damage",
						"minecraft:tooltip_display").contains(BuiltInRegistries.DATA_COMPONENT_TYPE.getKey(type).toString()))
				.toList())
			stack.remove(type);
	}

	static boolean isCraftingRecipe(VirtualRecipeDefinition recipe) {
		return !isLootRecipe(recipe);
	}

	private static boolean isLootRecipe(VirtualRecipeDefinition recipe) {
		return "recipeitemsync:datapack_loot".equals(recipe.recipeType());
	}

	/**
	 * A crafting recipe needs at least one input and exactly one non-empty output; function
	 * recipes also need exact display inputs, each non-empty with a positive count.
	 */
	static boolean isUsableCraftingRecipe(VirtualRecipeDefinition recipe) {
		return !recipe.inputs().isEmpty()
				&& recipe.outputs().size() == 1
				&& !recipe.outputs().getFirst().isEmpty()
				&& (!isFunctionRecipe(recipe)
						|| (recipe.hasExactDisplayInputs()
								&& recipe.displayInputs().stream().allMatch(stack -> !stack.isEmpty() && stack.getCount() > 0)));
	}

	/**
	 * A loot source must have no inputs or display inputs and exactly one non-empty output.
	 */
	private static boolean isUsableLootRecipe(VirtualRecipeDefinition recipe) {
		return recipe.inputs().isEmpty()
				&& recipe.displayInputs().isEmpty()
				&& recipe.outputs().size() == 1
				&& !recipe.outputs().getFirst().isEmpty();
	}

	/**
	 * Stacks that RecipeItemSyncJeiIngredient.of cannot wrap are skipped; the result is immutable.
	 */
	private static List<RecipeItemSyncJeiIngredient> wrapStacks(List<ItemStack> stacks) {
		List<RecipeItemSyncJeiIngredient> wrapped = new ArrayList<>();
		for (ItemStack stack : stacks) {
			RecipeItemSyncJeiIngredient.of(stack).ifPresent(wrapped::add);
		}
		return List.copyOf(wrapped);
	}
}
