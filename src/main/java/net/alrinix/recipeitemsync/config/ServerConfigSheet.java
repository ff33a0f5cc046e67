/*
 * Holds the server-side config as a static singleton, stored under config/recipeitemsync/server.
 * bootstrapForClient seeds that file from either of two older locations before reading it.
 * loadForServer only makes sure the folder exists and reads the file. Both entry points write a
 * template when the file is missing or unreadable. The instance offers the same namespace filter
 * and manual-stack helpers as the client sheet, without a viewer preference. Its manual entries
 * are a Gson-filled class that validates both ids before building a stack.
 */
package net.alrinix.recipeitemsync.config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.google.gson.stream.JsonReader;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import net.alrinix.recipeitemsync.RecipeItemSync;
import net.alrinix.recipeitemsync.util.VirtualItemUtil;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.CustomModelData;

public final class ServerConfigSheet {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final String FILE_NAME = "recipeitemsync.json";
    /**
     * Starts as defaults, so get() before loading allows every namespace and has no manual items.
     */
    private static ServerConfigSheet INSTANCE = buildDefaults();

    private final List<String> namespaces = new ArrayList<>();
    private final List<ManualVirtualItem> manualVirtualItems = new ArrayList<>();

    private ServerConfigSheet() {
    }

    public static ServerConfigSheet get() {
        return INSTANCE;
    }

    /**
     * Lookup order: keep an existing server/recipeitemsync.json; otherwise copy
     * recipeitemsync/recipeitemsync.json, then recipeitemsync.json in the config root; otherwise
     * write the template.
     */
    public static void bootstrapForClient(Path configRoot) {
        Path modRoot = configRoot.resolve("recipeitemsync");
        Path serverDir = modRoot.resolve("server");
        Path serverConfig = serverDir.resolve(FILE_NAME);
        Path legacyRootConfig = modRoot.resolve(FILE_NAME);
        Path legacyFlatConfig = configRoot.resolve(FILE_NAME);
        createMissingDirectories(serverDir);
        seedIfMissing(serverConfig, legacyRootConfig, legacyFlatConfig);
        INSTANCE = readConfig(serverConfig, true);
    }

    /**
     * Skips any legacy migration. A missing or broken file is still replaced by the template,
     * because allowWrite is true.
     */
    public static void loadForServer(Path configRoot) {
        Path serverConfig = configRoot.resolve("recipeitemsync").resolve("server").resolve(FILE_NAME);
        createMissingDirectories(serverConfig.getParent());
        INSTANCE = readConfig(serverConfig, true);
    }

    /**
     * Same rules as the client sheet: an empty list allows all ids, ":*" entries match on the
     * stripped prefix, and the first match wins.
     */
    public boolean allowsVirtualId(String virtualId) {
        if (namespaces.isEmpty()) {
            return true;
        }
        for (String entry : namespaces) {
            if (entry.endsWith(":*")) {
                String prefix = entry.substring(0, entry.length() - 2);
                if (VirtualItemUtil.matchesNamespace(virtualId, prefix)) {
                    return true;
                }
                continue;
            }
            if (VirtualItemUtil.matchesNamespace(virtualId, entry)) {
                return true;
            }
        }
        return false;
    }

    public List<ManualVirtualItem> manualVirtualItems() {
        return Collections.unmodifiableList(manualVirtualItems);
    }

    public Set<Item> manualHostItems() {
        Set<Item> items = new HashSet<>();
        for (ManualVirtualItem entry : manualVirtualItems) {
            entry.toStack().ifPresent(stack -> items.add(stack.getItem()));
        }
        return items;
    }

    public List<ItemStack> manualStacks() {
        List<ItemStack> stacks = new ArrayList<>();
        for (ManualVirtualItem entry : manualVirtualItems) {
            entry.toStack().ifPresent(stacks::add);
        }
        return Collections.unmodifiableList(stacks);
    }

    /**
     * The first legacy file that exists wins. A copy failure is logged and falls through to
     * writing the template, so the target exists afterwards unless that write fails too.
     */
    private static void seedIfMissing(Path target, Path legacyRootConfig, Path legacyFlatConfig) {
        if (Files.exists(target)) {
            return;
        }
        try {
            if (Files.exists(legacyRootConfig)) {
                Files.copy(legacyRootConfig, target);
                RecipeItemSync.LOGGER.info("Copied legacy Recipe Item Sync config to server folder: {}", target.toAbsolutePath());
                return;
            }
            if (Files.exists(legacyFlatConfig)) {
                Files.copy(legacyFlatConfig, target);
                RecipeItemSync.LOGGER.info("Copied flat Recipe Item Sync config to server folder: {}", target.toAbsolutePath());
                return;
            }
        } catch (IOException io) {
            RecipeItemSync.LOGGER.error("Failed to mirror old config into server folder", io);
        }
        writeTemplate(target);
    }

    private static void createMissingDirectories(Path serverDir) {
        try {
            Files.createDirectories(serverDir);
        } catch (IOException io) {
            throw new UncheckedIOException("Unable to create config directory: " + serverDir.toAbsolutePath(), io);
        }
    }

    /**
     * Unlike the client sheet, every fallback returns buildDefaults(); allowWrite only decides
     * whether the template is written to disk first.
     */
    private static ServerConfigSheet readConfig(Path serverConfig, boolean allowWrite) {
        if (Files.isRegularFile(serverConfig)) {
            try (JsonReader reader = new JsonReader(Files.newBufferedReader(serverConfig))) {
                reader.setLenient(true);
                ServerConfigSheet loaded = GSON.fromJson(reader, ServerConfigSheet.class);
                if (loaded != null) {
                    RecipeItemSync.LOGGER.info("Loaded Recipe Item Sync config from {}", serverConfig.toAbsolutePath());
                    return loaded;
                }
            } catch (IOException | JsonParseException ex) {
                RecipeItemSync.LOGGER.error("Failed to read config {} - regenerating defaults", serverConfig, ex);
            }
        }
        if (allowWrite) {
            writeTemplate(serverConfig);
        }
        return buildDefaults();
    }

    /**
     * Errors are only logged, so loading continues with defaults even if the file cannot be
     * written.
     */
    private static void writeTemplate(Path serverConfig) {
        try {
            Files.writeString(serverConfig, defaultTemplate());
            RecipeItemSync.LOGGER.info("Created Recipe Item Sync template config at {}", serverConfig.toAbsolutePath());
        } catch (IOException io) {
            RecipeItemSync.LOGGER.error("Unable to write template config {}", serverConfig, io);
        }
    }

    private static String defaultTemplate() {
        return """
                {
                  "namespaces": [],
                  "manualVirtualItems": []
                }
                """;
    }

    private static ServerConfigSheet buildDefaults() {
        return new ServerConfigSheet();
    }

    /**
     * Gson fills these private fields through the implicit no-argument constructor, so tooltip
     * stays an empty list when the key is absent.
     */
    public static final class ManualVirtualItem {
        private String virtualId;
        private String hostItem;
        private Integer customModelData;
        private String displayName;
        private List<String> tooltip = List.of();

        public String virtualId() {
            return virtualId;
        }

        public String hostItem() {
            return hostItem;
        }

        public Integer customModelData() {
            return customModelData;
        }

        public String displayName() {
            return displayName;
        }

        public List<String> tooltip() {
            return tooltip;
        }

        /**
         * Needs both ids present and parseable and a host that resolves to a non-air item. For
         * example, virtualId "Foo Bar" fails tryParse because of the uppercase letters and the
         * space, so the entry yields no stack.
         */
        public Optional<ItemStack> toStack() {
            if (virtualId == null || hostItem == null) {
                return Optional.empty();
            }
            Identifier hostId = Identifier.tryParse(hostItem);
            // Parsing also normalises the id passed on below: "gem" becomes "minecraft:gem".
            Identifier virtual = Identifier.tryParse(virtualId);
            if (hostId == null || virtual == null) {
                return Optional.empty();
            }
            Item item = BuiltInRegistries.ITEM.getValue(hostId);
            if (item == null || item == Items.AIR) {
                return Optional.empty();
            }
            ItemStack stack = new ItemStack(item);
            // Any non-null value is applied here, including zero or a negative number, whereas the
            // client sheet requires a value above zero.
            if (customModelData != null) {
                stack.set(DataComponents.CUSTOM_MODEL_DATA, new CustomModelData(List.of(customModelData.floatValue()), List.of(), List.of(), List.of()));
            }
            VirtualItemUtil.applyVirtualMetadata(stack, virtual.toString(), displayName, tooltip);
            return Optional.of(stack);
        }
    }
}
