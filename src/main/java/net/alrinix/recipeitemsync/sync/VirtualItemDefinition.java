/*
 * Describes one virtual item for syncing: its string id, source recipe and base item identifiers,
 * the ItemStack to show, a quantity, search tags and a provenance string. The codec writes these
 * in field order, with the tags as a counted list. The compact constructor copies the stack and
 * the tag list, so a definition shares no mutable state with the values passed in.
 */
package net.alrinix.recipeitemsync.sync;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;

public record VirtualItemDefinition(
        String stableVirtualId,
        Identifier sourceRecipeId,
        Identifier baseItemId,
        ItemStack stack,
        int quantity,
        List<String> searchTags,
        String provenance
) {
    public static final StreamCodec<RegistryFriendlyByteBuf, VirtualItemDefinition> STREAM_CODEC = StreamCodec.of(
            (buffer, item) -> {
                buffer.writeUtf(item.stableVirtualId());
                Identifier.STREAM_CODEC.encode(buffer, item.sourceRecipeId());
                Identifier.STREAM_CODEC.encode(buffer, item.baseItemId());
                // ItemStack.STREAM_CODEC needs registry access, which is why every codec here uses
                // RegistryFriendlyByteBuf as its buffer type.
                ItemStack.STREAM_CODEC.encode(buffer, item.stack());
                buffer.writeVarInt(item.quantity());
                // The tag count goes first so the reader can size its list. With no tags, only a
                // zero is written before the provenance.
                buffer.writeVarInt(item.searchTags().size());
                for (String searchTag : item.searchTags()) {
                    ByteBufCodecs.STRING_UTF8.encode(buffer, searchTag);
                }
                buffer.writeUtf(item.provenance());
            },
            buffer -> {
                String stableVirtualId = buffer.readUtf();
                Identifier sourceRecipeId = Identifier.STREAM_CODEC.decode(buffer);
                Identifier baseItemId = Identifier.STREAM_CODEC.decode(buffer);
                ItemStack stack = ItemStack.STREAM_CODEC.decode(buffer);
                int quantity = buffer.readVarInt();
                int tagCount = buffer.readVarInt();
                List<String> searchTags = new ArrayList<>(tagCount);
                for (int i = 0; i < tagCount; i++) {
                    searchTags.add(ByteBufCodecs.STRING_UTF8.decode(buffer));
                }
                String provenance = buffer.readUtf();
                return new VirtualItemDefinition(stableVirtualId, sourceRecipeId, baseItemId, stack.copy(), quantity, List.copyOf(searchTags), provenance);
            }
    );

    /**
     * Later edits to the ItemStack passed in do not reach this record. List.copyOf makes the tags
     * unmodifiable and throws on a null tag.
     */
    public VirtualItemDefinition {
        stack = stack.copy();
        searchTags = List.copyOf(searchTags);
    }
}
