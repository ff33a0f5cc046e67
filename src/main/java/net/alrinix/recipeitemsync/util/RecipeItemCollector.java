/*
 * Turns recipe results into virtual stack payloads. Each result that carries custom data, custom
 * model data, a custom name or any patched component gets an id derived from its recipe id. Manual
 * items from the config are appended afterwards. Both passes share one set of seen ids, so the
 * first entry for an id wins and recipe entries take precedence over manual ones. looksLikeVirtual
 * runs the same four checks on a lone stack.
 */
package net.alrinix.recipeitemsync.util;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.alrinix.recipeitemsync.compat.RecipeCompat;
import net.alrinix.recipeitemsync.config.ClientConfigSheet;
import net.alrinix.recipeitemsync.network.RecipeItemsPayload;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponents;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.crafting.RecipeHolder;

public final class RecipeItemCollector {
    private RecipeItemCollector() {
    }

    public static List<RecipeItemsPayload.StackPayload> collect(MinecraftServer server) {
        HolderLookup.Provider registryAccess = server.registryAccess();
        ClientConfigSheet config = ClientConfigSheet.get();
        List<RecipeItemsPayload.StackPayload> stacks = new ArrayList<>();
        Set<String> seenVirtualIds = new HashSet<>();

        for (RecipeHolder<?> recipeHolder : server.getRecipeManager().getRecipes()) {
            ItemStack result;
            try {
                result = RecipeCompat.result(recipeHolder.value(), registryAccess);
            } catch (Throwable throwable) {
                // A recipe whose result cannot be computed is skipped instead of halting the pass.
                continue;
            }

            if (result == null || result.isEmpty()) {
                continue;
            }

            result = result.copy();

            // For example, recipe mymod:ruby_sword whose result has a custom name yields
            // ris:mymod/ruby_sword/name, while a plain result yields null and is skipped.
            String virtualId = resolveVirtualId(result, recipeHolder.id().identifier());
            if (virtualId == null) {
                continue;
            }
            if (!config.allowsVirtualId(virtualId)) {
                continue;
            }

            // The hover name is passed as the name hint. With no tooltip lines, a result lacking
            // lore gets only the dark gray id line.
            ItemStack prepared = VirtualItemUtil.prepareVirtualStack(
                result,
                virtualId,
                result.getHoverName().getString(),
                List.of()
            );
            // Set.add returns false for an id already taken, so only the first recipe producing an
            // id is kept.
            if (seenVirtualIds.add(virtualId)) {
                stacks.add(new RecipeItemsPayload.StackPayload(virtualId, prepared, recipeHolder.id().identifier()));
            }
        }

        // Manual items reuse the same seen set. An entry whose toStack is empty, or whose id a
        // recipe already claimed, is skipped. Their source is recorded as recipeitemsync:config
        // instead of a recipe id.
        for (ClientConfigSheet.ManualVirtualItem manual : config.manualVirtualItems()) {
            manual.toStack().ifPresent(stack -> {
                if (seenVirtualIds.add(manual.virtualId())) {
                    stacks.add(new RecipeItemsPayload.StackPayload(manual.virtualId(), stack, Identifier.fromNamespaceAndPath("recipeitemsync", "config")));
                }
            });
        }

        return stacks;
    }

    /**
     * The first matching check picks the suffix, in the order custom data, model data, name, then
     * any other patch. A result with both custom data and a name therefore gets /custom_data.
     */
    private static String resolveVirtualId(ItemStack stack, Identifier recipeId) {
        if (hasCustomData(stack)) {
            return VirtualItemUtil.generatedVirtualId(recipeId.getNamespace() + "/" + recipeId.getPath() + "/custom_data");
        }
        if (stack.has(DataComponents.CUSTOM_MODEL_DATA)) {
            return VirtualItemUtil.generatedVirtualId(recipeId.getNamespace() + "/" + recipeId.getPath() + "/cmd");
        }
        if (stack.has(DataComponents.CUSTOM_NAME)) {
            return VirtualItemUtil.generatedVirtualId(recipeId.getNamespace() + "/" + recipeId.getPath() + "/name");
        }
        if (hasPatchedComponents(stack)) {
            return VirtualItemUtil.generatedVirtualId(recipeId.getNamespace() + "/" + recipeId.getPath() + "/components");
        }
        return null;
    }

    public static boolean looksLikeVirtual(ItemStack stack) {
        if (stack.isEmpty()) {
            return false;
        }
        if (stack.has(DataComponents.CUSTOM_MODEL_DATA)) {
            return true;
        }
        if (stack.has(DataComponents.CUSTOM_NAME)) {
            return true;
        }
        if (hasCustomData(stack)) {
            return true;
        }
        return hasPatchedComponents(stack);
    }

    private static boolean hasCustomData(ItemStack stack) {
        CustomData customData = stack.get(DataComponents.CUSTOM_DATA);
        // Custom data counts only when it holds at least one entry; a present but empty tag is
        // treated as absent.
        return customData != null && customData != CustomData.EMPTY && !customData.isEmpty();
    }

    private static boolean hasPatchedComponents(ItemStack stack) {
        return !stack.isComponentsPatchEmpty();
    }
}
