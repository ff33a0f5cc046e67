/*
 * Builds the JEI page for synced virtual crafting recipes. Inputs go on a grid, the first output
 * sits in a fixed slot to the right of an arrow, and two text lines below show a hint and the
 * recipe id. setRecipe maps each visible grid cell to an input index, either through the recipe's
 * inputSlots list or one-to-one. It sends exact display stacks and the output through
 * addExactStack, so stacks with a Recipe Item Sync identity become the custom ingredient type.
 * draw then renders the arrow, picks a hint by recipe type, and shows a compacted id whose full
 * form appears as a tooltip on hover.
 */
package net.alrinix.recipeitemsync.client.jei;

import mezz.jei.api.gui.builder.IRecipeLayoutBuilder;
import mezz.jei.api.gui.builder.IRecipeSlotBuilder;
import mezz.jei.api.gui.drawable.IDrawable;
import mezz.jei.api.gui.ingredient.IRecipeSlotsView;
import mezz.jei.api.helpers.IGuiHelper;
import mezz.jei.api.recipe.IFocusGroup;
import mezz.jei.api.recipe.RecipeType;
import mezz.jei.api.recipe.category.IRecipeCategory;

import net.alrinix.recipeitemsync.sync.VirtualRecipeDefinition;
import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.jetbrains.annotations.Nullable;

public final class DatapackFunctionJeiRecipeCategory implements IRecipeCategory<VirtualRecipeDefinition> {
	public static final RecipeType<VirtualRecipeDefinition> TYPE =
		RecipeType.create("recipeitemsync", "function_crafting", VirtualRecipeDefinition.class);
	private static final int WIDTH = 150;
	private static final int HEIGHT = 90;
	/**
	 * With the 4-column fallback, 12 slots fill three rows at y 9, 27 and 45, and the last row
	 * ends at 63, just above the hint line at 65.
	 */
	private static final int MAX_VISIBLE_INPUTS = 12;

	private final IDrawable icon;
	private final IDrawable arrow;

	public DatapackFunctionJeiRecipeCategory(IGuiHelper guiHelper) {
		this.icon = guiHelper.createDrawableItemStack(new ItemStack(Items.CRAFTING_TABLE));
		this.arrow = guiHelper.getRecipeArrow();
	}

	@Override
	public RecipeType<VirtualRecipeDefinition> getRecipeType() {
		return TYPE;
	}

	@Override
	public Component getTitle() {
		return Component.translatable("recipeitemsync.category.function_crafting");
	}

	@Override
	public int getWidth() {
		return WIDTH;
	}

	@Override
	public int getHeight() {
		return HEIGHT;
	}

	@Override
	public @Nullable IDrawable getIcon() {
		return this.icon;
	}

	@Override
	public void setRecipe(IRecipeLayoutBuilder builder, VirtualRecipeDefinition recipe, IFocusGroup focuses) {
		// When inputSlots is non-empty, each entry is an index into inputs, and the entry's
		// position in that list decides the grid cell.
		boolean positioned = !recipe.inputSlots().isEmpty();
		int inputCount = Math.min(MAX_VISIBLE_INPUTS, positioned ? recipe.inputSlots().size() : recipe.inputs().size());
		// A shapeless recipe or a non-positive width uses 4 columns. Example: with width 3,
		// slotIndex 4 lands at x 1+1*18=19 and y 9+1*18=27.
		int columns = recipe.shapeless() || recipe.width() <= 0 ? 4 : recipe.width();

		for (int slotIndex = 0; slotIndex < inputCount; slotIndex++) {
			int inputIndex = positioned ? recipe.inputSlots().get(slotIndex) : slotIndex;
			// An index outside inputs leaves that grid cell empty instead of throwing, and the
			// next cell keeps its own position.
			if (inputIndex < 0 || inputIndex >= recipe.inputs().size()) continue;
			int x = 1 + (slotIndex % columns) * 18;
			int y = 9 + (slotIndex / columns) * 18;
			// With exact display inputs, the slot shows the displayInputs stack at the same index
			// as the input. Otherwise it takes the recipe's input entry through addIngredients.
			if (recipe.hasExactDisplayInputs()) {
				addExactStack(builder.addInputSlot(x, y).setStandardSlotBackground(),
					recipe.displayInputs().get(inputIndex));
			} else {
				builder.addInputSlot(x, y)
					.setStandardSlotBackground()
					.addIngredients(recipe.inputs().get(inputIndex));
			}
		}

		var outputs = recipe.outputs();
		// Only the first output is shown, and an empty output list adds no output slot at all.
		if (!outputs.isEmpty()) {
			addExactStack(builder.addOutputSlot(129, 27).setOutputSlotBackground(),
				outputs.getFirst());
		}
	}

	/**
	 * A stack with an identity becomes the custom ingredient. Any other stack is added as a copy
	 * of a plain item stack.
	 */
	private static void addExactStack(IRecipeSlotBuilder slot, ItemStack stack) {
		RecipeItemSyncJeiIngredient.of(stack).ifPresentOrElse(
			ingredient -> slot.addIngredient(RecipeItemSyncJeiIngredient.TYPE, ingredient),
			() -> slot.addItemStack(stack.copy()));
	}

	@Override
	public void draw(VirtualRecipeDefinition recipe, IRecipeSlotsView recipeSlotsView,
		GuiGraphicsExtractor guiGraphics, double mouseX, double mouseY) {
		this.arrow.draw(guiGraphics, 94, 27);
		Font font = Minecraft.getInstance().font;
		// Only the function_crafting type gets its own hint. Every other type, including a null
		// recipeType, gets the crafting hint, because equals is called on the literal.
		String hintKey = "recipeitemsync:function_crafting".equals(recipe.recipeType())
			? "recipeitemsync.category.function_crafting.hint"
			: "recipeitemsync.category.crafting.hint";
		drawFitted(guiGraphics, font, Component.translatable(hintKey), 65);
		Component recipeLine = Component.translatable(
			"recipeitemsync.category.function_crafting.recipe", compactId(recipe.recipeId()));
		drawFitted(guiGraphics, font, recipeLine.copy().withStyle(
			ChatFormatting.UNDERLINE), 78);
		// This band matches the 10-pixel id line drawn at y 78, and the tooltip shows the full,
		// uncompacted id.
		if (isHovering(mouseX, mouseY, 78)) {
			guiGraphics.setTooltipForNextFrame(font,
				Component.translatable(
					"recipeitemsync.category.function_crafting.recipe", recipe.recipeId().toString()),
				(int) mouseX, (int) mouseY);
		}
	}

	/**
	 * A path with at most two segments is kept whole. A longer one keeps only its last two, so
	 * "ns:a/b/c/d" becomes "ns:.../c/d".
	 */
	private static String compactId(Identifier id) {
		String[] path = id.getPath().split("/");
		if (path.length <= 2) return id.toString();
		return id.getNamespace() + ":.../" + path[path.length - 2] + "/" + path[path.length - 1];
	}

	/**
	 * Text wider than 148 pixels is cut to 148 minus the width of "...", and "..." is added. The
	 * result is a literal with only the outer style, so the underline survives.
	 */
	private static void drawFitted(GuiGraphicsExtractor guiGraphics, Font font, Component text, int y) {
		Component fitted = text;
		if (font.width(text) > WIDTH - 2) {
			String suffix = "...";
			fitted = Component.literal(font.plainSubstrByWidth(
				text.getString(), WIDTH - 2 - font.width(suffix)) + suffix).withStyle(text.getStyle());
		}
		guiGraphics.text(font, fitted, 1, y, 0xFF555555, false);
	}

	/**
	 * The x range covers the 148-pixel text area starting at 1, and y covers 10 pixels from the
	 * top of the line.
	 */
	private static boolean isHovering(double mouseX, double mouseY, int y) {
		return mouseX >= 1 && mouseX < WIDTH - 1 && mouseY >= y && mouseY < y + 10;
	}

	@Override
	public @Nullable Identifier getRegistryName(VirtualRecipeDefinition recipe) {
		return recipe.recipeId();
	}
}
