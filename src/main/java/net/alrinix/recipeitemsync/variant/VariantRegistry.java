/*
 * Keeps one shared list of variant definitions and the stacks baked from them. rebuildStacks bakes
 * every definition and drops stacks whose subtype key is null or already taken. It then adds
 * recipe-discovered stacks under the same key set and, on the client, publishes the result to the
 * viewer bridge. replaceDefinitions and rebuildFromServer both end in rebuildStacks; readers get
 * copies through stacks and resolveSubtype.
 */
package net.alrinix.recipeitemsync.variant;

import com.mojang.logging.LogUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import net.alrinix.recipeitemsync.viewer.ViewerBridgeManager;
import net.minecraft.core.RegistryAccess;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeManager;
import net.neoforged.fml.loading.FMLEnvironment;

import org.slf4j.Logger;

public final class VariantRegistry {
    private static final Logger LOGGER = LogUtils.getLogger();
    private static final VariantRegistry INSTANCE = new VariantRegistry();

    /**
     * definitions is the input. stacksBySubtype and allStacks are derived from it, refilled only
     * by rebuildStacks and emptied by clear.
     */
    private final List<VariantDefinition> definitions = new CopyOnWriteArrayList<>();
    private final Map<String, ItemStack> stacksBySubtype = new ConcurrentHashMap<>();
    private final List<ItemStack> allStacks = new CopyOnWriteArrayList<>();

    private VariantRegistry() {
    }

    public static VariantRegistry get() {
        return INSTANCE;
    }

    public void replaceDefinitions(List<VariantDefinition> newDefinitions, RegistryAccess registryAccess, RecipeManager recipeManager) {
        this.definitions.clear();
        this.definitions.addAll(newDefinitions);
        this.rebuildStacks(registryAccess, recipeManager);
    }

    public void rebuildStacks(RegistryAccess registryAccess, RecipeManager recipeManager) {
        // The lookup map is emptied at the start, while allStacks keeps its old contents until the
        // new list is complete.
        this.stacksBySubtype.clear();
        List<ItemStack> nextStacks = new ArrayList<>();
        // Shared by both passes, so a declared stack claims any key first and a discovered stack
        // with the same key is dropped.
        Set<String> seenKeys = ConcurrentHashMap.newKeySet();

        for (VariantDefinition definition : this.definitions) {
            try {
                ItemStack stack = VariantStackBuilder.buildStack(definition, registryAccess);
                String subtypeKey = VariantStackBuilder.buildSubtypeKey(stack);
                if (subtypeKey == null) {
                    continue;
                }
                if (seenKeys.add(subtypeKey)) {
                    this.stacksBySubtype.put(subtypeKey, stack);
                    nextStacks.add(stack);
                } else {
                    LOGGER.warn("Duplicate variant subtype {} for definition {}", subtypeKey, definition.id());
                }
            } catch (Exception e) {
                // Only Exception is caught, so one failing definition is logged and skipped while
                // the others still bake.
                LOGGER.error("Failed to bake variant {}", definition.id(), e);
            }
        }

        int declared = nextStacks.size();
        if (recipeManager != null) {
            // With no recipe manager, only declared stacks are kept. discover copies seenKeys, so
            // each key is checked again here against the real set.
            List<ItemStack> discovered = RecipeVariantDiscovery.discover(recipeManager, registryAccess, seenKeys);
            for (ItemStack candidate : discovered) {
                String subtype = VariantStackBuilder.buildSubtypeKey(candidate);
                if (subtype != null && seenKeys.add(subtype)) {
                    this.stacksBySubtype.put(subtype, candidate);
                    nextStacks.add(candidate);
                }
            }
        }

        allStacks.clear();
        allStacks.addAll(nextStacks);

        if (FMLEnvironment.getDist().isClient()) {
            // The viewer gets copies, not the stored stacks.
            ViewerBridgeManager.updateVariantStacks(VariantStackBuilder.copyStacks(this.allStacks));
        }

        // Declared counts the definitions that baked and kept their key, and discovered the rest.
        LOGGER.info(
            "Variant registry now tracking {} stacks ({} declared, {} discovered)",
            this.allStacks.size(),
            declared,
            this.allStacks.size() - declared
        );
    }

    public List<VariantDefinition> definitions() {
        // Read-only view over the live list, so it reflects later replacements.
        return Collections.unmodifiableList(this.definitions);
    }

    public List<ItemStack> stacks() {
        return VariantStackBuilder.copyStacks(this.allStacks);
    }

    public ItemStack resolveSubtype(String subtypeKey) {
        ItemStack stack = this.stacksBySubtype.get(subtypeKey);
        // Unknown keys give ItemStack.EMPTY rather than null; found stacks are copied.
        return stack == null ? ItemStack.EMPTY : stack.copy();
    }

    public void rebuildFromServer(MinecraftServer server) {
        this.rebuildStacks(server.registryAccess(), server.getRecipeManager());
    }

    public void clear() {
        this.definitions.clear();
        this.stacksBySubtype.clear();
        this.allStacks.clear();
        if (FMLEnvironment.getDist().isClient()) {
            ViewerBridgeManager.updateVariantStacks(List.of());
        }
    }
}
