/*
 * Builds the JEI page for items a datapack loot table can yield: one output slot at the top and
 * two underlined lines for the source and the drop chance. The source comes from the provenance
 * string, with a known prefix removed. The chance is parsed from validationStatus by chanceLine.
 * Hovering the source line shows it whole, while hovering the chance line passes the same status
 * string to DatapackLootTooltip for its lines.
 */
package net.alrinix.recipeitemsync.client.jei;

import java.util.Locale;

import mezz.jei.api.gui.builder.IRecipeLayoutBuilder;
import mezz.jei.api.gui.builder.ITooltipBuilder;
import mezz.jei.api.gui.drawable.IDrawable;
import mezz.jei.api.gui.ingredient.IRecipeSlotsView;
import mezz.jei.api.helpers.IGuiHelper;
import mezz.jei.api.recipe.IFocusGroup;
import mezz.jei.api.recipe.RecipeType;
import mezz.jei.api.recipe.category.IRecipeCategory;

import net.alrinix.recipeitemsync.client.DatapackLootTooltip;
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

public final class DatapackLootJeiRecipeCategory implements IRecipeCategory<VirtualRecipeDefinition> {
	public static final RecipeType<VirtualRecipeDefinition> TYPE =
		RecipeType.create("recipeitemsync", "datapack_loot", VirtualRecipeDefinition.class);

	private static final int WIDTH = 150;
	private static final int HEIGHT = 62;
	/**
	 * Only the part after this prefix is shown. A provenance without the prefix is shown
	 * unchanged, in both draw and getTooltip.
	 */
	private static final String PROVENANCE_PREFIX = "loot_table_reference:";

	private final IDrawable icon;

	public DatapackLootJeiRecipeCategory(IGuiHelper guiHelper) {
		this.icon = guiHelper.createDrawableItemStack(new ItemStack(Items.CHEST));
	}

	@Override
	public RecipeType<VirtualRecipeDefinition> getRecipeType() {
		return TYPE;
	}

	@Override
	public Component getTitle() {
		return Component.translatable("recipeitemsync.category.datapack_loot");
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
		var outputs = recipe.outputs();
		// Only the first output appears, and with no outputs the page has no slot.
		if (!outputs.isEmpty()) {
			ItemStack output = outputs.getFirst();
			RecipeItemSyncJeiIngredient.of(output).ifPresentOrElse(
				ingredient -> builder.addOutputSlot(65, 2).setOutputSlotBackground()
					.addIngredient(RecipeItemSyncJeiIngredient.TYPE, ingredient),
				() -> builder.addOutputSlot(65, 2).setOutputSlotBackground().addItemStack(output.copy()));
		}
	}

	@Override
	public void draw(VirtualRecipeDefinition recipe, IRecipeSlotsView recipeSlotsView,
		GuiGraphicsExtractor guiGraphics, double mouseX, double mouseY) {
		Font font = Minecraft.getInstance().font;
		String source = recipe.provenance().startsWith(PROVENANCE_PREFIX)
			? recipe.provenance().substring(PROVENANCE_PREFIX.length())
			: recipe.provenance();
		Component sourceLine = Component.translatable(
			"recipeitemsync.category.datapack_loot.source", source);
		drawFitted(guiGraphics, font, sourceLine.copy().withStyle(
			ChatFormatting.UNDERLINE), 36);
		// The y values 36 and 49 must match the ones in getTooltip, or the hover bands will drift
		// away from the text they explain.
		drawFitted(guiGraphics, font, chanceLine(recipe).copy().withStyle(
			ChatFormatting.UNDERLINE), 49);
	}

	@Override
	public void getTooltip(ITooltipBuilder tooltip, VirtualRecipeDefinition recipe,
		IRecipeSlotsView recipeSlotsView, double mouseX, double mouseY) {
		// The bands are 36 to 45 and 49 to 58, so they never overlap. After the return, only the
		// source tooltip is added.
		if (isHovering(mouseX, mouseY, 36)) {
			String source = recipe.provenance().startsWith(PROVENANCE_PREFIX)
				? recipe.provenance().substring(PROVENANCE_PREFIX.length())
				: recipe.provenance();
			tooltip.add(Component.translatable(
				"recipeitemsync.category.datapack_loot.source", source));
			return;
		}
		if (isHovering(mouseX, mouseY, 49)) {
			tooltip.addAll(DatapackLootTooltip.lines(recipe.validationStatus()));
		}
	}

	/**
	 * For "exact_chance:0.25", 0.25*100 is whole and shows as "25%", while 0.125 becomes "12.5%".
	 * A missing prefix or unparseable number gives the unknown-chance text. Locale.ROOT keeps a
	 * dot as the decimal mark.
	 */
	private static Component chanceLine(VirtualRecipeDefinition recipe) {
		String prefix = "exact_chance:";
		if (!recipe.validationStatus().startsWith(prefix)) {
			return Component.translatable("recipeitemsync.category.datapack_loot.chance_unknown");
		}
		try {
			double percent = Double.parseDouble(recipe.validationStatus().substring(prefix.length())) * 100.0;
			String formatted = Math.rint(percent) == percent
				? String.format(Locale.ROOT, "%.0f%%", percent)
				: String.format(Locale.ROOT, "%.1f%%", percent);
			return Component.translatable(
				"recipeitemsync.category.datapack_loot.chance", formatted);
		} catch (NumberFormatException ignored) {
			return Component.translatable("recipeitemsync.category.datapack_loot.chance_unknown");
		}
	}

	/**
	 * The string is cut to 148 pixels minus "..." and rebuilt as a literal with only the outer
	 * style.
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
	 * The x range covers the text area. The y range is the 10 pixels starting at the line's top.
	 */
	private static boolean isHovering(double mouseX, double mouseY, int y) {
		return mouseX >= 1 && mouseX < WIDTH - 1 && mouseY >= y && mouseY < y + 10;
	}

	@Override
	public @Nullable Identifier getRegistryName(VirtualRecipeDefinition recipe) {
		return recipe.recipeId();
	}
}
