// Stand-in for Minecraft's net.minecraft.world.item.ItemStack: an item, a count and a component patch over the item's defaults.
package net.minecraft.world.item;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.JsonOps;

import net.minecraft.ChatFormatting;
import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponentMap;
import net.minecraft.core.component.DataComponentPatch;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.Identifier;
import net.minecraft.util.ExtraCodecs;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.component.ItemLore;
import net.minecraft.world.level.ItemLike;

public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack(Items.AIR, 0);
    public static final Codec<ItemStack> CODEC = ExtraCodecs.JSON.comapFlatMap(json -> decode(json, false), ItemStack::encode);
    public static final Codec<ItemStack> OPTIONAL_CODEC = ExtraCodecs.JSON.comapFlatMap(json -> decode(json, true), ItemStack::encode);
    public static final StreamCodec<RegistryFriendlyByteBuf, ItemStack> STREAM_CODEC = StreamCodec.of(ItemStack::write, ItemStack::read);

    private final Item item;
    private int count;
    private final Map<DataComponentType<?>, Optional<?>> patch = new LinkedHashMap<>();

    public ItemStack(ItemLike item) {
        this(item, 1);
    }

    public ItemStack(ItemLike item, int count) {
        this.item = item.asItem();
        this.count = count;
    }

    public ItemStack(Holder<Item> item) {
        this(item.value(), 1);
    }

    public ItemStack(Holder<Item> item, int count) {
        this(item.value(), count);
    }

    public boolean isEmpty() {
        return this == EMPTY || item == Items.AIR || count <= 0;
    }

    public Item getItem() {
        return isEmpty() ? Items.AIR : item;
    }

    public int getCount() {
        return isEmpty() ? 0 : count;
    }

    public void setCount(int count) {
        if (this != EMPTY)
            this.count = count;
    }

    public void grow(int amount) {
        setCount(count + amount);
    }

    public void shrink(int amount) {
        grow(-amount);
    }

    public int getMaxStackSize() {
        return getOrDefault(DataComponents.MAX_STACK_SIZE, 1);
    }

    public boolean isStackable() {
        return getMaxStackSize() > 1;
    }

    public ItemStack copy() {
        return copyWithCount(getCount());
    }

    public ItemStack copyWithCount(int newCount) {
        if (isEmpty())
            return EMPTY;
        ItemStack copy = new ItemStack(item, newCount);
        copy.patch.putAll(patch);
        return copy;
    }

    @SuppressWarnings("unchecked")
    public <T> T get(DataComponentType<? extends T> type) {
        Optional<?> changed = patch.get(type);
        return changed != null ? (T) changed.orElse(null) : item.components().get(type);
    }

    public <T> T getOrDefault(DataComponentType<? extends T> type, T fallback) {
        T value = get(type);
        return value != null ? value : fallback;
    }

    public boolean has(DataComponentType<?> type) {
        return get(type) != null;
    }

    public <T> T set(DataComponentType<? super T> type, T value) {
        @SuppressWarnings("unchecked")
        T previous = (T) get(type);
        if (value == null) {
            remove(type);
        } else if (value.equals(item.components().get(type))) {
            patch.remove(type);
        } else {
            patch.put(type, Optional.of(value));
        }
        return previous;
    }

    public <T> T remove(DataComponentType<? extends T> type) {
        T previous = get(type);
        if (item.components().has(type))
            patch.put(type, Optional.empty());
        else
            patch.remove(type);
        return previous;
    }

    /**
     * Builds a new merged map on each call, where Minecraft returns the stack's own patched
     * component map.
     */
    public DataComponentMap getComponents() {
        Map<DataComponentType<?>, Object> merged = new LinkedHashMap<>();
        item.components().keySet().forEach(type -> merged.put(type, item.components().get(type)));
        patch.forEach((type, value) -> {
            if (value.isPresent())
                merged.put(type, value.get());
            else
                merged.remove(type);
        });
        return new DataComponentMap(merged);
    }

    public DataComponentPatch getComponentsPatch() {
        return new DataComponentPatch(patch);
    }

    public boolean isComponentsPatchEmpty() {
        return patch.isEmpty();
    }

    public Component getHoverName() {
        Component custom = get(DataComponents.CUSTOM_NAME);
        if (custom != null)
            return custom;
        Component itemName = get(DataComponents.ITEM_NAME);
        return itemName != null ? itemName : getItem().getName(this);
    }

    /**
     * Only name, lore and, for advanced tooltips, id and component count; Minecraft also adds
     * enchantments, attribute modifiers and other component lines.
     */
    public List<Component> getTooltipLines(Item.TooltipContext context, Player player, TooltipFlag flag) {
        List<Component> lines = new ArrayList<>();
        lines.add(has(DataComponents.CUSTOM_NAME) ? getHoverName().copy().withStyle(ChatFormatting.ITALIC) : getHoverName());
        ItemLore lore = get(DataComponents.LORE);
        if (lore != null)
            lore.lines().forEach(line -> lines.add(line.copy().withStyle(ChatFormatting.DARK_PURPLE, ChatFormatting.ITALIC)));
        if (flag.isAdvanced()) {
            lines.add(Component.literal(String.valueOf(BuiltInRegistries.ITEM.getKey(getItem()))).withStyle(ChatFormatting.DARK_GRAY));
            lines.add(Component.literal(getComponents().size() + " component(s)").withStyle(ChatFormatting.DARK_GRAY));
        }
        return lines;
    }

    public static boolean isSameItem(ItemStack first, ItemStack second) {
        return first.getItem() == second.getItem();
    }

    public static boolean isSameItemSameComponents(ItemStack first, ItemStack second) {
        if (!isSameItem(first, second))
            return false;
        return first.isEmpty() && second.isEmpty() || first.getComponents().equals(second.getComponents());
    }

    public static boolean matches(ItemStack first, ItemStack second) {
        return first == second || first.getCount() == second.getCount() && isSameItemSameComponents(first, second);
    }

    @Override
    public String toString() {
        return getCount() + " " + BuiltInRegistries.ITEM.getKey(getItem());
    }

    private static DataResult<ItemStack> decode(JsonElement json, boolean allowEmpty) {
        if (!json.isJsonObject())
            return DataResult.error(() -> "Not an item stack: " + json);
        JsonObject object = json.getAsJsonObject();
        if (allowEmpty && object.isEmpty())
            return DataResult.success(EMPTY);
        if (!object.has("id") || !object.get("id").isJsonPrimitive())
            return DataResult.error(() -> "No key id in " + json);
        Identifier id = Identifier.tryParse(object.get("id").getAsString());
        if (id == null || !BuiltInRegistries.ITEM.containsKey(id))
            return DataResult.error(() -> "Unknown item: " + object.get("id").getAsString());
        if (BuiltInRegistries.ITEM.getValue(id) == Items.AIR)
            return DataResult.error(() -> "Item must not be minecraft:air");
        int count = object.has("count") ? object.get("count").getAsInt() : 1;
        if (count < 1 || count > 99)
            return DataResult.error(() -> "Value must be within range [1;99]: " + count);
        ItemStack stack = new ItemStack(BuiltInRegistries.ITEM.getValue(id), count);
        if (object.has("components")) {
            for (Map.Entry<String, JsonElement> entry : object.getAsJsonObject("components").entrySet()) {
                String error = stack.applyComponent(entry.getKey(), entry.getValue());
                if (error != null)
                    return DataResult.error(() -> error);
            }
        }
        return DataResult.success(stack);
    }

    private String applyComponent(String key, JsonElement value) {
        boolean removal = key.startsWith("!");
        Identifier typeId = Identifier.tryParse(removal ? key.substring(1) : key);
        DataComponentType<?> type = typeId == null ? null : BuiltInRegistries.DATA_COMPONENT_TYPE.getValue(typeId);
        if (type == null)
            return "Unknown component type: " + key;
        if (removal) {
            remove(type);
            return null;
        }
        return setFromJson(type, value);
    }

    private <T> String setFromJson(DataComponentType<T> type, JsonElement value) {
        DataResult<T> decoded = type.codec().parse(JsonOps.INSTANCE, value);
        if (decoded.error().isPresent())
            return "Invalid component " + type + ": " + decoded.error().get().message();
        set(type, decoded.result().orElseThrow());
        return null;
    }

    private static JsonElement encode(ItemStack stack) {
        JsonObject object = new JsonObject();
        if (stack.isEmpty())
            return object;
        object.addProperty("id", String.valueOf(BuiltInRegistries.ITEM.getKey(stack.getItem())));
        object.addProperty("count", stack.getCount());
        if (!stack.patch.isEmpty()) {
            JsonObject components = new JsonObject();
            stack.patch.forEach((type, value) -> {
                if (value.isPresent())
                    components.add(type.toString(), encodeComponent(type, value.get()));
                else
                    components.add("!" + type, new JsonObject());
            });
            object.add("components", components);
        }
        return object;
    }

    @SuppressWarnings("unchecked")
    private static <T> JsonElement encodeComponent(DataComponentType<T> type, Object value) {
        return type.codec().encodeStart(JsonOps.INSTANCE, (T) value).getOrThrow();
    }

    /**
     * Items go by identifier and set components as JSON text, unlike Minecraft, which sends
     * registry ids and each component's own stream codec.
     */
    private static void write(RegistryFriendlyByteBuf buffer, ItemStack stack) {
        buffer.writeVarInt(stack.getCount());
        if (stack.isEmpty())
            return;
        buffer.writeIdentifier(BuiltInRegistries.ITEM.getKey(stack.getItem()));
        buffer.writeVarInt(stack.patch.size());
        stack.patch.forEach((type, value) -> {
            buffer.writeIdentifier(BuiltInRegistries.DATA_COMPONENT_TYPE.getKey(type));
            buffer.writeBoolean(value.isPresent());
            value.ifPresent(present -> buffer.writeUtf(encodeComponent(type, present).toString(), 262144));
        });
    }

    private static ItemStack read(RegistryFriendlyByteBuf buffer) {
        int count = buffer.readVarInt();
        if (count <= 0)
            return EMPTY;
        ItemStack stack = new ItemStack(BuiltInRegistries.ITEM.getValue(buffer.readIdentifier()), count);
        int changes = buffer.readVarInt();
        for (int index = 0; index < changes; index++) {
            DataComponentType<?> type = Objects.requireNonNull(BuiltInRegistries.DATA_COMPONENT_TYPE.getValue(buffer.readIdentifier()));
            if (buffer.readBoolean()) {
                String error = stack.setFromJson(type, JsonParser.parseString(buffer.readUtf(262144)));
                if (error != null)
                    throw new IllegalStateException(error);
            } else {
                stack.patch.put(type, Optional.empty());
            }
        }
        return stack;
    }
}
