// Stand-in for Minecraft's net.minecraft.world.level.storage.loot.LootTable: a data pack loot table
// (pools with rolls and conditions; item, empty and loot_table entries; set_count, set_components
// and set_lore functions; random_chance conditions, any other condition counts as not met).
package net.minecraft.world.level.storage.loot;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.function.BiFunction;
import java.util.function.Consumer;
import java.util.function.Predicate;
import java.util.function.ToIntFunction;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.JsonOps;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.ItemLore;

/**
 * A made stack passes through the entry's functions, then the pool's, then the table's, before it
 * reaches the output. Unlike in the game, the player's luck never changes how many rolls a pool
 * makes or how entries are weighted.
 */
public class LootTable {
    public static final LootTable EMPTY = new LootTable(List.of(), List.of());

    private final List<Pool> pools;
    private final List<ItemFunction> functions;

    private LootTable(List<Pool> pools, List<ItemFunction> functions) {
        this.pools = pools;
        this.functions = functions;
    }

    /** Rolls the table; stacks go out as made, not split to their max stack size. */
    public void getRandomItemsRaw(LootParams params, Consumer<ItemStack> output) {
        if (!params.rolling.add(this))
            return;
        Consumer<ItemStack> out = applying(functions, params.getRandom(), output);
        for (Pool pool : pools)
            pool.roll(params, out);
        params.rolling.remove(this);
    }

    /** Host: reads a loot table file; throws on anything malformed or unsupported. */
    public static LootTable parse(JsonObject json, HolderLookup.Provider registries) {
        DynamicOps<JsonElement> ops = registries.createSerializationContext(JsonOps.INSTANCE);
        List<Pool> pools = new ArrayList<>();
        for (JsonElement pool : array(json, "pools")) {
            JsonObject object = pool.getAsJsonObject();
            List<Entry> entries = new ArrayList<>();
            for (JsonElement entry : array(object, "entries"))
                entries.add(parseEntry(entry.getAsJsonObject(), ops));
            pools.add(new Pool(parseNumber(object.get("rolls")), parseConditions(object), entries, parseFunctions(object, ops)));
        }
        return new LootTable(pools, parseFunctions(json, ops));
    }

    private record Pool(ToIntFunction<Random> rolls, Predicate<Random> conditions, List<Entry> entries, List<ItemFunction> functions) {
        void roll(LootParams params, Consumer<ItemStack> output) {
            Random random = params.getRandom();
            if (!conditions.test(random))
                return;
            Consumer<ItemStack> out = applying(functions, random, output);
            // Any bonus_rolls field is ignored. The game adds bonus_rolls times luck to the number
            // of rolls.
            for (int roll = rolls.applyAsInt(random); roll > 0; roll--) {
                List<Entry> open = entries.stream().filter(entry -> entry.conditions().test(random)).toList();
                int total = open.stream().mapToInt(Entry::weight).sum();
                if (total <= 0)
                    continue;
                int pick = random.nextInt(total);
                for (Entry entry : open) {
                    pick -= entry.weight();
                    if (pick < 0) {
                        entry.create(params, applying(entry.functions(), random, out));
                        break;
                    }
                }
            }
        }
    }

    /** Exactly one of item (an item entry) and table (a loot_table entry) is set; neither for an empty entry. */
    private record Entry(Item item, Identifier table, int weight, Predicate<Random> conditions, List<ItemFunction> functions) {
        void create(LootParams params, Consumer<ItemStack> output) {
            if (item != null)
                output.accept(new ItemStack(item));
            else if (table != null)
                params.getLevel().getServer().reloadableRegistries()
                        .getLootTable(ResourceKey.create(Registries.LOOT_TABLE, table))
                        .getRandomItemsRaw(params, output);
        }
    }

    private record ItemFunction(Predicate<Random> conditions, BiFunction<ItemStack, Random, ItemStack> apply) {
    }

    private static Consumer<ItemStack> applying(List<ItemFunction> functions, Random random, Consumer<ItemStack> output) {
        return stack -> {
            for (ItemFunction function : functions)
                if (function.conditions().test(random))
                    stack = function.apply().apply(stack, random);
            output.accept(stack);
        };
    }

    private static Entry parseEntry(JsonObject json, DynamicOps<JsonElement> ops) {
        String type = type(json, "type");
        // Any quality field is ignored. The game adds quality times luck to the weight.
        int weight = json.has("weight") ? json.get("weight").getAsInt() : 1;
        Item item = null;
        Identifier table = null;
        switch (type) {
            case "minecraft:item" -> {
                Identifier id = Identifier.parse(json.get("name").getAsString());
                if (!BuiltInRegistries.ITEM.containsKey(id))
                    throw new IllegalArgumentException("Unknown item " + id);
                item = BuiltInRegistries.ITEM.getValue(id);
            }
            // Only an id string is read for value. The game also accepts an inline loot table
            // object there.
            case "minecraft:loot_table" -> table = Identifier.parse(json.get("value").getAsString());
            case "minecraft:empty" -> {
            }
            default -> throw new IllegalArgumentException("Unsupported loot entry type " + type);
        }
        return new Entry(item, table, weight, parseConditions(json), parseFunctions(json, ops));
    }

    private static List<ItemFunction> parseFunctions(JsonObject json, DynamicOps<JsonElement> ops) {
        List<ItemFunction> functions = new ArrayList<>();
        for (JsonElement element : array(json, "functions")) {
            JsonObject function = element.getAsJsonObject();
            String type = type(function, "function");
            BiFunction<ItemStack, Random, ItemStack> apply = switch (type) {
                case "minecraft:set_count" -> setCount(function);
                case "minecraft:set_components" -> setComponents(function.getAsJsonObject("components"), ops);
                case "minecraft:set_lore" -> setLore(function, ops);
                default -> throw new IllegalArgumentException("Unsupported loot function " + type);
            };
            functions.add(new ItemFunction(parseConditions(function), apply));
        }
        return functions;
    }

    private static BiFunction<ItemStack, Random, ItemStack> setCount(JsonObject function) {
        ToIntFunction<Random> count = parseNumber(function.get("count"));
        boolean add = function.has("add") && function.get("add").getAsBoolean();
        return (stack, random) -> {
            int value = count.applyAsInt(random) + (add ? stack.getCount() : 0);
            stack.setCount(Math.clamp(value, 0, stack.getMaxStackSize()));
            return stack;
        };
    }

    /** Merges the components into the stack's own ("!id" removes one) and decodes the result with the item stack codec. */
    private static BiFunction<ItemStack, Random, ItemStack> setComponents(JsonObject components, DynamicOps<JsonElement> ops) {
        JsonObject normalized = new JsonObject();
        components.entrySet().forEach(component -> {
            boolean removal = component.getKey().startsWith("!");
            normalized.add((removal ? "!" : "") + Identifier.parse(component.getKey().substring(removal ? 1 : 0)), component.getValue());
        });
        JsonObject probe = new JsonObject();
        probe.addProperty("id", "minecraft:stick");
        probe.add("components", normalized);
        ItemStack.CODEC.parse(ops, probe).getOrThrow(IllegalArgumentException::new);
        // Applies the components by encoding the stack to JSON, merging the components in and
        // decoding a new stack. The game applies the component patch to the same stack directly.
        return (stack, random) -> {
            JsonObject json = ItemStack.CODEC.encodeStart(ops, stack).getOrThrow().getAsJsonObject();
            JsonObject merged = json.has("components") ? json.getAsJsonObject("components") : new JsonObject();
            normalized.entrySet().forEach(component -> {
                String key = component.getKey();
                merged.remove(key.startsWith("!") ? key.substring(1) : "!" + key);
                merged.add(key, component.getValue());
            });
            json.add("components", merged);
            return ItemStack.CODEC.parse(ops, json).getOrThrow();
        };
    }

    private static BiFunction<ItemStack, Random, ItemStack> setLore(JsonObject function, DynamicOps<JsonElement> ops) {
        // Only replace_all, or no mode at all, is accepted. The game also supports the append,
        // insert and replace_section modes.
        if (function.has("mode") && !function.get("mode").getAsString().equals("replace_all"))
            throw new IllegalArgumentException("Unsupported set_lore mode " + function.get("mode"));
        List<Component> lines = Component.CODEC.listOf().parse(ops, function.get("lore")).getOrThrow(IllegalArgumentException::new);
        return (stack, random) -> {
            stack.set(DataComponents.LORE, new ItemLore(lines));
            return stack;
        };
    }

    /** A number, or a constant / uniform number provider object. */
    private static ToIntFunction<Random> parseNumber(JsonElement json) {
        if (json.isJsonPrimitive()) {
            int value = (int) Math.floor(json.getAsFloat());
            return random -> value;
        }
        JsonObject object = json.getAsJsonObject();
        String type = object.has("type") ? type(object, "type") : object.has("value") ? "minecraft:constant" : "minecraft:uniform";
        switch (type) {
            case "minecraft:constant":
                return parseNumber(object.get("value"));
            case "minecraft:uniform":
                ToIntFunction<Random> min = parseNumber(object.get("min"));
                ToIntFunction<Random> max = parseNumber(object.get("max"));
                return random -> {
                    int low = min.applyAsInt(random);
                    int high = max.applyAsInt(random);
                    return low >= high ? low : low + random.nextInt(high - low + 1);
                };
            default:
                throw new IllegalArgumentException("Unsupported number provider " + type);
        }
    }

    private static Predicate<Random> parseConditions(JsonObject json) {
        Predicate<Random> all = random -> true;
        for (JsonElement element : array(json, "conditions")) {
            JsonObject condition = element.getAsJsonObject();
            if (type(condition, "condition").equals("minecraft:random_chance")) {
                float chance = condition.get("chance").getAsFloat();
                all = all.and(random -> random.nextFloat() < chance);
            } else {
                all = all.and(random -> false);
            }
        }
        return all;
    }

    private static JsonArray array(JsonObject json, String key) {
        return json.has(key) ? json.getAsJsonArray(key) : new JsonArray();
    }

    private static String type(JsonObject json, String key) {
        return Identifier.parse(json.get(key).getAsString()).toString();
    }
}
