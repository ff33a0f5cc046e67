// Stand-in for Minecraft's net.minecraft.world.item.crafting.CraftingRecipe: a crafting-grid recipe
// (input: the grid's stacks).
package net.minecraft.world.item.crafting;

import java.util.List;

import net.minecraft.core.HolderLookup;
import net.minecraft.world.item.ItemStack;

public interface CraftingRecipe extends Recipe<List<ItemStack>> {
    /** A copy of the recipe's result. */
    ItemStack getResultItem(HolderLookup.Provider registries);
}
