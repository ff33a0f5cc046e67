/*
 * Scans datapack loot table JSON files under the loot_table and loot_tables resource roots and
 * extracts two kinds of facts: item stacks a table can drop, and references from one table to
 * another with an estimated chance. collect parses each file statically, keeps only plain item
 * entries, and marks a table deterministic when its shape allows one fixed output; such tables are
 * then rolled once through the server's loaded loot table so the real stacks replace the parsed
 * ones. collectReferences reads loot_table entries pool by pool, computes exact chances where
 * weights and random_chance conditions allow and NaN otherwise, then expands the references
 * transitively for each source. Parse failures are appended to the caller's diagnostics list
 * instead of being thrown.
 */
package net.alrinix.recipeitemsync.util;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.serialization.JsonOps;

import java.io.Reader;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.alrinix.recipeitemsync.RecipeItemSync;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.level.storage.loot.parameters.LootContextParamSets;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.phys.Vec3;

/**
 * Holds only static members; the private constructor prevents instances.
 */
public final class DatapackLootTableScanner {

    public static final String RECIPE_TYPE = "recipeitemsync:datapack_loot";
    /**
     * Both folder spellings are scanned in this order, and collectLootResources uses putIfAbsent,
     * so a table found under loot_table wins over the same id under loot_tables.
     */
    private static final List<String> LOOT_ROOTS = List.of("loot_table", "loot_tables");
    /**
     * Shared recursion cap for transitive reference resolution and for descending into nested
     * composite entries; a chain longer than eight levels is cut off silently.
     */
    private static final int MAX_REFERENCE_DEPTH = 8;

    private DatapackLootTableScanner() {
    }

    /**
     * Returns an empty list for a null server. Each table is parsed separately, and its stacks are
     * collected into a map keyed by table and stack so repeats collapse.
     */
    public static List<ScannedLootItem> collect(MinecraftServer server, List<String> diagnostics) {
        if (server == null) {
            return List.of();
        }
        HolderLookup.Provider lookupProvider = server.registryAccess();
        Map<String, ScannedLootItem> collected = new LinkedHashMap<>();
        for (Map.Entry<Identifier, LootResource> entry : collectLootResources(server.getResourceManager()).entrySet()) {
            Identifier lootTableId = entry.getKey();
            LootResource lootResource = entry.getValue();
            ParsedLootTable parsed = parseStaticItemTable(
                    server,
                    lookupProvider,
                    lootTableId,
                    lootResource.fileLocation(),
                    lootResource.resource(),
                    diagnostics
            );
            for (ItemStack stack : parsed.stacks()) {
                // The key joins the table id with the stack's string form. Equal-looking stacks
                // from one table collapse to the first one seen, while the same stack from two
                // tables stays as two results.
                String key = lootTableId + "|" + stack;
                collected.putIfAbsent(key, new ScannedLootItem(
                        lootTableId,
                        stack.copy(),
                        parsed.deterministicOutput()
                ));
            }
        }
        // Map.copyOf in collectLootResources does not keep insertion order, so results follow that
        // map's iteration order, not the order in which files were listed.
        return List.copyOf(collected.values());
    }

    /**
     * Returns an empty list for a null server; otherwise it loads every loot resource and
     * delegates to the map-based overload.
     */
    public static List<ScannedLootReference> collectReferences(MinecraftServer server, List<String> diagnostics) {
        if (server == null) {
            return List.of();
        }
        return collectReferences(collectLootResources(server.getResourceManager()), diagnostics);
    }

    /**
     * Works in two phases. It first parses the direct references in each file, then groups them by
     * source and walks them so each source also lists the tables it reaches indirectly.
     */
    static List<ScannedLootReference> collectReferences(Map<Identifier, LootResource> resources,
                                                       List<String> diagnostics) {
        List<ScannedLootReference> references = new ArrayList<>();
        for (Map.Entry<Identifier, LootResource> entry : resources.entrySet()) {
            references.addAll(parseLootReferences(
                    entry.getKey(),
                    entry.getValue().fileLocation(),
                    entry.getValue().resource(),
                    diagnostics
            ));
        }
        // parseLootReferences yields at most one reference per target for each source, so each
        // group lists the distinct direct targets of one table.
        Map<Identifier, List<ScannedLootReference>> bySource = new LinkedHashMap<>();
        for (ScannedLootReference reference : references) {
            bySource.computeIfAbsent(reference.sourceLootTableId(), ignored -> new ArrayList<>()).add(reference);
        }

        List<ScannedLootReference> resolved = new ArrayList<>();
        // Only tables with at least one direct reference become sources; each one gets a fresh
        // visited set and chance map.
        for (Identifier source : bySource.keySet()) {
            Map<Identifier, Double> chances = new LinkedHashMap<>();
            resolveReferences(source, source, bySource, new HashSet<>(), chances, 0);
            // Condition details come from the direct reference to that target, so a target reached
            // only transitively gets an empty string.
            chances.forEach((target, chance) -> resolved.add(new ScannedLootReference(
                    source,
                    target,
                    chance,
                    bySource.get(source).stream()
                            .filter(reference -> reference.targetLootTableId().equals(target))
                            .map(ScannedLootReference::conditionDetails)
                            .findFirst()
                            .orElse("")
            )));
        }
        return List.copyOf(resolved);
    }

    // Only direct references keep an exact chance; transitive or repeated ones become NaN (unknown).
    private static void resolveReferences(Identifier source, Identifier current,
                                          Map<Identifier, List<ScannedLootReference>> bySource,
                                          Set<Identifier> visited, Map<Identifier, Double> chances, int depth) {
        // The visited set is shared across one source's whole walk, so a table reached by two
        // paths is expanded only once. Its chance is still merged before the recursion reaches
        // this check.
        if (depth >= MAX_REFERENCE_DEPTH || !visited.add(current)) {
            return;
        }
        for (ScannedLootReference reference : bySource.getOrDefault(current, List.of())) {
            Identifier target = reference.targetLootTableId();
            // Skips cycles that lead back to the source, so a table never appears as its own
            // target.
            if (target.equals(source)) {
                continue;
            }
            // Example: A references B directly at 0.25 and B references C at 0.5; B keeps 0.25,
            // while C is recorded as NaN rather than 0.125.
            double targetChance = depth == 0 ? reference.chance() : Double.NaN;
            // Any second arrival at the same target, for instance A to B directly and also A to C
            // to B, turns its chance into NaN.
            chances.merge(target, targetChance, (first, second) -> Double.NaN);
            resolveReferences(source, target, bySource, visited, chances, depth + 1);
        }
    }

    /**
     * Reads one table file and returns one reference per distinct target. Chances from entries in
     * the same pool are summed, and chances from different pools are combined as independent
     * events.
     */
    private static List<ScannedLootReference> parseLootReferences(Identifier sourceLootTableId,
                                                                 Identifier fileLocation,
                                                                 Resource resource,
                                                                 List<String> diagnostics) {
        // The reader is closed by try-with-resources; malformed JSON and any other exception fall
        // into the catch block below.
        try (Reader reader = resource.openAsReader()) {
            JsonElement parsed = JsonParser.parseReader(reader);
            if (!parsed.isJsonObject()) {
                return List.of();
            }
            JsonElement poolsElement = parsed.getAsJsonObject().get("pools");
            if (poolsElement == null || !poolsElement.isJsonArray()) {
                return List.of();
            }

            Map<Identifier, Double> combinedChances = new LinkedHashMap<>();
            Map<Identifier, String> details = new LinkedHashMap<>();
            for (JsonElement poolElement : poolsElement.getAsJsonArray()) {
                if (!poolElement.isJsonObject()) {
                    continue;
                }
                JsonObject pool = poolElement.getAsJsonObject();
                JsonElement entriesElement = pool.get("entries");
                if (entriesElement == null || !entriesElement.isJsonArray() || entriesElement.getAsJsonArray().isEmpty()) {
                    continue;
                }
                // The pool factor is exact only for one roll and no bonus rolls, because extra
                // rolls could pick an entry more than once. Example: one roll with a random_chance
                // 0.5 pool condition gives 0.5.
                double poolFactor = isSingleRoll(pool) && isZeroBonusRolls(pool)
                        ? conditionChance(pool.get("conditions"))
                        : Double.NaN;
                // NaN here means the draw odds inside this pool cannot be computed, which later
                // makes every entry chance in the pool NaN.
                double totalWeight = totalEntryWeight(entriesElement);
                Map<Identifier, Double> poolChances = new LinkedHashMap<>();
                for (JsonElement entryElement : entriesElement.getAsJsonArray()) {
                    if (!entryElement.isJsonObject()) {
                        continue;
                    }
                    JsonObject entry = entryElement.getAsJsonObject();
                    // Entries that are not direct loot_table references, such as composites, are
                    // searched for nested references, and those are always recorded with an
                    // unknown chance.
                    if (!"minecraft:loot_table".equals(getString(entry, "type"))) {
                        collectNestedReferences(entry, sourceLootTableId, poolChances, 0);
                        continue;
                    }
                    // The target id is read from "value" first and from "name" only when "value"
                    // is absent or not a primitive.
                    String rawTarget = getString(entry, "value");
                    if (rawTarget == null) {
                        rawTarget = getString(entry, "name");
                    }
                    Identifier targetLootTableId = rawTarget == null ? null : Identifier.tryParse(rawTarget);
                    // Unparsable ids and references back to the table itself are dropped.
                    if (targetLootTableId == null || targetLootTableId.equals(sourceLootTableId)) {
                        continue;
                    }
                    double entryWeight = entryWeight(entry);
                    // Example: pool factor 1, entry weight 3 out of a total of 4, and an entry
                    // random_chance of 0.5 give 1 × 0.75 × 0.5 = 0.375. A NaN in any factor makes
                    // the product NaN.
                    double entryChance = multiplyChances(
                            poolFactor,
                            Double.isNaN(totalWeight) || Double.isNaN(entryWeight) ? Double.NaN : entryWeight / totalWeight,
                            conditionChance(entry.get("conditions"))
                    );
                    // Loot functions on the table, the pool or the entry make this entry's chance
                    // unknown, whatever the weights say.
                    if (hasNonEmptyArray(pool, "functions")
                            || hasNonEmptyArray(entry, "functions")
                            || hasNonEmptyArray(parsed.getAsJsonObject(), "functions")) {
                        entryChance = Double.NaN;
                    }
                    // Within one roll, entries of a pool are alternatives, so chances for the same
                    // target add up with a cap of 1: entries at 0.3 and 0.4 give 0.7.
                    poolChances.merge(targetLootTableId, entryChance, DatapackLootTableScanner::sumChances);
                    // Conditions are gathered from the table, the pool and the entry, in that
                    // order, into one JSON array for display.
                    JsonArray conditions = new JsonArray();
                    for (JsonObject context : List.of(parsed.getAsJsonObject(), pool, entry)) {
                        JsonElement contextConditions = context.get("conditions");
                        if (contextConditions != null && contextConditions.isJsonArray()) {
                            conditions.addAll(contextConditions.getAsJsonArray());
                        }
                    }
                    String conditionJson = conditions.toString();
                    // Details longer than 8192 characters are stored as an empty string, and a
                    // target referenced by more than one entry also ends up with an empty string
                    // because the merge discards both values.
                    details.merge(targetLootTableId, conditionJson.length() <= 8192 ? conditionJson : "",
                            (first, second) -> "");
                }
                // Separate pools roll independently, so chances combine as 1 − (1 − a)(1 − b): two
                // pools at 0.5 each give 0.75. A NaN from either pool stays NaN.
                poolChances.forEach((target, chance) -> combinedChances.merge(
                        target, chance, DatapackLootTableScanner::combineIndependentChances));
            }
            // Results follow the first-seen order of targets in combinedChances.
            return combinedChances.entrySet().stream()
                    .map(entry -> new ScannedLootReference(
                            sourceLootTableId, entry.getKey(), entry.getValue(), details.getOrDefault(entry.getKey(), "")
                    ))
                    .toList();
        } catch (Exception exception) {
            // Only the exception class name goes into diagnostics; the full exception appears only
            // at debug log level.
            diagnostics.add("loot reference scan failed for " + sourceLootTableId + ": " + exception.getClass().getSimpleName());
            RecipeItemSync.LOGGER.debug(
                    "Unable to parse datapack loot references {} from {}",
                    sourceLootTableId,
                    fileLocation,
                    exception
            );
            return List.of();
        }
    }

    /**
     * Searches composite entries recursively and records every reachable loot_table reference as
     * NaN. Using put replaces an exact chance already stored in the pool map for that target.
     */
    private static void collectNestedReferences(JsonObject entry, Identifier source,
                                               Map<Identifier, Double> chances, int depth) {
        if (depth >= MAX_REFERENCE_DEPTH) {
            return;
        }
        String type = getString(entry, "type");
        if ("minecraft:loot_table".equals(type)) {
            String target = getString(entry, "value");
            if (target == null) {
                target = getString(entry, "name");
            }
            Identifier id = target == null ? null : Identifier.tryParse(target);
            if (id != null && !id.equals(source)) {
                chances.put(id, Double.NaN);
            }
            return;
        }
        // Any other entry type has no children to search, so the walk ends there.
        if (!"minecraft:alternatives".equals(type)
                && !"minecraft:group".equals(type)
                && !"minecraft:sequence".equals(type)) {
            return;
        }
        JsonElement children = entry.get("children");
        if (children == null || !children.isJsonArray()) {
            return;
        }
        for (JsonElement child : children.getAsJsonArray()) {
            if (!child.isJsonObject()) {
                continue;
            }
            JsonObject childEntry = child.getAsJsonObject();
            // The child is visited before the stop check below, so an unconditional child that
            // ends an alternatives list is still recorded.
            collectNestedReferences(childEntry, source, chances, depth + 1);
            String childType = getString(childEntry, "type");
            // An unconditional child of an alternatives entry always matches, so later children are unreachable.
            if ("minecraft:alternatives".equals(type)
                    && !hasNonEmptyArray(childEntry, "conditions")
                    && ("minecraft:item".equals(childType)
                    || "minecraft:loot_table".equals(childType)
                    || "minecraft:empty".equals(childType))) {
                break;
            }
        }
    }

    /**
     * Collects the stacks of plain item entries and decides whether the table is deterministic.
     * The flag starts true unless table-level functions exist and is cleared by any sign of
     * variability: a non-object pool, multiple rolls, pool conditions, an empty pool, several
     * entries, an unusable entry or a random function.
     */
    private static ParsedLootTable parseStaticItemTable(MinecraftServer server,
                                                        HolderLookup.Provider lookupProvider,
                                                        Identifier lootTableId,
                                                        Identifier fileLocation,
                                                        Resource resource,
                                                        List<String> diagnostics) {
        try (Reader reader = resource.openAsReader()) {
            JsonElement parsed = JsonParser.parseReader(reader);
            if (!parsed.isJsonObject()) {
                return ParsedLootTable.EMPTY;
            }

            JsonObject table = parsed.getAsJsonObject();
            JsonElement poolsElement = table.get("pools");
            if (poolsElement == null || !poolsElement.isJsonArray()) {
                return ParsedLootTable.EMPTY;
            }

            boolean deterministic = !hasNonEmptyArray(table, "functions");
            List<ItemStack> stacks = new ArrayList<>();
            for (JsonElement poolElement : poolsElement.getAsJsonArray()) {
                if (!poolElement.isJsonObject()) {
                    deterministic = false;
                    continue;
                }
                JsonObject pool = poolElement.getAsJsonObject();
                if (!isSingleRoll(pool) || hasNonEmptyArray(pool, "conditions")) {
                    deterministic = false;
                }
                JsonElement entriesElement = pool.get("entries");
                if (entriesElement == null || !entriesElement.isJsonArray() || entriesElement.getAsJsonArray().isEmpty()) {
                    deterministic = false;
                    continue;
                }
                if (entriesElement.getAsJsonArray().size() != 1) {
                    deterministic = false;
                }
                for (JsonElement entryElement : entriesElement.getAsJsonArray()) {
                    ParsedItem parsedItem = parseStaticItemEntry(lookupProvider, entryElement);
                    // An entry that does not parse as a plain item clears the flag, but the table
                    // can still contribute stacks from its other entries.
                    if (!parsedItem.stack().isEmpty()) {
                        stacks.add(parsedItem.stack());
                        deterministic &= parsedItem.deterministic();
                        continue;
                    }
                    deterministic = false;
                }
            }
            // A table with no parsable item entries yields nothing, even if it references other
            // tables.
            if (stacks.isEmpty()) {
                return ParsedLootTable.EMPTY;
            }
            // The stacks from one real roll replace the parsed ones, so any function the static
            // parser ignored is reflected. If the roll yields nothing, the parsed stacks are kept,
            // the flag is cleared and a diagnostic is added.
            if (deterministic) {
                List<ItemStack> materialized = materializeDeterministicOutput(server, lootTableId);
                if (materialized.isEmpty()) {
                    diagnostics.add("loot output resolution failed for " + lootTableId
                            + ": vanilla materialization returned no item");
                    deterministic = false;
                } else {
                    stacks = materialized;
                }
            }
            return new ParsedLootTable(List.copyOf(stacks), deterministic);
        } catch (Exception exception) {
            diagnostics.add("loot item scan failed for " + lootTableId + ": " + exception.getClass().getSimpleName());
            RecipeItemSync.LOGGER.debug("Unable to parse datapack loot table {} from {}", lootTableId, fileLocation, exception);
            return ParsedLootTable.EMPTY;
        }
    }

    /**
     * Rolls the server's loaded table with the same id once in the overworld, using the COMMAND
     * context with the origin at zero. Empty stacks are skipped and the others are copied.
     */
    private static List<ItemStack> materializeDeterministicOutput(MinecraftServer server, Identifier lootTableId) {
        LootTable lootTable = server.reloadableRegistries().getLootTable(
                ResourceKey.create(Registries.LOOT_TABLE, lootTableId)
        );
        LootParams params = new LootParams.Builder(server.overworld())
                .withParameter(LootContextParams.ORIGIN, Vec3.ZERO)
                .create(LootContextParamSets.COMMAND);
        List<ItemStack> stacks = new ArrayList<>();
        lootTable.getRandomItemsRaw(params, stack -> {
            if (!stack.isEmpty()) {
                stacks.add(stack.copy());
            }
        });
        return List.copyOf(stacks);
    }

    /**
     * Accepts only unconditioned minecraft:item entries. set_components feeds both component sets,
     * set_lore feeds only the enriched set, set_count fixes the count, listed random functions
     * clear the deterministic flag, and any other function is ignored without clearing it.
     */
    private static ParsedItem parseStaticItemEntry(HolderLookup.Provider lookupProvider, JsonElement entryElement) {
        if (!entryElement.isJsonObject()) {
            return ParsedItem.EMPTY;
        }
        JsonObject entry = entryElement.getAsJsonObject();
        if (!"minecraft:item".equals(getString(entry, "type")) || hasNonEmptyArray(entry, "conditions")) {
            return ParsedItem.EMPTY;
        }

        String itemName = getString(entry, "name");
        if (itemName == null) {
            return ParsedItem.EMPTY;
        }

        JsonObject baseComponents = new JsonObject();
        JsonObject enrichedComponents = new JsonObject();
        int count = 1;
        boolean deterministic = true;
        JsonElement functionsElement = entry.get("functions");
        if (functionsElement != null && functionsElement.isJsonArray()) {
            for (JsonElement functionElement : functionsElement.getAsJsonArray()) {
                if (!functionElement.isJsonObject()) {
                    return ParsedItem.EMPTY;
                }
                JsonObject function = functionElement.getAsJsonObject();
                // A function that has its own conditions rejects the whole entry, since its effect
                // would not be fixed.
                if (hasNonEmptyArray(function, "conditions")) {
                    return ParsedItem.EMPTY;
                }
                String functionId = getString(function, "function");
                if ("minecraft:set_components".equals(functionId)) {
                    JsonElement componentElement = function.get("components");
                    if (componentElement == null || !componentElement.isJsonObject()) {
                        return ParsedItem.EMPTY;
                    }
                    for (Map.Entry<String, JsonElement> component : componentElement.getAsJsonObject().entrySet()) {
                        // Normalizing keys makes "lore" and "minecraft:lore" the same entry, so a
                        // later set_components overwrites an earlier one for that component.
                        String key = normalizeComponentKey(component.getKey());
                        JsonElement value = component.getValue().deepCopy();
                        baseComponents.add(key, value);
                        enrichedComponents.add(key, value.deepCopy());
                    }
                } else if ("minecraft:set_lore".equals(functionId)) {
                    JsonElement lore = function.get("lore");
                    String mode = getString(function, "mode");
                    // Only an absent mode or replace_all is accepted, because other modes would
                    // merge with lore that is not known here.
                    if (lore == null || !lore.isJsonArray() || (mode != null && !"replace_all".equals(mode))) {
                        return ParsedItem.EMPTY;
                    }
                    // This writes to the enriched set only; if a set_components later sets lore,
                    // the later function wins in the enriched set.
                    enrichedComponents.add("minecraft:lore", lore.deepCopy());
                } else if ("minecraft:set_count".equals(functionId)) {
                    JsonElement countElement = function.get("count");
                    if (countElement != null
                            && countElement.isJsonPrimitive()
                            && countElement.getAsJsonPrimitive().isNumber()) {
                        // Zero or negative counts become 1. A count given as a number provider
                        // object, such as a range, makes the entry nondeterministic, and the count
                        // stays at its previous value.
                        count = Math.max(1, countElement.getAsInt());
                    } else {
                        deterministic = false;
                    }
                } else if (isKnownNonDeterministicFunction(functionId)) {
                    // The listed random functions keep the entry but clear its deterministic flag.
                    deterministic = false;
                }
            }
        }

        // Prefer the stack with lore applied; fall back to the plain components if that fails to parse.
        ItemStack enriched = parseStack(lookupProvider, itemName, count, enrichedComponents);
        if (!enriched.isEmpty()) {
            return new ParsedItem(enriched, deterministic);
        }
        ItemStack base = parseStack(lookupProvider, itemName, count, baseComponents);
        return base.isEmpty() ? ParsedItem.EMPTY : new ParsedItem(base, deterministic);
    }

    /**
     * Builds a JSON object with "id", "count" and optional "components" and decodes it with
     * registry-aware ops. Any decode error gives ItemStack.EMPTY instead of an exception.
     */
    private static ItemStack parseStack(HolderLookup.Provider lookupProvider, String itemName, int count,
                                        JsonObject components) {
        JsonObject stackJson = new JsonObject();
        stackJson.addProperty("id", itemName);
        stackJson.addProperty("count", Math.max(1, count));
        if (components.size() > 0) {
            stackJson.add("components", components.deepCopy());
        }
        return ItemStack.OPTIONAL_CODEC
                .parse(lookupProvider.createSerializationContext(JsonOps.INSTANCE), stackJson)
                .result()
                .orElse(ItemStack.EMPTY);
    }

    /**
     * A null id is mapped to "" first, because a string switch on null throws
     * NullPointerException.
     */
    private static boolean isKnownNonDeterministicFunction(String functionId) {
        return switch (functionId == null ? "" : functionId) {
            case "minecraft:enchant_randomly",
                    "minecraft:enchant_with_levels",
                    "minecraft:enchanted_count_increase",
                    "minecraft:apply_bonus",
                    "minecraft:looting_enchant" -> true;
            default -> false;
        };
    }

    /**
     * A missing rolls field counts as one roll; a number provider object counts as not single.
     */
    private static boolean isSingleRoll(JsonObject pool) {
        JsonElement rolls = pool.get("rolls");
        if (rolls == null) {
            return true;
        }
        return rolls.isJsonPrimitive()
                && rolls.getAsJsonPrimitive().isNumber()
                && rolls.getAsInt() == 1;
    }

    /**
     * True only when bonus_rolls is absent or exactly zero.
     */
    private static boolean isZeroBonusRolls(JsonObject pool) {
        JsonElement bonusRolls = pool.get("bonus_rolls");
        return bonusRolls == null
                || (bonusRolls.isJsonPrimitive()
                && bonusRolls.getAsJsonPrimitive().isNumber()
                && bonusRolls.getAsDouble() == 0.0D);
    }

    /**
     * Sums entry weights for a pool. It returns NaN when any entry is not an object, is a
     * composite, has a weight that cannot be read, or carries conditions in a pool of several
     * entries, and also when the total is zero.
     */
    private static double totalEntryWeight(JsonElement entriesElement) {
        double total = 0.0D;
        for (JsonElement entryElement : entriesElement.getAsJsonArray()) {
            if (!entryElement.isJsonObject()) {
                return Double.NaN;
            }
            String type = getString(entryElement.getAsJsonObject(), "type");
            if ("minecraft:alternatives".equals(type)
                    || "minecraft:group".equals(type)
                    || "minecraft:sequence".equals(type)) {
                return Double.NaN;
            }
            // When several entries compete, a conditioned entry that fails drops out of the draw
            // and changes the denominator, so fixed weight ratios would be wrong; a lone entry's
            // conditions are handled by conditionChance instead.
            if (entriesElement.getAsJsonArray().size() > 1
                    && hasNonEmptyArray(entryElement.getAsJsonObject(), "conditions")) {
                return Double.NaN;
            }
            double weight = entryWeight(entryElement.getAsJsonObject());
            if (Double.isNaN(weight)) {
                return Double.NaN;
            }
            total += weight;
        }
        return total > 0.0D ? total : Double.NaN;
    }

    /**
     * Any present quality other than zero makes the weight depend on luck and returns NaN. A
     * missing weight counts as 1, and non-positive or non-numeric weights give NaN.
     */
    private static double entryWeight(JsonObject entry) {
        JsonElement quality = entry.get("quality");
        if (quality != null
                && (!quality.isJsonPrimitive()
                || !quality.getAsJsonPrimitive().isNumber()
                || quality.getAsDouble() != 0.0D)) {
            return Double.NaN;
        }
        JsonElement weight = entry.get("weight");
        if (weight == null) {
            return 1.0D;
        }
        if (weight.isJsonPrimitive() && weight.getAsJsonPrimitive().isNumber()) {
            double value = weight.getAsDouble();
            return value > 0.0D ? value : Double.NaN;
        }
        return Double.NaN;
    }

    // Only random_chance conditions give a computable chance; anything else yields NaN.
    private static double conditionChance(JsonElement conditionsElement) {
        if (conditionsElement == null) {
            return 1.0D;
        }
        if (!conditionsElement.isJsonArray()) {
            return Double.NaN;
        }
        // Every condition must pass, so the factors multiply: 0.5 and 0.2 give 0.1. An empty array
        // gives 1, and a chance outside 0 to 1 gives NaN.
        double chance = 1.0D;
        for (JsonElement conditionElement : conditionsElement.getAsJsonArray()) {
            if (!conditionElement.isJsonObject()) {
                return Double.NaN;
            }
            JsonObject condition = conditionElement.getAsJsonObject();
            if (!"minecraft:random_chance".equals(getString(condition, "condition"))) {
                return Double.NaN;
            }
            JsonElement chanceElement = condition.get("chance");
            if (chanceElement == null || !chanceElement.isJsonPrimitive() || !chanceElement.getAsJsonPrimitive().isNumber()) {
                return Double.NaN;
            }
            double factor = chanceElement.getAsDouble();
            if (factor < 0.0D || factor > 1.0D) {
                return Double.NaN;
            }
            chance *= factor;
        }
        return chance;
    }

    /**
     * Returns the product of its arguments, or NaN as soon as any argument is NaN.
     */
    private static double multiplyChances(double... chances) {
        double result = 1.0D;
        for (double chance : chances) {
            if (Double.isNaN(chance)) {
                return Double.NaN;
            }
            result *= chance;
        }
        return result;
    }

    /**
     * Adds chances for exclusive outcomes, capped at 1: 0.7 and 0.6 give 1.
     */
    private static double sumChances(double first, double second) {
        return Double.isNaN(first) || Double.isNaN(second) ? Double.NaN : Math.min(1.0D, first + second);
    }

    /**
     * Gives the chance that at least one of two independent events happens: 0.2 and 0.5 give 0.6.
     */
    private static double combineIndependentChances(double first, double second) {
        return Double.isNaN(first) || Double.isNaN(second) ? Double.NaN : 1.0D - (1.0D - first) * (1.0D - second);
    }

    private static boolean hasNonEmptyArray(JsonObject json, String key) {
        JsonElement element = json.get(key);
        return element != null && element.isJsonArray() && !element.getAsJsonArray().isEmpty();
    }

    /**
     * Adds the minecraft namespace to bare keys and keeps the "!" removal prefix: "!custom_name"
     * becomes "!minecraft:custom_name", while "mymod:x" and null or blank keys are returned
     * unchanged.
     */
    private static String normalizeComponentKey(String key) {
        if (key == null || key.isBlank()) {
            return key;
        }
        boolean removal = key.startsWith("!");
        String raw = removal ? key.substring(1) : key;
        if (!raw.contains(":")) {
            raw = "minecraft:" + raw;
        }
        return removal ? "!" + raw : raw;
    }

    /**
     * Any primitive is returned as text, numbers and booleans included; missing keys, objects,
     * arrays and JSON null give null.
     */
    private static String getString(JsonObject json, String key) {
        JsonElement element = json.get(key);
        if (element == null || !element.isJsonPrimitive()) {
            return null;
        }
        return element.getAsString();
    }

    /**
     * Example: with root "loot_table", the file mymod:loot_table/chests/a.json maps to
     * mymod:chests/a. The trailing slash in the prefix keeps loot_tables/... from matching the
     * loot_table root.
     */
    private static Identifier toLootTableId(String root, Identifier fileLocation) {
        String path = fileLocation.getPath();
        String prefix = root + "/";
        if (!path.startsWith(prefix) || !path.endsWith(".json")) {
            return null;
        }
        String trimmedPath = path.substring(prefix.length(), path.length() - ".json".length());
        return Identifier.fromNamespaceAndPath(fileLocation.getNamespace(), trimmedPath);
    }

    private static Map<Identifier, LootResource> collectLootResources(ResourceManager resourceManager) {
        Map<Identifier, LootResource> collected = new LinkedHashMap<>();
        for (String root : LOOT_ROOTS) {
            resourceManager.listResources(root, location -> location.getPath().endsWith(".json"))
                    .forEach((fileLocation, resource) -> {
                        Identifier lootTableId = toLootTableId(root, fileLocation);
                        if (lootTableId != null) {
                            // putIfAbsent lets the first root in LOOT_ROOTS win when both folders
                            // define the same table id.
                            collected.putIfAbsent(lootTableId, new LootResource(fileLocation, resource));
                        }
                    });
        }
        return Map.copyOf(collected);
    }

    /**
     * Pairs a table file's location with its resource handle; package-private so the map-based
     * collectReferences overload can be supplied directly.
     */
    record LootResource(Identifier fileLocation, Resource resource) {
    }

    /**
     * The constructor copies the stack, and EMPTY is marked non-deterministic so callers that skip
     * empty stacks never see a deterministic empty result.
     */
    private record ParsedItem(ItemStack stack, boolean deterministic) {
        private static final ParsedItem EMPTY = new ParsedItem(ItemStack.EMPTY, false);

        private ParsedItem {
            stack = stack.copy();
        }
    }

    /**
     * The constructor copies each stack into an unmodifiable list; EMPTY has no stacks and is not
     * deterministic.
     */
    private record ParsedLootTable(List<ItemStack> stacks, boolean deterministicOutput) {
        private static final ParsedLootTable EMPTY = new ParsedLootTable(List.of(), false);

        private ParsedLootTable {
            stacks = stacks.stream().map(ItemStack::copy).toList();
        }
    }

    /**
     * Public result for one distinct stack per table; the constructor stores a copy of the given
     * stack.
     */
    public record ScannedLootItem(Identifier lootTableId, ItemStack stack, boolean deterministicOutput) {
        public ScannedLootItem {
            stack = stack.copy();
        }
    }

    /**
     * A chance of NaN means unknown; conditionDetails holds the gathered conditions as JSON array
     * text, or an empty string.
     */
    public record ScannedLootReference(Identifier sourceLootTableId, Identifier targetLootTableId,
                                       double chance, String conditionDetails) {
        /**
         * Builds a reference with empty condition details.
         */
        public ScannedLootReference(Identifier sourceLootTableId, Identifier targetLootTableId, double chance) {
            this(sourceLootTableId, targetLootTableId, chance, "");
        }

        /**
         * True when the chance is a number rather than NaN.
         */
        public boolean hasExactChance() {
            return !Double.isNaN(chance);
        }
    }
}
