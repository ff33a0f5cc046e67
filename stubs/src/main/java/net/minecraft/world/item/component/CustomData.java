// Stand-in for Minecraft's net.minecraft.world.item.component.CustomData: free-form tag data on an item.
package net.minecraft.world.item.component;

import java.util.function.Consumer;

import com.google.gson.JsonElement;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.ExtraCodecs;

/**
 * Keeps a compound tag as item data. The of and update methods copy the tag, so later changes to
 * the caller's tag do not show through.
 */
public final class CustomData {
    public static final CustomData EMPTY = new CustomData(new CompoundTag());
    /**
     * Decodes only a JSON object into the tag. The game's codec also accepts the tag written as an
     * SNBT string.
     */
    public static final Codec<CustomData> CODEC = ExtraCodecs.JSON.comapFlatMap(CustomData::fromJson, data -> data.tag.toJson());
    private final CompoundTag tag;

    private CustomData(CompoundTag tag) {
        this.tag = tag;
    }

    public static CustomData of(CompoundTag tag) {
        return new CustomData(tag.copy());
    }

    private static DataResult<CustomData> fromJson(JsonElement json) {
        return json.isJsonObject() ? DataResult.success(new CustomData(CompoundTag.fromJson(json.getAsJsonObject())))
                : DataResult.error(() -> "Not a compound tag: " + json);
    }

    public boolean contains(String key) {
        return tag.contains(key);
    }

    public CompoundTag copyTag() {
        return tag.copy();
    }

    public CustomData update(Consumer<CompoundTag> updater) {
        CompoundTag copy = tag.copy();
        updater.accept(copy);
        return new CustomData(copy);
    }

    public boolean isEmpty() {
        return tag.isEmpty();
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof CustomData data && data.tag.equals(tag);
    }

    @Override
    public int hashCode() {
        return tag.hashCode();
    }

    @Override
    public String toString() {
        return tag.toString();
    }
}
