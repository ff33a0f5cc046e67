/*
 * Holds the client config as a static singleton that callers read through get(). bootstrap creates
 * config/recipeitemsync and, if the client file is missing, copies the old
 * server/recipeitemsync.json or writes a template. It then parses the file with lenient Gson.
 * loadExisting only reads and never writes. The loaded instance filters virtual ids by namespace,
 * turns manual entries into ItemStacks, and maps the raw viewer string to a ViewerPreference.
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
import net.neoforged.api.distmarker.Dist;

public final class ClientConfigSheet {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final String FILE_NAME = "recipeitemsync.json";
    /**
     * Starts as defaults, so get() before any bootstrap sees no namespace filter (everything
     * allowed) and the "auto" viewer.
     */
    private static ClientConfigSheet INSTANCE = buildDefaults();

    /**
     * Filled by Gson from "namespaces". An empty list allows every virtual id; an entry ending in
     * ":*" has that suffix stripped before matching.
     */
    private final List<String> namespaces = new ArrayList<>();
    private final List<ManualVirtualItem> manualVirtualItems = new ArrayList<>();
    /**
     * Kept as the raw string and parsed on each viewerPreference() call, so an unknown value falls
     * back to AUTO instead of failing the load.
     */
    private String viewerPreference = ViewerPreference.AUTO.configKey();

    private ClientConfigSheet() {
    }

    public static ClientConfigSheet get() {
        return INSTANCE;
    }

    public static void bootstrapClient(Path configRoot) {
        bootstrap(configRoot, Dist.CLIENT);
    }

    /**
     * Read-only path: a missing, empty or unparseable file yields a blank instance and nothing is
     * written to disk.
     */
    public static void loadExisting(Path configRoot) {
        Path configFile = configRoot.resolve("recipeitemsync").resolve(FILE_NAME);
        INSTANCE = readConfig(configFile, false);
    }

    /**
     * The directory must exist before seeding can copy or write into it. Seeding runs before
     * reading so that readConfig parses a migrated legacy file instead of a fresh template.
     */
    public static void bootstrap(Path configRoot, Dist dist) {
        Path modRoot = configRoot.resolve("recipeitemsync");
        Path configFile = modRoot.resolve(FILE_NAME);
        Path legacyServerConfig = modRoot.resolve("server").resolve(FILE_NAME);
        createMissingDirectories(modRoot);
        seedIfMissing(configFile, legacyServerConfig);
        INSTANCE = readConfig(configFile, true);
        RecipeItemSync.LOGGER.info("Initialized Recipe Item Sync config on {}: {}", dist.name(), configFile.toAbsolutePath());
    }

    /**
     * Returns on the first match. A wildcard entry such as "abc:*" is tested as the prefix "abc"
     * through the same matchesNamespace call as a plain entry, so both forms reach one shared
     * rule.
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

    /**
     * Only entries whose toStack succeeds contribute, and hosts shared by several entries collapse
     * into one element of the set.
     */
    public Set<Item> manualHostItems() {
        Set<Item> items = new HashSet<>();
        for (ManualVirtualItem entry : manualVirtualItems) {
            entry.toStack().ifPresent(stack -> items.add(stack.getItem()));
        }
        return items;
    }

    /**
     * Builds fresh stacks on every call and returns them unmodifiable. Entries whose host resolves
     * to air are skipped.
     */
    public List<ItemStack> manualStacks() {
        List<ItemStack> stacks = new ArrayList<>();
        for (ManualVirtualItem entry : manualVirtualItems) {
            entry.toStack().ifPresent(stacks::add);
        }
        return Collections.unmodifiableList(stacks);
    }

    public ViewerPreference viewerPreference() {
        return ViewerPreference.fromConfig(viewerPreference);
    }

    /**
     * An existing client file is never touched. If copying the legacy server file throws, the
     * error is logged and the template is written instead.
     */
    private static void seedIfMissing(Path target, Path legacyServerConfig) {
        if (Files.exists(target)) {
            return;
        }
        try {
            if (Files.exists(legacyServerConfig)) {
                Files.copy(legacyServerConfig, target);
                RecipeItemSync.LOGGER.info("Migrated Recipe Item Sync config from server folder: {}", target.toAbsolutePath());
                return;
            }
        } catch (IOException io) {
            RecipeItemSync.LOGGER.error("Failed to migrate old config into client folder", io);
        }
        writeTemplate(target);
    }

    /**
     * Unlike the read and write helpers, failure here is fatal: it is rethrown unchecked, so
     * bootstrap stops before seeding or reading.
     */
    private static void createMissingDirectories(Path configDir) {
        try {
            Files.createDirectories(configDir);
        } catch (IOException io) {
            throw new UncheckedIOException("Unable to create config directory: " + configDir.toAbsolutePath(), io);
        }
    }

    /**
     * The lenient reader also accepts comments and similar relaxed JSON. Gson returns null for an
     * empty file, which falls through like a read error. With allowWrite, any such file is
     * overwritten by the template and defaults are returned; without it, a blank instance is
     * returned and the disk is left as is.
     */
    private static ClientConfigSheet readConfig(Path configFile, boolean allowWrite) {
        if (Files.isRegularFile(configFile)) {
            try (JsonReader reader = new JsonReader(Files.newBufferedReader(configFile))) {
                reader.setLenient(true);
                ClientConfigSheet loaded = GSON.fromJson(reader, ClientConfigSheet.class);
                if (loaded != null) {
                    RecipeItemSync.LOGGER.info("Loaded Recipe Item Sync config from {}", configFile.toAbsolutePath());
                    return loaded;
                }
            } catch (IOException | JsonParseException ex) {
                RecipeItemSync.LOGGER.error("Failed to read config {} - regenerating defaults", configFile, ex);
            }
        }
        if (allowWrite) {
            writeTemplate(configFile);
            return buildDefaults();
        }
        return new ClientConfigSheet();
    }

    /**
     * Write errors are only logged; callers carry on with in-memory defaults either way.
     */
    private static void writeTemplate(Path configFile) {
        try {
            Files.writeString(configFile, defaultTemplate());
            RecipeItemSync.LOGGER.info("Created Recipe Item Sync template config at {}", configFile.toAbsolutePath());
        } catch (IOException io) {
            RecipeItemSync.LOGGER.error("Unable to write template config {}", configFile, io);
        }
    }

    private static String defaultTemplate() {
        return """
                {
                  "viewerPreference": "auto",
                  "namespaces": [],
                  "manualVirtualItems": []
                }
                """;
    }

    private static ClientConfigSheet buildDefaults() {
        return new ClientConfigSheet();
    }

    /**
     * Deserialized by Gson straight from each element of "manualVirtualItems"; any component
     * missing from the JSON arrives as null.
     */
    public record ManualVirtualItem(String virtualId, String hostItem, Integer customModelData, String displayName, List<String> tooltip) {
        public Optional<ItemStack> toStack() {
            // A missing or unparseable hostItem becomes a barrier. A parsed id absent from the item
            // registry resolves to air, and the entry is dropped.
            Identifier location = hostItem != null ? Identifier.tryParse(hostItem) : null;
            Item item = location != null ? BuiltInRegistries.ITEM.getValue(location) : Items.BARRIER;
            if (item == Items.AIR) {
                return Optional.empty();
            }
            ItemStack base = new ItemStack(item);
            // virtualId is passed on without parsing, and a null tooltip becomes an empty list
            // before the stack is prepared.
            ItemStack prepared = VirtualItemUtil.prepareVirtualStack(base, virtualId, displayName, tooltip == null ? List.of() : tooltip);
            // Only positive values are applied, stored as a single float; for example 3 becomes
            // [3.0]. Null, zero or a negative value leaves the component unset.
            if (customModelData != null && customModelData > 0) {
                prepared.set(DataComponents.CUSTOM_MODEL_DATA, new CustomModelData(List.of(customModelData.floatValue()), List.of(), List.of(), List.of()));
            }
            return Optional.of(prepared);
        }
    }
}
