/*
 * Checks the plain text of the tooltip lines DatapackLootTooltip builds from a loot status string:
 * an exact chance gives one percentage line, a conditional chance gives a header and one line per
 * condition, and malformed input gives a fixed two-line fallback.
 */
package net.alrinix.recipeitemsync.client;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

import net.minecraft.network.chat.Component;

class DatapackLootTooltipTest {
    private static List<String> lines(String status) {
        return DatapackLootTooltip.lines(status).stream().map(Component::getString).toList();
    }

    @Test
    void exactChanceConditionsAndMalformedData() {
        assertEquals(List.of("Chance: 12.5%"), lines("exact_chance:0.125"));
        // A linear bonus of base 0.1 plus 0.05 per level above the first gives 10%, 15% and 20%
        // for levels 1 to 3; the unenchanted chance 0.05 gives 5%.
        assertEquals(List.of("Drop conditions:", "Random chance: 50%",
                "Without enchantment.minecraft.looting: 5%",
                "enchantment.minecraft.looting 1: 10%", "enchantment.minecraft.looting 2: 15%", "enchantment.minecraft.looting 3: 20%",
                "Levels 1 to 3 shown as examples", "Other condition: minecraft:killed_by_player"), lines("""
                conditional_chance:[{"condition": "minecraft:random_chance", "chance": 0.5},
                 {"condition": "minecraft:random_chance_with_enchanted_bonus", "enchantment": "minecraft:looting", "unenchanted_chance": 0.05,
                  "enchanted_chance": {"type": "minecraft:linear", "base": 0.1, "per_level_above_first": 0.05}},
                 {"condition": "minecraft:killed_by_player"}]"""));
        // Truncated JSON and a non-numeric exact chance produce the same fallback.
        List<String> unresolved = List.of("Drop conditions:", "Conditions could not be resolved");
        assertEquals(unresolved, lines("conditional_chance:[{\"condition\": "));
        assertEquals(unresolved, lines("exact_chance:often"));
    }
}
