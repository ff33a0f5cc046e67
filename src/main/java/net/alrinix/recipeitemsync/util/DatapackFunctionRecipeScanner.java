/*
 * Scans datapack .mcfunction files for commands that run another function only when item entities
 * are nearby, and turns each one into a single-output virtual recipe. collect splits every
 * function into logical commands, and parseRecipe looks for a "run function" target. parseInputs
 * turns the item-entity selectors into stacks and counts. resolveOutputs walks the target function
 * and its nested calls, looking for loot commands whose results appear in the supplied loot map.
 * Recipes are keyed by target function id, conflicting mappings for one id are dropped, and every
 * rejection or failure is appended to the shared diagnostics list.
 */
package net.alrinix.recipeitemsync.util;

import java.io.BufferedReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.alrinix.recipeitemsync.RecipeItemSync;
import net.alrinix.recipeitemsync.sync.VirtualRecipeDefinition;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;

/**
 * Builds virtual recipe entries from datapack functions that run another function when item
 * entities are present. The scanner is static: it understands only literal item selectors,
 * literal loot-table outputs whose results were captured from the loot system, and lightweight
 * macro arguments needed to select among nested output functions. It never invokes the function.
 */
public final class DatapackFunctionRecipeScanner {
    /**
     * Type string given to every produced definition; sameRecipeMapping also compares it when
     * deduplicating.
     */
    public static final String RECIPE_TYPE = "recipeitemsync:function_crafting";

    /**
     * Both directory names are scanned in this order, so if both hold the same function id, the
     * "function" copy wins through putIfAbsent.
     */
    private static final List<String> FUNCTION_ROOTS = List.of("function", "functions");
    /**
     * Nesting limit for resolveOutputs: the target is depth 0, so at most nine levels (0 through
     * 8) are read before a branch yields nothing.
     */
    private static final int MAX_FUNCTION_DEPTH = 8;
    /**
     * A command with more resolved item selectors than this is reported and skipped rather than
     * displayed.
     */
    private static final int MAX_DISPLAY_INPUTS = 12;

    /**
     * Only the first match in a command is used; group 2 captures an optional brace block,
     * stopping at the first closing brace, as macro arguments.
     */
    private static final Pattern TARGET_FUNCTION = Pattern.compile(
            "\\brun\\s+function\\s+([a-z0-9_.-]+:[a-z0-9_./-]+)(?:\\s+(\\{[^}]*}))?",
            Pattern.CASE_INSENSITIVE);
    /**
     * Lacks the "run" prefix so it also finds plain and "run function" calls inside nested
     * functions.
     */
    private static final Pattern FUNCTION_CALL = Pattern.compile(
            "\\bfunction\\s+([a-z0-9_.-]+:[a-z0-9_./-]+)(?:\\s+(\\{[^}]*}))?", Pattern.CASE_INSENSITIVE);
    /**
     * A key followed by a double-quoted, single-quoted or bare value; parseMacroArguments takes
     * whichever of groups 2 to 4 matched.
     */
    private static final Pattern MACRO_ARGUMENT = Pattern.compile(
            "([a-z0-9_.-]+)\\s*:\\s*(?:\"([^\"]*)\"|'([^']*)'|([a-z0-9_.:/-]+))", Pattern.CASE_INSENSITIVE);
    private static final Pattern ITEM_ENTITY_CONDITION = Pattern.compile(
            "\\bif\\s+entity\\s+@e\\[([^\\]]+)]", Pattern.CASE_INSENSITIVE);
    /**
     * Matches type=item or type=minecraft:item as a whole selector argument, so type=!item does
     * not count.
     */
    private static final Pattern TYPE_ITEM = Pattern.compile(
            "(?:^|,)\\s*type\\s*=\\s*(?:minecraft:)?item(?:\\s*,|$)", Pattern.CASE_INSENSITIVE);
    /**
     * The first character class excludes '!', so negated tags such as tag=!used are never treated
     * as inputs.
     */
    private static final Pattern POSITIVE_TAG = Pattern.compile(
            "(?:^|,)\\s*tag\\s*=\\s*([^!,\\s][^,]*)", Pattern.CASE_INSENSITIVE);
    /**
     * Finds a quoted namespaced id inside selector NBT, such as id:"minecraft:diamond".
     */
    private static final Pattern ITEM_ID_IN_NBT = Pattern.compile(
            "\\bid\\s*:\\s*[\\\"']([a-z0-9_.-]+:[a-z0-9_./-]+)[\\\"']", Pattern.CASE_INSENSITIVE);
    private static final Pattern SCORES = Pattern.compile(
            "\\bscores\\s*=\\s*\\{([^}]*)}", Pattern.CASE_INSENSITIVE);
    /**
     * Reads objective names with the digits directly after '='; parseCount keeps only positive
     * values.
     */
    private static final Pattern EXACT_SCORE = Pattern.compile(
            "([a-z0-9_.:-]+)\\s*=\\s*(\\d+)", Pattern.CASE_INSENSITIVE);
    /**
     * Lazy matching finds the first "loot" keyword, then the next "loot" followed by an id, as in
     * "loot spawn ~ ~ ~ loot ns:table".
     */
    private static final Pattern LOOT_OUTPUT = Pattern.compile(
            "\\bloot\\b.*?\\bloot\\s+([a-z0-9_.-]+:[a-z0-9_./-]+)",
            Pattern.CASE_INSENSITIVE);

    private DatapackFunctionRecipeScanner() {
    }

    /**
     * Returns nothing without a server or captured loot results, since no output could then
     * resolve.
     */
    public static List<VirtualRecipeDefinition> collect(MinecraftServer server,
            Map<Identifier, List<ItemStack>> deterministicLootStacks,
            Map<String, ItemStack> itemAliases, List<String> diagnostics) {
        if (server == null || deterministicLootStacks.isEmpty()) return List.of();
        Map<Identifier, Resource> functions = collectFunctions(server.getResourceManager());
        return collect(functions, deterministicLootStacks, itemAliases, diagnostics);
    }

    /**
     * Takes the function map directly so it works without a running server. Once an id is marked
     * ambiguous it stays excluded, even if later commands repeat one of the conflicting mappings.
     */
    static List<VirtualRecipeDefinition> collect(Map<Identifier, Resource> functions,
            Map<Identifier, List<ItemStack>> deterministicLootStacks,
            Map<String, ItemStack> itemAliases, List<String> diagnostics) {
        Map<Identifier, VirtualRecipeDefinition> recipes = new LinkedHashMap<>();
        Set<Identifier> ambiguousRecipeIds = new HashSet<>();

        for (var entry : functions.entrySet()) {
            Identifier sourceFunctionId = entry.getKey();
            try {
                for (String command : readLogicalCommands(entry.getValue())) {
                    VirtualRecipeDefinition recipe = parseRecipe(sourceFunctionId, command, functions,
                            deterministicLootStacks, itemAliases, diagnostics);
                    if (recipe == null) continue;
                    Identifier recipeId = recipe.recipeId();
                    if (ambiguousRecipeIds.contains(recipeId)) continue;
                    VirtualRecipeDefinition previous = recipes.putIfAbsent(recipeId, recipe);
                    // An identical duplicate, such as two source commands running the same target
                    // with the same items, keeps the first definition silently.
                    if (previous != null && !sameRecipeMapping(previous, recipe)) {
                        recipes.remove(recipeId);
                        ambiguousRecipeIds.add(recipeId);
                        diagnostics.add("function recipe " + recipeId
                                + " skipped: multiple incompatible input/output mappings");
                    }
                }
            } catch (Exception exception) {
                // A failing file does not stop the scan; recipes already taken from its earlier
                // commands are kept.
                diagnostics.add("function recipe scan failed for " + sourceFunctionId + ": "
                        + exception.getClass().getSimpleName());
                RecipeItemSync.LOGGER.debug("Unable to scan function recipe source {}", sourceFunctionId, exception);
            }
        }
        // Insertion order follows the iteration order of the function map.
        return List.copyOf(recipes.values());
    }

    /**
     * Returns null without a diagnostic when the command has no known run-function target or no
     * usable item selector. The recipe id is the target function id, so every command running one
     * function maps to one recipe.
     */
    private static VirtualRecipeDefinition parseRecipe(Identifier sourceFunctionId, String command,
            Map<Identifier, Resource> functions, Map<Identifier, List<ItemStack>> deterministicLootStacks,
            Map<String, ItemStack> itemAliases, List<String> diagnostics) {
        Matcher targetMatcher = TARGET_FUNCTION.matcher(command);
        if (!targetMatcher.find()) return null;
        Identifier targetFunctionId = Identifier.tryParse(targetMatcher.group(1));
        if (targetFunctionId == null || !functions.containsKey(targetFunctionId)) return null;

        InputParseResult parsedInputs = parseInputs(command, itemAliases);
        // If selectors were seen but none resolved, the command is dropped here silently; the
        // unresolved diagnostic below fires only when some inputs resolved and others did not.
        if (!parsedInputs.sawItemSelector() || parsedInputs.inputs().isEmpty()) return null;
        if (!parsedInputs.unresolvedSelectors().isEmpty()) {
            diagnostics.add("function recipe " + targetFunctionId + " skipped: unresolved item selector(s) "
                    + String.join(", ", parsedInputs.unresolvedSelectors()));
            return null;
        }
        if (parsedInputs.inputs().size() > MAX_DISPLAY_INPUTS) {
            diagnostics.add("function recipe " + targetFunctionId + " skipped: "
                    + parsedInputs.inputs().size() + " inputs exceed the safe display limit of "
                    + MAX_DISPLAY_INPUTS);
            return null;
        }

        // Each recipe gets a fresh visiting set, seeded only with the target call's own macro
        // arguments.
        List<ItemStack> outputs = resolveOutputs(targetFunctionId, functions, deterministicLootStacks,
                parseMacroArguments(targetMatcher.group(2)), new HashSet<>(), 0);
        if (outputs.isEmpty()) return null;
        // Outputs were already merged by ItemStack.matches, so this rejects only distinct stacks,
        // e.g. two different loot results.
        if (outputs.size() != 1) {
            diagnostics.add("function recipe " + targetFunctionId + " skipped: " + outputs.size()
                    + " simultaneous outputs cannot be displayed safely");
            return null;
        }

        List<Ingredient> ingredients = new ArrayList<>(parsedInputs.inputs().size());
        List<ItemStack> displayInputs = new ArrayList<>(parsedInputs.inputs().size());
        for (RequiredInput required : parsedInputs.inputs()) {
            // The display stack carries the parsed count, but the ingredient is built from the
            // item alone, so components and count do not affect matching.
            ItemStack display = required.stack().copy();
            display.setCount(required.count());
            displayInputs.add(display);
            ingredients.add(Ingredient.of(display.getItem()));
        }
        // Function recipes are shapeless with no grid, hence width and height 0.
        return new VirtualRecipeDefinition(targetFunctionId, RECIPE_TYPE, List.copyOf(ingredients),
                List.copyOf(displayInputs), copyStacks(outputs), true, 0, 0,
                "mcfunction_static:" + sourceFunctionId, "resolved_static_loot_output");
    }

    /**
     * Each item selector becomes its own input; two selectors for the same item give two inputs,
     * not one with a summed count. Selectors without type=item are ignored entirely.
     */
    private static InputParseResult parseInputs(String command, Map<String, ItemStack> itemAliases) {
        List<RequiredInput> inputs = new ArrayList<>();
        List<String> unresolved = new ArrayList<>();
        boolean sawItemSelector = false;
        Matcher selectorMatcher = ITEM_ENTITY_CONDITION.matcher(command);
        while (selectorMatcher.find()) {
            String selector = selectorMatcher.group(1);
            if (!TYPE_ITEM.matcher(selector).find()) continue;
            sawItemSelector = true;
            ItemStack stack = resolveSelectorItem(selector, itemAliases);
            if (stack.isEmpty()) {
                unresolved.add(shorten(selector));
                continue;
            }
            inputs.add(new RequiredInput(stack, parseCount(selector)));
        }
        return new InputParseResult(List.copyOf(inputs), List.copyOf(unresolved), sawItemSelector);
    }

    /**
     * NBT id takes priority; otherwise each positive tag is tried in order and the first that
     * resolves wins.
     */
    private static ItemStack resolveSelectorItem(String selector, Map<String, ItemStack> itemAliases) {
        Matcher nbtMatcher = ITEM_ID_IN_NBT.matcher(selector);
        if (nbtMatcher.find()) {
            ItemStack stack = resolveItemId(nbtMatcher.group(1), itemAliases);
            if (!stack.isEmpty()) return stack;
        }

        Matcher tagMatcher = POSITIVE_TAG.matcher(selector);
        while (tagMatcher.find()) {
            String tag = unquote(tagMatcher.group(1).trim());
            ItemStack stack = resolveTag(tag, itemAliases);
            if (!stack.isEmpty()) return stack;
        }
        return ItemStack.EMPTY;
    }

    /**
     * Alias keys are compared in three forms. For example, "mod:gems/ruby" gives dotted
     * "mod.gems/ruby" and fully dotted "mod.gems.ruby", so tag "pack.mod.gems.ruby" matches by
     * suffix. The first matching alias in map order wins.
     */
    private static ItemStack resolveTag(String tag, Map<String, ItemStack> itemAliases) {
        if (tag == null || tag.isBlank()) return ItemStack.EMPTY;
        for (var alias : itemAliases.entrySet()) {
            String canonical = alias.getKey().toLowerCase();
            String dotted = canonical.replace(':', '.');
            String fullyDotted = dotted.replace('/', '.');
            String lowerTag = tag.toLowerCase();
            if (lowerTag.equals(canonical) || lowerTag.equals(dotted) || lowerTag.equals(fullyDotted)
                    || lowerTag.endsWith("." + dotted) || lowerTag.endsWith("." + fullyDotted)) {
                return alias.getValue().copy();
            }
        }

        // Treats each dotted segment in turn as the namespace and the remainder as the item path.
        String[] parts = tag.toLowerCase().split("\\.");
        // For tag "pack.minecraft.diamond" this tries "pack:minecraft.diamond" and then
        // "minecraft:diamond". Stopping before the last part keeps the path non-empty.
        for (int index = 0; index < parts.length - 1; index++) {
            String namespace = parts[index];
            String path = String.join(".", Arrays.copyOfRange(parts, index + 1, parts.length));
            Identifier candidate = Identifier.tryParse(namespace + ":" + path);
            if (candidate != null && BuiltInRegistries.ITEM.containsKey(candidate)) {
                return new ItemStack(BuiltInRegistries.ITEM.getValue(candidate));
            }
        }
        // Falls back to reading the whole tag as an id or alias key.
        return resolveItemId(tag, itemAliases);
    }

    /**
     * Alias lookup uses the unquoted, lowercased id; a registry hit yields a fresh one-item stack
     * without components.
     */
    private static ItemStack resolveItemId(String rawId, Map<String, ItemStack> itemAliases) {
        if (rawId == null || rawId.isBlank()) return ItemStack.EMPTY;
        String normalized = unquote(rawId.trim()).toLowerCase();
        ItemStack alias = itemAliases.get(normalized);
        if (alias != null && !alias.isEmpty()) return alias.copy();
        Identifier itemId = Identifier.tryParse(normalized);
        if (itemId == null || !BuiltInRegistries.ITEM.containsKey(itemId)) return ItemStack.EMPTY;
        return new ItemStack(BuiltInRegistries.ITEM.getValue(itemId));
    }

    /**
     * Picks an exact score whose objective name suggests a quantity, else the only exact score,
     * else 1. For example, {rs.count=3,stage=1} gives 3, {stage=2} gives 2, and {a=2,b=5} gives 1.
     */
    private static int parseCount(String selector) {
        Matcher scoresMatcher = SCORES.matcher(selector);
        if (!scoresMatcher.find()) return 1;
        List<ScoreValue> exactScores = new ArrayList<>();
        Matcher scoreMatcher = EXACT_SCORE.matcher(scoresMatcher.group(1));
        while (scoreMatcher.find()) {
            try {
                // Digit strings too large for an int throw and are skipped, as are zero values.
                int value = Integer.parseInt(scoreMatcher.group(2));
                if (value > 0) exactScores.add(new ScoreValue(scoreMatcher.group(1), value));
            } catch (NumberFormatException ignored) {
            }
        }
        for (ScoreValue score : exactScores) {
            String objective = score.objective().toLowerCase();
            if (objective.contains("count") || objective.contains("amount") || objective.contains("quantity")
                    || objective.contains("qty") || objective.contains("stack")) return score.value();
        }
        return exactScores.size() == 1 ? exactScores.getFirst().value() : 1;
    }

    /**
     * The visiting set blocks cycles along the current call path and is cleared on every exit, so
     * sibling branches may still reach the same function. Nested calls are followed only when this
     * function itself yields no loot output.
     */
    private static List<ItemStack> resolveOutputs(Identifier functionId, Map<Identifier, Resource> functions,
            Map<Identifier, List<ItemStack>> deterministicLootStacks, Map<String, String> macroArguments,
            Set<Identifier> visiting, int depth) {
        if (depth > MAX_FUNCTION_DEPTH || !visiting.add(functionId)) return List.of();
        Resource functionResource = functions.get(functionId);
        if (functionResource == null) {
            visiting.remove(functionId);
            return List.of();
        }

        List<ItemStack> outputs = new ArrayList<>();
        List<FunctionCall> nestedFunctions = new ArrayList<>();
        try {
            for (String rawCommand : readLogicalCommands(functionResource)) {
                String command = substituteMacros(rawCommand, macroArguments);
                // A placeholder left after substitution means an argument was never supplied, so
                // the command cannot be read literally.
                if (command.contains("$(")) continue;

                Matcher lootMatcher = LOOT_OUTPUT.matcher(command);
                while (lootMatcher.find()) {
                    Identifier lootId = Identifier.tryParse(lootMatcher.group(1));
                    if (lootId == null) continue;
                    // Loot tables absent from the captured map contribute nothing rather than
                    // failing.
                    for (ItemStack stack : deterministicLootStacks.getOrDefault(lootId, List.of())) {
                        if (!stack.isEmpty()) outputs.add(stack.copy());
                    }
                }

                Matcher functionMatcher = FUNCTION_CALL.matcher(command);
                while (functionMatcher.find()) {
                    Identifier nested = Identifier.tryParse(functionMatcher.group(1));
                    // Self-calls are skipped. The call's own arguments override inherited ones, so
                    // {kind:ruby} replaces a parent's kind.
                    if (nested != null && !nested.equals(functionId) && functions.containsKey(nested)) {
                        Map<String, String> nestedArguments = new LinkedHashMap<>(macroArguments);
                        nestedArguments.putAll(parseMacroArguments(functionMatcher.group(2)));
                        nestedFunctions.add(new FunctionCall(nested, Map.copyOf(nestedArguments)));
                    }
                }
            }
        } catch (Exception exception) {
            RecipeItemSync.LOGGER.debug("Unable to resolve function recipe output {}", functionId, exception);
            visiting.remove(functionId);
            return List.of();
        }

        // Direct loot output takes precedence: nested functions are consulted only when this level
        // found none.
        if (outputs.isEmpty()) {
            for (FunctionCall nested : nestedFunctions) {
                outputs.addAll(resolveOutputs(nested.functionId(), functions, deterministicLootStacks,
                        nested.macroArguments(), visiting, depth + 1));
            }
        }
        visiting.remove(functionId);
        // Merging means the same stack reached through several branches counts as one output.
        return mergeEquivalentStacks(outputs);
    }

    /**
     * For example, {kind:"ruby",n:3} gives kind=ruby and n=3; a repeated key keeps its last value.
     */
    private static Map<String, String> parseMacroArguments(String rawArguments) {
        if (rawArguments == null || rawArguments.isBlank()) return Map.of();
        Map<String, String> arguments = new LinkedHashMap<>();
        Matcher matcher = MACRO_ARGUMENT.matcher(rawArguments);
        while (matcher.find()) {
            String value = matcher.group(2);
            if (value == null) value = matcher.group(3);
            if (value == null) value = matcher.group(4);
            if (value != null) arguments.put(matcher.group(1), value);
        }
        return Map.copyOf(arguments);
    }

    /**
     * Plain textual replacement; placeholders without a matching key are left for the caller's
     * "$(" check.
     */
    private static String substituteMacros(String command, Map<String, String> macroArguments) {
        String resolved = command;
        for (var argument : macroArguments.entrySet()) {
            resolved = resolved.replace("$(" + argument.getKey() + ")", argument.getValue());
        }
        return resolved;
    }

    /**
     * Keys are function ids with the root folder and extension stripped; a duplicate id keeps its
     * first resource.
     */
    private static Map<Identifier, Resource> collectFunctions(ResourceManager resourceManager) {
        Map<Identifier, Resource> functions = new LinkedHashMap<>();
        for (String root : FUNCTION_ROOTS) {
            Map<Identifier, Resource> resources = resourceManager.listResources(root,
                    location -> location.getPath().endsWith(".mcfunction"));
            for (var entry : resources.entrySet()) {
                Identifier functionId = toFunctionId(root, entry.getKey());
                if (functionId != null) functions.putIfAbsent(functionId, entry.getValue());
            }
        }
        return functions;
    }

    private static List<String> readLogicalCommands(Resource resource) throws Exception {
        List<String> commands = new ArrayList<>();
        try (Reader rawReader = resource.openAsReader(); BufferedReader reader = new BufferedReader(rawReader)) {
            StringBuilder current = new StringBuilder();
            String rawLine;
            while ((rawLine = reader.readLine()) != null) {
                String line = rawLine.trim();
                if (line.isEmpty() || line.startsWith("#")) continue;
                boolean continues = line.endsWith("\\");
                if (continues) line = line.substring(0, line.length() - 1).trim();
                if (!line.isEmpty()) {
                    if (!current.isEmpty()) current.append(' ');
                    current.append(line);
                }
                if (!continues && !current.isEmpty()) {
                    commands.add(current.toString());
                    current.setLength(0);
                }
            }
            if (!current.isEmpty()) commands.add(current.toString());
        }
        return List.copyOf(commands);
    }

    /**
     * For example, path "function/tools/craft.mcfunction" in namespace "pack" gives
     * pack:tools/craft; paths outside the root return null.
     */
    private static Identifier toFunctionId(String root, Identifier fileLocation) {
        String path = fileLocation.getPath();
        String prefix = root + "/";
        if (!path.startsWith(prefix) || !path.endsWith(".mcfunction")) return null;
        String trimmedPath = path.substring(prefix.length(), path.length() - ".mcfunction".length());
        return Identifier.fromNamespaceAndPath(fileLocation.getNamespace(), trimmedPath);
    }

    /**
     * Keeps the first of each group of stacks that ItemStack.matches treats as equal, which
     * compares item, count and components.
     */
    private static List<ItemStack> mergeEquivalentStacks(List<ItemStack> stacks) {
        List<ItemStack> merged = new ArrayList<>();
        for (ItemStack stack : stacks) {
            if (stack.isEmpty()) continue;
            boolean alreadyPresent = merged.stream().anyMatch(existing -> ItemStack.matches(existing, stack));
            if (!alreadyPresent) merged.add(stack.copy());
        }
        return List.copyOf(merged);
    }

    /**
     * Recipe ids and source strings are not compared: callers compare only definitions with the
     * same id, and different source files may supply the same mapping.
     */
    private static boolean sameRecipeMapping(VirtualRecipeDefinition first, VirtualRecipeDefinition second) {
        return first.recipeType().equals(second.recipeType())
                && first.shapeless() == second.shapeless()
                && first.width() == second.width()
                && first.height() == second.height()
                && sameStacks(first.displayInputs(), second.displayInputs())
                && sameStacks(first.outputs(), second.outputs());
    }

    /**
     * Order-sensitive: the same stacks in a different order count as different.
     */
    private static boolean sameStacks(List<ItemStack> first, List<ItemStack> second) {
        if (first.size() != second.size()) return false;
        for (int index = 0; index < first.size(); index++) {
            if (!ItemStack.matches(first.get(index), second.get(index))) return false;
        }
        return true;
    }

    private static List<ItemStack> copyStacks(List<ItemStack> stacks) {
        return stacks.stream().filter(stack -> !stack.isEmpty()).map(ItemStack::copy).toList();
    }

    /**
     * A pending nested call paired with its merged, immutable macro arguments.
     */
    private record FunctionCall(Identifier functionId, Map<String, String> macroArguments) {
    }

    /**
     * Strips one matching pair of outer quotes; mismatched or single characters are returned
     * unchanged.
     */
    private static String unquote(String value) {
        if (value == null || value.length() < 2) return value;
        char first = value.charAt(0);
        char last = value.charAt(value.length() - 1);
        if ((first == '"' && last == '"') || (first == '\'' && last == '\'')) {
            return value.substring(1, value.length() - 1);
        }
        return value;
    }

    /**
     * Collapses whitespace and caps the length at 96 characters: 93 characters plus "...".
     */
    private static String shorten(String value) {
        String compact = value.replaceAll("\\s+", " ").trim();
        return compact.length() <= 96 ? compact : compact.substring(0, 93) + "...";
    }

    private record RequiredInput(ItemStack stack, int count) {
        /**
         * Copies the stack so later changes to the resolved stack cannot alter the input, and
         * clamps the count to at least 1.
         */
        private RequiredInput {
            stack = stack.copy();
            count = Math.max(1, count);
        }
    }

    /**
     * sawItemSelector separates commands with no item selector from those whose selectors all
     * failed to resolve.
     */
    private record InputParseResult(List<RequiredInput> inputs, List<String> unresolvedSelectors,
            boolean sawItemSelector) {
    }

    private record ScoreValue(String objective, int value) {
    }
}
