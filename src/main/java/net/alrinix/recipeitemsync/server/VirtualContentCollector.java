/*
 * Builds the content snapshot the server hands to clients, with virtual items, crafting recipes,
 * loot-reference recipes and function recipes. Items come first from the recipe-manager scan, then
 * from the config's manual stacks, then from loot tables. All of them go through addItem into one
 * map keyed by virtual id, so which source wins a duplicate id depends on this order. Loot stacks
 * are rewritten into virtual stacks, and that one pass also builds the per-table lists and aliases
 * that the reference loop and the function scanner read later. The hash covers only the final item
 * and recipe lists.
 */
package net.alrinix.recipeitemsync.server;

import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.JsonOps;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import com.google.gson.JsonElement;

import net.alrinix.recipeitemsync.config.ServerConfigSheet;
import net.alrinix.recipeitemsync.network.DatapackRecipePayload;
import net.alrinix.recipeitemsync.network.RecipeItemsPayload;
import net.alrinix.recipeitemsync.sync.VirtualContentSnapshot;
import net.alrinix.recipeitemsync.sync.VirtualItemDefinition;
import net.alrinix.recipeitemsync.sync.VirtualRecipeDefinition;
import net.alrinix.recipeitemsync.util.DatapackCraftingScanner;
import net.alrinix.recipeitemsync.util.DatapackFunctionRecipeScanner;
import net.alrinix.recipeitemsync.util.DatapackLootTableScanner;
import net.alrinix.recipeitemsync.util.RecipeItemCollector;
import net.alrinix.recipeitemsync.util.VirtualItemUtil;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;

/**
 * Builds the server's snapshot from the recipe manager, the server config and the datapack
 * scanners. The first item for a virtual id wins, and the server config's namespace filter applies
 * to every item.
 */
public final class VirtualContentCollector {
    /**
     * Source id given to manual config stacks; payloads from the recipe-manager scan that carry
     * this same id are also labelled "config" rather than "recipe_manager".
     */
    private static final Identifier CONFIG_SOURCE = Identifier.fromNamespaceAndPath("recipeitemsync", "config");

    private VirtualContentCollector() {
    }

    /**
     * The session id and revision are copied into the snapshot as given. Call order inside
     * matters: the loot loop must finish before the reference loop and the function scanner, which
     * read the maps it fills.
     */
    public static VirtualContentSnapshot collect(MinecraftServer server, UUID sessionId, long revision) {
        ServerConfigSheet config = ServerConfigSheet.get();
        // Shared by both loot-table scans and the function scanner, then shipped inside the
        // snapshot.
        List<String> diagnostics = new ArrayList<>();
        // Insertion-ordered, so the snapshot's item list follows discovery order even though the
        // hash sorts its lines.
        Map<String, VirtualItemDefinition> items = new LinkedHashMap<>();
        List<VirtualRecipeDefinition> recipes = new ArrayList<>();

        for (RecipeItemsPayload.StackPayload payload : RecipeItemCollector.collect(server)) {
            // Recipe-manager stacks go in before config stacks, so a manual stack whose virtual id
            // already arrived here is dropped.
            addItem(items, config, payload.virtualId(), payload.sourceRecipeId(), payload.stack(),
                    CONFIG_SOURCE.equals(payload.sourceRecipeId()) ? "config" : "recipe_manager");
        }
        for (ItemStack stack : config.manualStacks()) {
            // The id is read off the stack itself; a stack without one gives null, which addItem
            // rejects.
            addItem(items, config, VirtualItemUtil.getVirtualId(stack), CONFIG_SOURCE, stack, "config");
        }

        for (DatapackRecipePayload recipe : DatapackCraftingScanner.collect(server)) {
            // The type is chosen from the shapeless flag alone; display inputs stay empty and the
            // single output becomes a one-element list.
            recipes.add(new VirtualRecipeDefinition(recipe.recipeId(),
                    recipe.shapeless() ? "minecraft:crafting_shapeless" : "minecraft:crafting_shaped",
                    recipe.inputs(), recipe.inputSlots(), List.of(), List.of(recipe.output()),
                    recipe.shapeless(), recipe.width(), recipe.height(), "datapack_recipe_folder", "parsed"));
        }

        // Loot stacks that look virtual get a generated id per table; deterministic tables also
        // feed the function scanner, with their stacks carrying those ids.
        Map<Identifier, List<ItemStack>> virtualLootByTable = new LinkedHashMap<>();
        Map<Identifier, List<ItemStack>> deterministicLootStacks = new LinkedHashMap<>();
        Map<String, ItemStack> itemAliases = new LinkedHashMap<>();
        for (DatapackLootTableScanner.ScannedLootItem loot : DatapackLootTableScanner.collect(server, diagnostics)) {
            ItemStack stack = loot.stack();
            // Only stacks that look virtual get ids; all others are still considered below for the
            // deterministic list.
            if (RecipeItemCollector.looksLikeVirtual(stack)) {
                Identifier table = loot.lootTableId();
                List<ItemStack> tableItems = virtualLootByTable.computeIfAbsent(table, ignored -> new ArrayList<>());
                // The size is read before this stack is added, so the first virtual stack of
                // test:relics/coin gets path "loot/test/relics/coin", the second ".../coin/1", the
                // third ".../coin/2".
                String virtualId = VirtualItemUtil.generatedVirtualId("loot/" + table.getNamespace() + "/" + table.getPath()
                        + (tableItems.isEmpty() ? "" : "/" + tableItems.size()));
                // The prepared stack replaces the scanned one for the rest of the loop, so both
                // the per-table list and the deterministic list carry the virtual id.
                stack = VirtualItemUtil.prepareVirtualStack(stack, virtualId, stack.getHoverName().getString(), List.of());
                // Added even when addItem rejects the id, so numbering and reference recipes still
                // count this stack.
                tableItems.add(stack);
                // Aliases are recorded only for accepted items; putIfAbsent makes the table-id
                // alias point at the table's first accepted stack.
                if (addItem(items, config, virtualId, table, stack, "datapack_loot")) {
                    itemAliases.putIfAbsent(virtualId, stack);
                    itemAliases.putIfAbsent(table.toString(), stack);
                }
            }
            // Independent of the virtual check above: plain stacks from deterministic tables are
            // listed too, unchanged.
            if (loot.deterministicOutput()) {
                deterministicLootStacks.computeIfAbsent(loot.lootTableId(), ignored -> new ArrayList<>()).add(stack);
            }
        }

        // Each reference from a source table to a target table gives one recipe per virtual stack
        // of the target. For test:chests/vault referencing test:relics/coin the first id is
        // recipeitemsync:loot/test/chests/vault/test/relics/coin, and further stacks append "/1",
        // "/2".
        for (DatapackLootTableScanner.ScannedLootReference reference : DatapackLootTableScanner.collectReferences(server, diagnostics)) {
            Identifier source = reference.sourceLootTableId();
            Identifier target = reference.targetLootTableId();
            // A target with no virtual stacks yields an empty list, so its references add no
            // recipe.
            List<ItemStack> targetItems = virtualLootByTable.getOrDefault(target, List.of());
            for (int index = 0; index < targetItems.size(); index++) {
                recipes.add(new VirtualRecipeDefinition(
                        Identifier.fromNamespaceAndPath("recipeitemsync", "loot/" + source.getNamespace() + "/" + source.getPath()
                                + "/" + target.getNamespace() + "/" + target.getPath() + (index == 0 ? "" : "/" + index)),
                        DatapackLootTableScanner.RECIPE_TYPE, List.of(), List.of(), List.of(targetItems.get(index)),
                        false, 0, 0, "loot_table_reference:" + source,
                        reference.hasExactChance() ? "exact_chance:" + reference.chance()
                                : "conditional_chance:" + reference.conditionDetails()));
            }
        }

        // Needs the deterministic stacks and aliases built in the loot loop, so it runs last.
        recipes.addAll(DatapackFunctionRecipeScanner.collect(server, deterministicLootStacks, itemAliases, diagnostics));

        List<VirtualItemDefinition> itemList = List.copyOf(items.values());
        // The hash is taken before the timestamp is set and leaves out the session id, revision
        // and diagnostics.
        return new VirtualContentSnapshot(VirtualContentSnapshot.CURRENT_PROTOCOL, sessionId, revision,
                contentHash(server, itemList, recipes), System.currentTimeMillis(), itemList, recipes, diagnostics);
    }

    private static boolean addItem(Map<String, VirtualItemDefinition> items, ServerConfigSheet config, String virtualId,
            Identifier source, ItemStack stack, String provenance) {
        // Returns false for a null id, an id the config disallows, or an id already stored, so the
        // first accepted stack for an id is kept.
        if (virtualId == null || !config.allowsVirtualId(virtualId) || items.containsKey(virtualId)) {
            return false;
        }
        // The base item id is the registry key of the stack's item; quantity comes from the stack
        // count, and search tags start empty.
        items.put(virtualId, new VirtualItemDefinition(virtualId, source, BuiltInRegistries.ITEM.getKey(stack.getItem()),
                stack, stack.getCount(), List.of(), provenance));
        return true;
    }

    /**
     * Hashes the items and recipes only, so the same content always gives the same hash.
     */
    private static String contentHash(MinecraftServer server, List<VirtualItemDefinition> items,
            List<VirtualRecipeDefinition> recipes) {
        // Encoding goes through the server's registry access, so component values that refer to
        // registries can be written.
        DynamicOps<JsonElement> ops = server.registryAccess().createSerializationContext(JsonOps.INSTANCE);
        List<String> lines = new ArrayList<>();
        for (VirtualItemDefinition item : items) {
            // One pipe-separated line per item; the stack is written as JSON text so its
            // components affect the hash.
            lines.add("item|" + item.stableVirtualId() + '|' + item.sourceRecipeId() + '|' + item.baseItemId() + '|'
                    + stackJson(ops, item.stack()) + '|' + item.quantity() + '|' + item.searchTags() + '|' + item.provenance());
        }
        for (VirtualRecipeDefinition recipe : recipes) {
            StringBuilder line = new StringBuilder("recipe|").append(recipe.recipeId()).append('|').append(recipe.recipeType()).append('|');
            for (Ingredient input : recipe.inputs()) {
                // If the codec cannot encode an ingredient, its toString is used instead, so
                // hashing never fails on one input.
                line.append(Ingredient.CODEC.encodeStart(ops, input).result().map(Object::toString).orElse(input.toString())).append(';');
            }
            line.append('|').append(recipe.inputSlots()).append('|');
            recipe.displayInputs().forEach(stack -> line.append(stackJson(ops, stack)).append(';'));
            line.append('|');
            recipe.outputs().forEach(stack -> line.append(stackJson(ops, stack)).append(';'));
            line.append('|').append(recipe.shapeless()).append('|').append(recipe.width()).append('|').append(recipe.height())
                    .append('|').append(recipe.provenance()).append('|').append(recipe.validationStatus());
            lines.add(line.toString());
        }
        // Sorted, so the scanners' listing order does not change the hash.
        String content = String.join("\n", lines.stream().sorted().toList());
        try {
            // SHA-256 over the UTF-8 bytes, written as 64 lowercase hex characters.
            return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256")
                    .digest(content.getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException exception) {
            // Every Java platform must provide SHA-256, so this path only wraps the checked
            // exception.
            throw new IllegalStateException(exception);
        }
    }

    private static String stackJson(DynamicOps<JsonElement> ops, ItemStack stack) {
        // The optional codec also accepts empty stacks; if encoding still fails, the stack's
        // toString stands in the line.
        return ItemStack.OPTIONAL_CODEC.encodeStart(ops, stack).result().map(Object::toString).orElse(stack.toString());
    }
}
