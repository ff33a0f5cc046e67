/*
 * Tests two static checks of the JEI bridge. The first decides which virtual recipe definitions
 * can be shown as crafting recipes. The second decides whether a virtual output stack matches one
 * of a native recipe's output stacks, ignoring only the hidden id and lore.
 */
package net.alrinix.recipeitemsync.viewer.jei;

import static net.alrinix.recipeitemsync.viewer.jei.JeiViewerBridge.isUsableCraftingRecipe;
import static net.alrinix.recipeitemsync.viewer.jei.JeiViewerBridge.matchesNativeRecipeOutput;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import net.alrinix.recipeitemsync.sync.VirtualRecipeDefinition;
import net.alrinix.recipeitemsync.util.VirtualItemUtil;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.crafting.Ingredient;

class JeiViewerBridgeTest {
    private static final String SHAPED = "minecraft:crafting_shaped";
    private static final String FUNCTION = "recipeitemsync:function_crafting";
    private static final List<Ingredient> STICK = List.of(Ingredient.of(Items.STICK));
    private static final ItemStack OUT = new ItemStack(Items.DIAMOND);

    /**
     * Only the type, inputs, display inputs and outputs vary; the id test:r and all other fields
     * are fixed.
     */
    private static boolean usable(String type, List<Ingredient> inputs, List<ItemStack> display, ItemStack... outputs) {
        return isUsableCraftingRecipe(new VirtualRecipeDefinition(Identifier.fromNamespaceAndPath("test", "r"), type,
                inputs, display, List.of(outputs), false, 1, 1, "datapack", "ok"));
    }

    /**
     * A null name or key skips that component; a given key is stored with the value "v".
     */
    private static ItemStack emerald(String name, String dataKey) {
        ItemStack stack = new ItemStack(Items.EMERALD);
        if (name != null) stack.set(DataComponents.CUSTOM_NAME, Component.literal(name));
        if (dataKey != null) {
            CompoundTag tag = new CompoundTag();
            tag.putString(dataKey, "v");
            stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
        }
        return stack;
    }

    @Test
    void craftingRecipeNeedsInputsOneOutputAndExactDisplayInputsForFunctions() {
        // A shaped recipe needs at least one input and exactly one non-empty output. A function
        // recipe also needs display inputs, and an empty display stack counts as missing.
        assertTrue(usable(SHAPED, STICK, List.of(), OUT));
        assertFalse(usable(SHAPED, List.of(), List.of(), OUT));
        assertFalse(usable(SHAPED, STICK, List.of(), OUT, OUT));
        assertFalse(usable(SHAPED, STICK, List.of(), ItemStack.EMPTY));
        assertFalse(usable(FUNCTION, STICK, List.of(), OUT));
        assertFalse(usable(FUNCTION, STICK, List.of(ItemStack.EMPTY), OUT));
        assertTrue(usable(FUNCTION, STICK, List.of(new ItemStack(Items.STICK)), OUT));
    }

    @Test
    void nativeOutputMatchIgnoresVirtualIdAndLoreOnly() {
        ItemStack gem = emerald("Gem", null);
        ItemStack hidden = gem.copy();
        VirtualItemUtil.attachHiddenVirtualId(hidden, "ris:test/gem");
        // The hidden id alone does not stop a match with the named gem, and the plain emerald in
        // the list does not need to match.
        assertTrue(matchesNativeRecipeOutput(hidden, List.of(new ItemStack(Items.EMERALD), gem)));
        // The check reads the stack without removing its hidden id.
        assertEquals("ris:test/gem", VirtualItemUtil.getVirtualId(hidden));

        ItemStack withLore = VirtualItemUtil.prepareVirtualStack(gem, "ris:test/gem", null, List.of("line"));
        assertTrue(withLore.has(DataComponents.LORE));
        // Lore is ignored but the custom name is not, so withLore matches gem but neither "Other"
        // nor an unnamed emerald.
        assertTrue(matchesNativeRecipeOutput(withLore, List.of(gem)));
        assertFalse(matchesNativeRecipeOutput(withLore, List.of(emerald("Other", null), new ItemStack(Items.EMERALD))));

        // Other custom data stays and must match too.
        ItemStack tagged = emerald(null, "x");
        VirtualItemUtil.attachHiddenVirtualId(tagged, "ris:test/tagged");
        assertTrue(matchesNativeRecipeOutput(tagged, List.of(emerald(null, "x"))));
        // A plain emerald lacks the x entry, so it does not match.
        assertFalse(matchesNativeRecipeOutput(tagged, List.of(new ItemStack(Items.EMERALD))));
    }
}
