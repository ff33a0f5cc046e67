/*
 * Reads and writes the custom data, model data, name and lore components that make a stack a
 * declared variant.
 */
package net.alrinix.recipeitemsync.variant;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.component.CustomModelData;
import net.minecraft.world.item.component.ItemLore;

public final class VariantDataComponents {
    public static final String CANONICAL_ID_KEY = "recipeitemsync:id";

    private VariantDataComponents() {
    }

    /**
     * Adds the canonical id beside existing custom data entries and overwrites only an earlier
     * value under the same key. The updated copy has to be set back on the stack.
     */
    public static void tagCanonicalId(ItemStack stack, String canonicalId) {
        CustomData customData = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY)
            .update(tag -> tag.putString(CANONICAL_ID_KEY, canonicalId));
        stack.set(DataComponents.CUSTOM_DATA, customData);
    }

    /**
     * Absent custom data, the empty singleton, a missing key or a non-string value all give null.
     */
    public static String readCanonicalId(ItemStack stack) {
        CustomData customData = stack.get(DataComponents.CUSTOM_DATA);
        if (customData == null || customData == CustomData.EMPTY) {
            return null;
        }
        return customData.contains(CANONICAL_ID_KEY)
            ? customData.copyTag().getString(CANONICAL_ID_KEY).orElse(null)
            : null;
    }

    public static void applyCustomModel(ItemStack stack, int customModelData) {
        // Replaces any model data with one float and leaves the other three lists empty. The int
        // to float cast is exact only up to 16,777,216; for example, 42 becomes 42.0.
        stack.set(DataComponents.CUSTOM_MODEL_DATA, new CustomModelData(
            List.of((float) customModelData),
            List.of(),
            List.of(),
            List.of()
        ));
    }

    public static void applyNameAndLore(ItemStack stack, String displayName, List<String> lore, List<String> searchTags) {
        // Name and lore are both replaced. For name Ruby Sword, lore [Sharp] and tags [ruby], the
        // lore reads Sharp, then ruby in dark gray, then Ruby Sword in gray.
        stack.set(DataComponents.CUSTOM_NAME, Component.literal(displayName));

        List<Component> loreLines = new ArrayList<>();
        for (String line : lore) {
            loreLines.add(Component.literal(line));
        }
        for (String tag : searchTags) {
            loreLines.add(Component.literal(tag).withStyle(ChatFormatting.DARK_GRAY));
        }
        loreLines.add(Component.literal(displayName).withStyle(ChatFormatting.GRAY));
        stack.set(DataComponents.LORE, new ItemLore(loreLines));
    }
}
