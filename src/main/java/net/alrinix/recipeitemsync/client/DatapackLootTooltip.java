/*
 * Turns a loot status string from the server into tooltip lines. A string starting with
 * exact_chance: yields a single chance line; anything else yields a conditions hint, and for
 * conditional_chance: the remainder is parsed as a JSON array of condition objects, each one
 * described by describe. Malformed data is caught rather than thrown out of lines, and it shows up
 * as an unresolved line instead.
 */
package net.alrinix.recipeitemsync.client;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

public final class DatapackLootTooltip {
    private static final String KEY = "recipeitemsync.category.datapack_loot.";

    private DatapackLootTooltip() {
    }

    public static List<Component> lines(String status) {
        List<Component> lines = new ArrayList<>();
        // Example: exact_chance:0.25 gives a single line showing 25%. If the number does not
        // parse, control falls through and the result is the hint plus the unresolved line.
        if (status.startsWith("exact_chance:")) {
            try {
                lines.add(Component.translatable(KEY + "chance",
                        percent(Double.parseDouble(status.substring("exact_chance:".length())))));
                return List.copyOf(lines);
            } catch (RuntimeException ignored) {
                // Fall back to the neutral hint below for malformed server data.
            }
        }
        lines.add(Component.translatable(KEY + "conditions_hint"));
        if (status.startsWith("conditional_chance:")) {
            try {
                JsonElement parsed = JsonParser.parseString(
                        status.substring("conditional_chance:".length()));
                if (parsed.isJsonArray()) {
                    // Non-object elements are skipped; a condition whose fields have the wrong
                    // JSON type throws inside describe and becomes an unresolved line instead of
                    // stopping the loop.
                    for (JsonElement element : parsed.getAsJsonArray()) {
                        if (!element.isJsonObject()) continue;
                        try {
                            describe(element.getAsJsonObject(), lines);
                        } catch (RuntimeException ignored) {
                            lines.add(Component.translatable(KEY + "conditions_unresolved"));
                        }
                    }
                }
            } catch (RuntimeException ignored) {
                // Malformed condition data falls through to the unresolved line below.
            }
        }
        // Only the hint is present, so no condition produced a line and an unresolved line is
        // appended.
        if (lines.size() == 1) {
            lines.add(Component.translatable(KEY + "conditions_unresolved"));
        }
        return List.copyOf(lines);
    }

    private static void describe(JsonObject condition, List<Component> lines) {
        if (!condition.has("condition") || !condition.get("condition").isJsonPrimitive()) {
            return;
        }
        String type = condition.get("condition").getAsString();
        // The enchanted-bonus form is only expanded when enchanted_chance is a linear formula with
        // finite numbers and a parseable enchantment id; otherwise it drops to the generic line at
        // the end.
        if ("minecraft:random_chance_with_enchanted_bonus".equals(type)
                && condition.has("unenchanted_chance") && condition.has("enchantment")
                && condition.has("enchanted_chance")
                && condition.get("enchanted_chance").isJsonObject()) {
            JsonObject value = condition.getAsJsonObject("enchanted_chance");
            if (value.has("type") && "minecraft:linear".equals(value.get("type").getAsString())
                    && value.has("base") && value.has("per_level_above_first")) {
                double base = value.get("base").getAsDouble();
                double step = value.get("per_level_above_first").getAsDouble();
                double unenchanted = condition.get("unenchanted_chance").getAsDouble();
                Identifier enchantment = Identifier.tryParse(condition.get("enchantment").getAsString());
                if (enchantment != null && Double.isFinite(base) && Double.isFinite(step)
                        && Double.isFinite(unenchanted)) {
                    // Builds the translation key from the id, so minecraft:fortune becomes
                    // enchantment.minecraft.fortune, with any slashes in the path turned into
                    // dots.
                    Component name = Component.translatable(
                            "enchantment." + enchantment.getNamespace() + "."
                                    + enchantment.getPath().replace('/', '.'));
                    lines.add(Component.translatable(KEY + "without_enchantment", name,
                            percent(unenchanted)));
                    // Shows levels 1 to 3 as base plus step for each level above the first; with
                    // base 0.1 and step 0.05 that gives 10%, 15% and 20%.
                    for (int level = 1; level <= 3; level++) {
                        lines.add(Component.translatable(KEY + "enchantment_level", name,
                                level, percent(base + (level - 1) * step)));
                    }
                    lines.add(Component.translatable(KEY + "level_examples"));
                    return;
                }
            }
        }
        if ("minecraft:random_chance".equals(type) && condition.has("chance")
                && condition.get("chance").isJsonPrimitive()
                && condition.getAsJsonPrimitive("chance").isNumber()) {
            lines.add(Component.translatable(KEY + "condition_chance",
                    percent(condition.get("chance").getAsDouble())));
            return;
        }
        lines.add(Component.translatable(KEY + "other_condition", type));
    }

    private static String percent(double chance) {
        // Clamps the chance to 0..1, formats it with three decimals and strips trailing zeros and
        // a bare dot: 0.1234 gives 12.34% and 1.5 gives 100%.
        double value = Math.max(0.0D, Math.min(1.0D, chance)) * 100.0D;
        return String.format(Locale.ROOT, "%.3f", value).replaceAll("0+$", "").replaceAll("\\.$", "") + '%';
    }
}
