// Stand-in for Minecraft's net.minecraft.world.item.Items: a plain set of vanilla items.
package net.minecraft.world.item;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponentMap;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;

/**
 * Only a small set of vanilla items is registered here, and each gets just a max stack size as a
 * default component, plus max damage and zero damage when it can wear out. The game's class
 * registers every vanilla item, with many more default components each.
 */
public final class Items {
    public static final Item AIR = register("air", 64, 0);
    public static final Item BARRIER = register("barrier", 64, 0);
    public static final Item CRAFTING_TABLE = register("crafting_table", 64, 0);
    public static final Item CHEST = register("chest", 64, 0);
    public static final Item STICK = register("stick", 64, 0);
    public static final Item DIAMOND = register("diamond", 64, 0);
    public static final Item EMERALD = register("emerald", 64, 0);
    public static final Item IRON_INGOT = register("iron_ingot", 64, 0);
    public static final Item GOLD_INGOT = register("gold_ingot", 64, 0);
    public static final Item GOLD_NUGGET = register("gold_nugget", 64, 0);
    public static final Item COAL = register("coal", 64, 0);
    public static final Item PAPER = register("paper", 64, 0);
    public static final Item BOOK = register("book", 64, 0);
    public static final Item APPLE = register("apple", 64, 0);
    public static final Item GOLDEN_APPLE = register("golden_apple", 64, 0);
    public static final Item BREAD = register("bread", 64, 0);
    public static final Item STONE = register("stone", 64, 0);
    public static final Item COBBLESTONE = register("cobblestone", 64, 0);
    public static final Item OAK_PLANKS = register("oak_planks", 64, 0);
    public static final Item SPRUCE_PLANKS = register("spruce_planks", 64, 0);
    public static final Item BIRCH_PLANKS = register("birch_planks", 64, 0);
    public static final Item OAK_LOG = register("oak_log", 64, 0);
    public static final Item STRING = register("string", 64, 0);
    public static final Item LEATHER = register("leather", 64, 0);
    public static final Item FEATHER = register("feather", 64, 0);
    public static final Item BONE = register("bone", 64, 0);
    public static final Item ROTTEN_FLESH = register("rotten_flesh", 64, 0);
    public static final Item GUNPOWDER = register("gunpowder", 64, 0);
    public static final Item REDSTONE = register("redstone", 64, 0);
    public static final Item LAPIS_LAZULI = register("lapis_lazuli", 64, 0);
    public static final Item QUARTZ = register("quartz", 64, 0);
    public static final Item NETHER_STAR = register("nether_star", 64, 0);
    public static final Item BLAZE_ROD = register("blaze_rod", 64, 0);
    public static final Item ENDER_PEARL = register("ender_pearl", 16, 0);
    public static final Item EXPERIENCE_BOTTLE = register("experience_bottle", 64, 0);
    public static final Item NAME_TAG = register("name_tag", 64, 0);
    public static final Item DIAMOND_SWORD = register("diamond_sword", 1, 1561);
    public static final Item IRON_SWORD = register("iron_sword", 1, 250);
    public static final Item WOODEN_SWORD = register("wooden_sword", 1, 59);
    public static final Item DIAMOND_PICKAXE = register("diamond_pickaxe", 1, 1561);
    public static final Item IRON_PICKAXE = register("iron_pickaxe", 1, 250);
    public static final Item BOW = register("bow", 1, 384);
    public static final Item ARROW = register("arrow", 64, 0);
    public static final Item TOTEM_OF_UNDYING = register("totem_of_undying", 1, 0);
    public static final Item SLIME_BALL = register("slime_ball", 64, 0);
    public static final Item AMETHYST_SHARD = register("amethyst_shard", 64, 0);
    public static final Item COPPER_INGOT = register("copper_ingot", 64, 0);
    public static final Item ENCHANTED_BOOK = register("enchanted_book", 1, 0);
    public static final Item WHEAT = register("wheat", 64, 0);
    public static final Item SUGAR = register("sugar", 64, 0);
    public static final Item EGG = register("egg", 16, 0);
    public static final Item MAP = register("map", 64, 0);
    public static final Item COMPASS = register("compass", 64, 0);
    public static final Item CLOCK = register("clock", 64, 0);
    public static final Item GLASS_BOTTLE = register("glass_bottle", 64, 0);
    public static final Item FLINT = register("flint", 64, 0);

    private Items() {
    }

    public static void bootstrap() {
    }

    private static Item register(String name, int maxStackSize, int maxDamage) {
        Map<DataComponentType<?>, Object> defaults = new LinkedHashMap<>();
        defaults.put(DataComponents.MAX_STACK_SIZE, maxStackSize);
        if (maxDamage > 0) {
            defaults.put(DataComponents.MAX_DAMAGE, maxDamage);
            defaults.put(DataComponents.DAMAGE, 0);
        }
        return Registry.register(BuiltInRegistries.ITEM, Identifier.withDefaultNamespace(name), new Item(new DataComponentMap(defaults)));
    }
}
