// Stand-in for Minecraft's net.minecraft.world.item.crafting.Recipe: a data pack recipe taking input
// of type T.
package net.minecraft.world.item.crafting;

public interface Recipe<T> {
}
