/*
 * Checks VirtualItemUtil in three areas: which virtual ids count as belonging to a namespace, how
 * a display name and lore are added without overwriting ones already set, and how the hidden id is
 * read back from custom data, including from the legacy key.
 */
package net.alrinix.recipeitemsync.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.component.ItemLore;

class VirtualItemUtilTest {
    @Test
    void matchesNamespace() {
        // ris: and recipeitemsync: ids match recipeitemsync itself, or another namespace when that
        // namespace is the first path segment. A single-segment path such as gem does not count as
        // a namespace. Other namespaces match only exactly, with no normalization, so "My Mod"
        // does not match "mymod".
        assertTrue(VirtualItemUtil.matchesNamespace("mymod:gem", "mymod"));
        assertTrue(VirtualItemUtil.matchesNamespace("ris:gem", "recipeitemsync"));
        assertTrue(VirtualItemUtil.matchesNamespace("ris:mymod/gem/cmd", "mymod"));
        assertTrue(VirtualItemUtil.matchesNamespace("recipeitemsync:mymod/gem", "mymod"));
        assertFalse(VirtualItemUtil.matchesNamespace("ris:gem", "gem"));
        assertFalse(VirtualItemUtil.matchesNamespace("other:mymod/gem", "mymod"));
        assertTrue(VirtualItemUtil.matchesNamespace("My Mod:Gem", "My Mod"));
        assertFalse(VirtualItemUtil.matchesNamespace("My Mod:Gem", "mymod"));
    }

    @Test
    void existingNameAndLoreKeptMissingOnesAdded() {
        ItemStack named = new ItemStack(Items.STICK);
        named.set(DataComponents.CUSTOM_NAME, Component.literal("Wand"));
        named.set(DataComponents.LORE, new ItemLore(List.of(Component.literal("Old"))));
        // When a name and lore are already set, both stay untouched, yet the virtual id is still
        // attached.
        VirtualItemUtil.applyVirtualMetadata(named, "ris:wand", "Hint", List.of("New"));
        assertEquals("Wand", named.getHoverName().getString());
        assertEquals(List.of("Old"), lore(named));
        assertEquals("ris:wand", VirtualItemUtil.getVirtualId(named));

        ItemStack plain = new ItemStack(Items.STICK);
        // prepareVirtualStack leaves its argument's component patch empty and returns a changed
        // stack. The name becomes the hint followed by the id in parentheses, and the lore is the
        // given lines followed by the id.
        ItemStack hinted = VirtualItemUtil.prepareVirtualStack(plain, "ris:wand", "Hint", List.of("New"));
        assertTrue(plain.isComponentsPatchEmpty());
        assertEquals("Hint (ris:wand)", hinted.getHoverName().getString());
        assertEquals(List.of("New", "ris:wand"), lore(hinted));
        // With no hint, the name comes from the id's path rather than the item, so golden_apple on
        // a stick becomes "Golden Apple (ris:golden_apple)".
        assertEquals("Golden Apple (ris:golden_apple)",
                VirtualItemUtil.prepareVirtualStack(plain, "ris:golden_apple", null, null).getHoverName().getString());
    }

    @Test
    void legacyKeyReadAsFallbackAndKeptOnAttach() {
        // A stack with only the legacy key still yields its id. Attaching a new id makes that id
        // the one read back, while the legacy entry stays in the custom data.
        CompoundTag tag = new CompoundTag();
        tag.putString(VirtualItemUtil.LEGACY_DATA_KEY, "ris:old");
        ItemStack stack = new ItemStack(Items.STICK);
        stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
        assertEquals("ris:old", VirtualItemUtil.getVirtualId(stack));

        VirtualItemUtil.attachHiddenVirtualId(stack, "ris:new");
        assertEquals("ris:new", VirtualItemUtil.getVirtualId(stack));
        assertEquals("ris:old", stack.get(DataComponents.CUSTOM_DATA).copyTag().getString(VirtualItemUtil.LEGACY_DATA_KEY).orElseThrow());
    }

    private static List<String> lore(ItemStack stack) {
        return stack.get(DataComponents.LORE).lines().stream().map(Component::getString).toList();
    }
}
