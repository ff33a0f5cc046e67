// Stand-in for Minecraft's net.minecraft.world.item.component.ItemLore: extra tooltip lines of an item.
package net.minecraft.world.item.component;

import java.util.List;

import com.mojang.serialization.Codec;

import net.minecraft.network.chat.Component;

public record ItemLore(List<Component> lines) {
    public static final Codec<ItemLore> CODEC = Component.CODEC.listOf().xmap(ItemLore::new, ItemLore::lines);

    public ItemLore {
        lines = List.copyOf(lines);
    }
}
