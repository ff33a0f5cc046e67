/*
 * Turns variant definitions into item stacks and derives string keys that tell such stacks apart.
 * buildStack resolves the base item from the item registry and then writes custom model data,
 * name, lore, search tags and the canonical id onto a fresh stack. buildSubtypeKey reads the
 * canonical id back first and falls back to custom model data.
 */
package net.alrinix.recipeitemsync.variant;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomModelData;

public final class VariantStackBuilder {
	private VariantStackBuilder() {
	}

	public static ItemStack buildStack(VariantDefinition definition, RegistryAccess registryAccess) {
		// Throws IllegalStateException when the base item id is not registered, so callers must be
		// ready for definitions that name missing items.
		Holder.Reference<Item> baseItem = registryAccess.lookupOrThrow(Registries.ITEM)
				.get(ResourceKey.create(Registries.ITEM, definition.baseItem()))
				.orElseThrow(() -> new IllegalStateException("Unknown base item: " + definition.baseItem()));

		ItemStack stack = new ItemStack(baseItem);
		VariantDataComponents.applyCustomModel(stack, definition.customModelData());
		VariantDataComponents.applyNameAndLore(stack, definition.displayName(), definition.lore(), definition.searchTags());
		// buildSubtypeKey prefers this tag over model data, so any stack built here keys as "ris:"
		// plus the id whatever its model data.
		VariantDataComponents.tagCanonicalId(stack, definition.id().toString());
		return stack;
	}

	/**
	 * Returns null for a stack with neither a canonical id nor custom model data, such as a plain
	 * base item; a stack whose first model float is 3.0 keys as "cmd:3.0".
	 */
	public static String buildSubtypeKey(ItemStack stack) {
		String canonicalId = VariantDataComponents.readCanonicalId(stack);
		if (canonicalId != null) {
			return "ris:" + canonicalId;
		}
		if (stack.has(DataComponents.CUSTOM_MODEL_DATA)) {
			CustomModelData modelData = stack.get(DataComponents.CUSTOM_MODEL_DATA);
			Float customModelData = modelData.getFloat(0);
			// Without a float the whole model data is the key, so string- or flag-only stacks stay apart.
			return "cmd:" + (customModelData != null ? customModelData : modelData);
		}
		return null;
	}

	/**
	 * Each stack is copied, so callers can change the returned mutable list or its stacks without
	 * touching the input.
	 */
	public static List<ItemStack> copyStacks(List<ItemStack> stacks) {
		List<ItemStack> copies = new ArrayList<>();
		for (ItemStack stack : stacks) {
			copies.add(stack.copy());
		}
		return copies;
	}
}
