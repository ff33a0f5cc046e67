/*
 * Loads the shared pack plus two blaze-rod recipes, syncs once, and reads back what the JEI, REI
 * and EMI test hooks received. The hooks are variants, virtual loot items, loot-reference and
 * function recipes, and drawn category text. Only the legacy-payload test has an order value;
 * unannotated methods get JUnit's default order, which is lower. So that test, which adds a cached
 * stack and a registry entry, runs after the others.
 */
package net.alrinix.recipeitemsync;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

import dev.emi.emi.runtime.StandInEmi;
import me.shedaniel.rei.impl.StandInRei;
import mezz.jei.library.StandInJei;
import net.alrinix.recipeitemsync.client.ClientItemCache;
import net.alrinix.recipeitemsync.network.DatapackRecipePayload;
import net.alrinix.recipeitemsync.network.RecipeItemsPayload;
import net.alrinix.recipeitemsync.util.VirtualItemRegistry;
import net.minecraft.network.chat.Component;
import net.minecraft.core.component.DataComponents;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.Ingredient;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.loading.StandInLauncher;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.network.PacketDistributor;

/** What the variants and the snapshot put in JEI, REI and EMI, and the legacy payload. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class ViewersJobTest {
    @TempDir
    static Path dir;
    static StandInLauncher host;

    @BeforeAll
    static void start() {
        // Two discovered variants whose model data holds only strings.
        String rod = "{\"type\": \"minecraft:crafting_shapeless\", \"ingredients\": [\"minecraft:%s\"], "
                + "\"result\": {\"id\": \"minecraft:blaze_rod\", \"components\": {\"minecraft:custom_model_data\": {\"strings\": [\"%s\"]}}}}";
        // Extra files go into the same world pack before start, and start then writes the shared
        // files beside them.
        TestWorld.write(dir.resolve("world"), Map.of("recipe/fire_rod.json", rod.formatted("coal", "fire"), "recipe/frost_rod.json", rod.formatted("stone", "frost")));
        host = TestWorld.start(dir, Dist.CLIENT);
        host.runTicks(30);
    }

    @Test
    void variantsDeclaredAndDiscoveredReachTheViewers() {
        List<String> jei = StandInJei.report();
        // The declared ruby variant shows on redstone under its variant id.
        assertTrue(jei.contains("  Ruby [minecraft:redstone|ris:test:ruby]"), jei.toString());
        // The gem sword is found from its float model data 7.
        assertTrue(jei.contains("  Gem Sword [minecraft:diamond_sword|cmd:7.0]"), jei.toString());
        // Both rods are listed as separate model-data variants, one per distinct string.
        assertEquals(2, jei.stream().filter(line -> line.contains("[minecraft:blaze_rod|cmd:")).count(), jei.toString());
    }

    @Test
    void jeiHoldsTheVirtualItemsAndDrawsBothCategories() {
        List<String> jei = StandInJei.report();
        assertTrue(jei.contains("  Coin [minecraft:gold_nugget|virtual:ris:loot/test/relics/coin]"), jei.toString());
        // The vault table's reference to the coin table becomes its own recipe entry.
        assertTrue(jei.contains("  recipeitemsync:loot/test/chests/vault/test/relics/coin"), jei.toString());
        // The function that spawns coin loot becomes a recipe under the function's id.
        assertTrue(jei.contains("  test:altar/craft"), jei.toString());
        List<String> drawn = StandInJei.drawCategories();
        // The vault pool's chance of 0.25 is drawn as "Chance: 25%".
        assertTrue(drawn.contains("  text \"Chance: 25%\" at 1,49"), drawn.toString());
        // Hovering the source slot names the loot table that holds the reference.
        assertTrue(drawn.contains("  hover 2,36: tooltip \"Source: test:chests/vault\""), drawn.toString());
        assertTrue(drawn.contains("  text \"Drop the items togeth...\" at 1,65"), drawn.toString());
    }

    @Test
    void reiShowsVirtualEntriesUnderTheirOwnNamespace() {
        // REI files virtual entries under the "ris" namespace rather than the base item's.
        assertTrue(StandInRei.report().contains("  1 minecraft:gold_nugget \"Coin\" in ris"), StandInRei.report().toString());
    }

    @Test
    void emiHoldsTheStacksAndCraftingRecipes() {
        List<String> emi = StandInEmi.report();
        assertTrue(emi.contains("  1 minecraft:gold_nugget \"Coin\""), emi.toString());
        // The recipe from the older "recipes" folder arrives as shaped, with its named emerald
        // output.
        assertTrue(emi.stream().anyMatch(line -> line.startsWith("  test:old_shaped (shaped): ") && line.endsWith("-> 1 minecraft:emerald \"Charm\"")), emi.toString());
    }

    @Test
    @Order(Integer.MAX_VALUE)
    void legacyPayloadFillsCacheRegistryViewersAndPostsTheEvent() {
        List<ClientItemCache.SyncedItemsEvent> events = new ArrayList<>();
        // Records each posted event, to count how many fire for one payload.
        NeoForge.EVENT_BUS.addListener(ClientItemCache.SyncedItemsEvent.class, events::add);
        ItemStack stack = new ItemStack(Items.BOOK);
        stack.set(DataComponents.CUSTOM_NAME, Component.literal("Tome"));
        Identifier recipeId = Identifier.fromNamespaceAndPath("legacy", "tome");
        // One stack under id "legacy:tome" and one shapeless recipe turning paper into that stack,
        // sent straight to the local player.
        PacketDistributor.sendToPlayer(host.localPlayer(), new RecipeItemsPayload(
                List.of(new RecipeItemsPayload.StackPayload("legacy:tome", stack, recipeId)),
                List.of(new DatapackRecipePayload(recipeId, List.of(Ingredient.of(Items.PAPER)), stack, true, 0, 0))));
        // A single tick handles the payload.
        host.runTicks(1);

        // The cache holds exactly the one stack, the registry resolves it by name, one event
        // fires, and EMI lists the recipe as shapeless.
        assertEquals(1, ClientItemCache.getCachedStacks().size());
        assertEquals("Tome", VirtualItemRegistry.resolve("legacy:tome").orElseThrow().getHoverName().getString());
        assertEquals(1, events.size());
        assertTrue(StandInEmi.report().stream().anyMatch(line -> line.startsWith("  legacy:tome (shapeless)")), StandInEmi.report().toString());
    }
}
