/*
 * Scans recipe results for stacks that look like variants, meaning they have custom model data, a
 * canonical id or any patched component. It returns marked copies of those whose subtype keys are
 * not yet known.
 */
package net.alrinix.recipeitemsync.variant;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.alrinix.recipeitemsync.compat.RecipeCompat;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomModelData;
import net.minecraft.world.item.component.ItemLore;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeManager;

public final class RecipeVariantDiscovery {
    private RecipeVariantDiscovery() {
    }

    public static List<ItemStack> discover(RecipeManager recipeManager, RegistryAccess registryAccess, Set<String> existingKeys) {
        List<ItemStack> discovered = new ArrayList<>();
        // Copied so the caller's key set is not changed; keys found here are added only to this
        // copy.
        Set<String> seen = new HashSet<>(existingKeys);

        for (RecipeHolder<?> recipeHolder : recipeManager.getRecipes()) {
            ItemStack result;
            try {
                result = RecipeCompat.result(recipeHolder.value(), registryAccess);
            } catch (Throwable throwable) {
                continue;
            }
            if (result == null || result.isEmpty()) {
                continue;
            }

            String subtypeKey = VariantStackBuilder.buildSubtypeKey(result);
            // The key is checked before the variant test and recorded only once a stack is
            // accepted. A later recipe with the same key is therefore skipped.
            if (subtypeKey == null || seen.contains(subtypeKey)) {
                continue;
            }

            CustomModelData modelData = result.get(DataComponents.CUSTOM_MODEL_DATA);
            String canonicalId = VariantDataComponents.readCanonicalId(result);
            boolean looksLikeVariant = modelData != null || canonicalId != null || !result.isComponentsPatchEmpty();
            if (!looksLikeVariant) {
                continue;
            }

            ItemStack copy = result.copy();
            // The copy's lore is replaced by a single Discovered from recipes line, dropping any
            // lore the result had.
            copy.set(DataComponents.LORE, new ItemLore(List.of(
                Component.literal("Discovered from recipes")
            )));
            discovered.add(copy);
            seen.add(subtypeKey);
        }

        return discovered;
    }
}
