/*
 * Describes one declared variant as a record decoded by CODEC, which maps snake_case keys onto the
 * components.
 */
package net.alrinix.recipeitemsync.variant;

import com.google.gson.JsonElement;
import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.List;
import java.util.Map;

import net.minecraft.resources.Identifier;
import net.minecraft.util.ExtraCodecs;

public record VariantDefinition(
    Identifier id,
    Identifier baseItem,
    int customModelData,
    String displayName,
    List<String> lore,
    List<String> searchTags,
    Map<String, JsonElement> extraComponents
) {
    /**
     * id, base_item, custom_model_data and display_name are required. lore and search_tags default
     * to empty lists, and extra_components to an empty map of raw JSON values.
     */
    public static final Codec<VariantDefinition> CODEC = RecordCodecBuilder.create(instance -> instance.group(
        Identifier.CODEC.fieldOf("id").forGetter(VariantDefinition::id),
        Identifier.CODEC.fieldOf("base_item").forGetter(VariantDefinition::baseItem),
        Codec.INT.fieldOf("custom_model_data").forGetter(VariantDefinition::customModelData),
        Codec.STRING.fieldOf("display_name").forGetter(VariantDefinition::displayName),
        Codec.STRING.listOf().optionalFieldOf("lore", List.of()).forGetter(VariantDefinition::lore),
        Codec.STRING.listOf().optionalFieldOf("search_tags", List.of()).forGetter(VariantDefinition::searchTags),
        Codec.unboundedMap(Codec.STRING, ExtraCodecs.JSON).optionalFieldOf("extra_components", Map.of()).forGetter(VariantDefinition::extraComponents)
    ).apply(instance, VariantDefinition::new));

    /**
     * Plain concatenation keeps the id's own colon: id mymod:ruby_sword gives
     * ris:mymod:ruby_sword.
     */
    public String subtypeKey() {
        return "ris:" + id.toString();
    }
}
