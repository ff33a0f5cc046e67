/*
 * Wraps an ItemStack as its own JEI ingredient type keyed by a string uid, so stacks of the same
 * base item but with different virtual ids or variant subtypes are listed apart. of() builds the
 * uid from the item's registry key plus either a virtual id or a subtype key. It returns empty
 * when neither exists, and callers then fall back to plain item stacks. Helper returns the uid for
 * both unique-id methods, and Renderer draws the stack and its tooltip. CODEC encodes the stack
 * and decodes by sending it back through of().
 */
package net.alrinix.recipeitemsync.client.jei;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;

import java.util.List;
import java.util.Optional;

import mezz.jei.api.ingredients.IIngredientHelper;
import mezz.jei.api.ingredients.IIngredientRenderer;
import mezz.jei.api.ingredients.IIngredientType;
import mezz.jei.api.ingredients.subtypes.UidContext;

import net.alrinix.recipeitemsync.util.VirtualItemUtil;
import net.alrinix.recipeitemsync.variant.VariantStackBuilder;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;

public final class RecipeItemSyncJeiIngredient {
	public static final IIngredientType<RecipeItemSyncJeiIngredient> TYPE =
		() -> RecipeItemSyncJeiIngredient.class;
	public static final IIngredientHelper<RecipeItemSyncJeiIngredient> HELPER = new Helper();
	public static final IIngredientRenderer<RecipeItemSyncJeiIngredient> RENDERER = new Renderer();
	/**
	 * Decoding fails for a stack that has no virtual id and no subtype key, since of() returns
	 * empty for it.
	 */
	public static final Codec<RecipeItemSyncJeiIngredient> CODEC = ItemStack.CODEC.comapFlatMap(
		stack -> of(stack).map(DataResult::success)
			.orElseGet(() -> DataResult.error(() -> "Missing Recipe Item Sync identity")),
		RecipeItemSyncJeiIngredient::stack);

	private final ItemStack stack;
	private final String uid;

	private RecipeItemSyncJeiIngredient(ItemStack stack, String uid) {
		// The stack is copied here and again in stack(), so changes to a caller's stack never
		// reach the ingredient.
		this.stack = stack.copy();
		this.uid = uid;
	}

	public static Optional<RecipeItemSyncJeiIngredient> of(ItemStack stack) {
		if (stack == null || stack.isEmpty()) return Optional.empty();
		String virtualId = VirtualItemUtil.getVirtualId(stack);
		// A virtual id takes precedence, and the subtype key is only consulted when there is none.
		String identity = virtualId == null ? null : "virtual:" + virtualId;
		if (identity == null) {
			identity = VariantStackBuilder.buildSubtypeKey(stack);
		}
		if (identity == null) return Optional.empty();
		Identifier baseItemId = BuiltInRegistries.ITEM.getKey(stack.getItem());
		// Example: an item key "minecraft:stick" with virtual id "x" gives the uid
		// "minecraft:stick|virtual:x".
		return Optional.of(new RecipeItemSyncJeiIngredient(stack, baseItemId + "|" + identity));
	}

	public ItemStack stack() {
		return this.stack.copy();
	}

	public String uid() {
		return this.uid;
	}

	private static final class Helper implements IIngredientHelper<RecipeItemSyncJeiIngredient> {
		@Override
		public IIngredientType<RecipeItemSyncJeiIngredient> getIngredientType() {
			return TYPE;
		}

		@Override
		public String getDisplayName(RecipeItemSyncJeiIngredient ingredient) {
			return ingredient.stack.getHoverName().getString();
		}

		@Override
		public String getUniqueId(RecipeItemSyncJeiIngredient ingredient, UidContext context) {
			return ingredient.uid;
		}

		@Override
		public Object getUid(RecipeItemSyncJeiIngredient ingredient, UidContext context) {
			return ingredient.uid;
		}

		@Override
		public Identifier getIdentifier(RecipeItemSyncJeiIngredient ingredient) {
			return BuiltInRegistries.ITEM.getKey(ingredient.stack.getItem());
		}

		@Override
		public long getAmount(RecipeItemSyncJeiIngredient ingredient) {
			return ingredient.stack.getCount();
		}

		@Override
		public RecipeItemSyncJeiIngredient copyWithAmount(RecipeItemSyncJeiIngredient ingredient,
			long amount) {
			// toIntExact throws ArithmeticException for amounts outside int range. The uid is
			// kept, so count never changes identity.
			ItemStack stack = ingredient.stack.copyWithCount(Math.toIntExact(amount));
			return new RecipeItemSyncJeiIngredient(stack, ingredient.uid);
		}

		@Override
		public ItemStack getCheatItemStack(RecipeItemSyncJeiIngredient ingredient) {
			return ingredient.stack.copy();
		}

		@Override
		public RecipeItemSyncJeiIngredient copyIngredient(RecipeItemSyncJeiIngredient ingredient) {
			return new RecipeItemSyncJeiIngredient(ingredient.stack, ingredient.uid);
		}

		@Override
		public RecipeItemSyncJeiIngredient normalizeIngredient(RecipeItemSyncJeiIngredient ingredient) {
			// Normalizing means setting the count to 1 while keeping the uid.
			return copyWithAmount(ingredient, 1);
		}

		@Override
		public boolean isValidIngredient(RecipeItemSyncJeiIngredient ingredient) {
			return !ingredient.stack.isEmpty();
		}

		@Override
		public String getErrorInfo(RecipeItemSyncJeiIngredient ingredient) {
			// This is the only Helper method here that accepts a null ingredient.
			return ingredient == null ? "null" : ingredient.uid + " " + ingredient.stack;
		}
	}

	private static final class Renderer implements IIngredientRenderer<RecipeItemSyncJeiIngredient> {
		@Override
		public void render(GuiGraphicsExtractor guiGraphics, RecipeItemSyncJeiIngredient ingredient) {
			var stack = ingredient.stack;
			// Draws the item and then its decorations, such as the count, at the local origin.
			guiGraphics.item(stack, 0, 0);
			guiGraphics.itemDecorations(Minecraft.getInstance().font, stack, 0, 0);
		}

		@Override
		public List<Component> getTooltip(RecipeItemSyncJeiIngredient ingredient, TooltipFlag tooltipFlag) {
			Minecraft minecraft = Minecraft.getInstance();
			// Uses the empty tooltip context and the current player, which can be null outside a
			// world.
			return ingredient.stack.getTooltipLines(Item.TooltipContext.EMPTY, minecraft.player, tooltipFlag);
		}
	}
}
