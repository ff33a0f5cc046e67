/*
 * Marks stacks as virtual by writing a ris-namespace id into custom data under a current and a
 * legacy key. When the stack has none, it also adds a generated name and a lore line showing the
 * id. getVirtualId and buildSubtypeKey read that marking back, and matchesNamespace decides which
 * config namespace a virtual id belongs to.
 */
package net.alrinix.recipeitemsync.util;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.component.CustomModelData;
import net.minecraft.world.item.component.ItemLore;

public final class VirtualItemUtil {
    public static final String GENERATED_NAMESPACE = "ris";
    public static final String DATA_KEY = "recipeitemsync:virtual_id";
    public static final String LEGACY_DATA_KEY = "recipesync:virtual_id";

    private VirtualItemUtil() {
    }

    public static String generatedVirtualId(String path) {
        return GENERATED_NAMESPACE + ":" + path;
    }

    /**
     * Example with ris:mymod/ruby_sword/name and mymod: the namespace ris differs, but for
     * generated ids the path before the first slash, mymod, is compared and matches. An id that
     * fails to parse falls back to the text before its first colon and can only match directly.
     */
    public static boolean matchesNamespace(String virtualId, String configuredNamespace) {
        Identifier parsed = Identifier.tryParse(virtualId);
        String namespace = parsed != null ? parsed.getNamespace() : virtualId.split(":", 2)[0];
        if (namespace.equals(configuredNamespace)) {
            return true;
        }
        if (namespace.equals(GENERATED_NAMESPACE) && configuredNamespace.equals("recipeitemsync")) {
            return true;
        }
        if (parsed != null && (namespace.equals(GENERATED_NAMESPACE) || namespace.equals("recipeitemsync"))) {
            int separator = parsed.getPath().indexOf('/');
            return separator > 0 && parsed.getPath().substring(0, separator).equals(configuredNamespace);
        }
        return false;
    }

    public static ItemStack prepareVirtualStack(ItemStack original, String virtualId, String displayNameHint, List<String> tooltipLines) {
        ItemStack stack = original.copy();
        applyVirtualMetadata(stack, virtualId, displayNameHint, tooltipLines);
        return stack;
    }

    public static void applyVirtualMetadata(ItemStack stack, String virtualId, String displayNameHint, List<String> tooltipLines) {
        attachVirtualId(stack, virtualId);
        applyDisplayName(stack, virtualId, displayNameHint);
        applyTooltip(stack, virtualId, tooltipLines);
    }

    public static String getVirtualId(ItemStack stack) {
        CustomData data = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY);
        // The current key is preferred, and the legacy key is read only when the current one is
        // absent. A value that is not a string gives null.
        if (data.contains(DATA_KEY)) {
            return data.copyTag().getString(DATA_KEY).orElse(null);
        }
        if (data.contains(LEGACY_DATA_KEY)) {
            return data.copyTag().getString(LEGACY_DATA_KEY).orElse(null);
        }
        return null;
    }

    public static String buildSubtypeKey(ItemStack stack) {
        String virtualId = getVirtualId(stack);
        if (virtualId == null) {
            return null;
        }

        // The key has the shape virtual=<id>|cmd=<first float>|cdata=<hex hash>|components=<hex
        // hash>. A found id lives in custom data, so the cdata part is present whenever a key is
        // returned.
        StringBuilder builder = new StringBuilder("virtual=").append(virtualId);
        CustomModelData modelData = stack.get(DataComponents.CUSTOM_MODEL_DATA);
        if (modelData != null) {
            builder.append("|cmd=").append(modelData.getFloat(0));
        }

        CustomData customData = stack.get(DataComponents.CUSTOM_DATA);
        if (customData != null && customData != CustomData.EMPTY) {
            builder.append("|cdata=").append(Integer.toHexString(customData.hashCode()));
        }

        if (!stack.isComponentsPatchEmpty()) {
            builder.append("|components=").append(Integer.toHexString(stack.getComponentsPatch().hashCode()));
        }

        return builder.toString();
    }

    public static void attachHiddenVirtualId(ItemStack stack, String virtualId) {
        attachVirtualId(stack, virtualId);
    }

    private static void attachVirtualId(ItemStack stack, String virtualId) {
        // CustomData.update returns a new value, so the result must be set back on the stack. The
        // current key is always overwritten, while the legacy key is written only when absent, so
        // an older legacy value is kept.
        CustomData customData = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY)
            .update(tag -> {
                tag.putString(DATA_KEY, virtualId);
                if (!tag.contains(LEGACY_DATA_KEY)) {
                    tag.putString(LEGACY_DATA_KEY, virtualId);
                }
            });
        stack.set(DataComponents.CUSTOM_DATA, customData);
    }

    private static void applyDisplayName(ItemStack stack, String virtualId, String displayNameHint) {
        if (stack.has(DataComponents.CUSTOM_NAME) || stack.has(DataComponents.ITEM_NAME)) {
            return;
        }

        String baseName = displayNameHint == null || displayNameHint.isBlank()
            ? humanizeVirtualId(virtualId)
            : displayNameHint;

        // Example: hint Ruby Sword and id ris:mymod/ruby_sword/name give Ruby Sword
        // (ris:mymod/ruby_sword/name). An existing custom or item name skips this entirely.
        Component name = Component.literal(baseName + " (" + virtualId + ")");
        stack.set(DataComponents.CUSTOM_NAME, name);
    }

    private static void applyTooltip(ItemStack stack, String virtualId, List<String> tooltipLines) {
        // Existing lore is left untouched and gets no id line. Otherwise caller lines come first
        // and the id is appended last in dark gray; a null tooltipLines counts as empty.
        if (stack.has(DataComponents.LORE)) {
            return;
        }

        List<Component> components = new ArrayList<>();
        if (tooltipLines != null) {
            for (String line : tooltipLines) {
                components.add(Component.literal(line));
            }
        }
        components.add(Component.literal(virtualId).withStyle(ChatFormatting.DARK_GRAY));
        stack.set(DataComponents.LORE, new ItemLore(components));
    }

    private static String humanizeVirtualId(String virtualId) {
        Identifier id = Identifier.tryParse(virtualId);
        if (id == null) {
            return virtualId;
        }

        // Only _ and - split words, so slashes stay: ris:mymod/ruby_sword gives Mymod/ruby Sword.
        // Runs of separators leave empty words, which are kept and become extra spaces.
        String[] words = id.getPath().split("[_-]");
        for (int i = 0; i < words.length; i++) {
            String word = words[i];
            if (word.isEmpty()) {
                continue;
            }
            words[i] = word.substring(0, 1).toUpperCase(Locale.ROOT) + word.substring(1);
        }
        return String.join(" ", words);
    }
}
