// Stand-in for Minecraft's net.minecraft.server.ReloadableServerRegistries: the loot tables of the
// loaded data packs (data/<ns>/loot_table/**.json).
package net.minecraft.server;

import java.io.Reader;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import com.google.gson.JsonParser;

import net.minecraft.core.HolderLookup;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.level.storage.loot.LootTable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ReloadableServerRegistries {
    private static final Logger LOGGER = LoggerFactory.getLogger(ReloadableServerRegistries.class);
    private static final String FOLDER = "loot_table";

    /** Reads every loot table; a table that fails to parse is logged and left out. */
    public static Holder load(ResourceManager resourceManager, HolderLookup.Provider registries) {
        Map<Identifier, LootTable> tables = new TreeMap<>();
        // Only loot tables are read, synchronously; Minecraft's version also loads predicates and
        // item modifiers, on background threads.
        for (Map.Entry<Identifier, Resource> file : resourceManager.listResources(FOLDER, id -> id.getPath().endsWith(".json")).entrySet()) {
            String path = file.getKey().getPath();
            Identifier id = Identifier.fromNamespaceAndPath(file.getKey().getNamespace(),
                    path.substring(FOLDER.length() + 1, path.length() - ".json".length()));
            try (Reader reader = file.getValue().openAsReader()) {
                tables.put(id, LootTable.parse(JsonParser.parseReader(reader).getAsJsonObject(), registries));
            } catch (Exception exception) {
                LOGGER.error("Couldn't parse loot table {}: {}", id, exception.toString());
            }
        }
        return new Holder(tables);
    }

    public static class Holder {
        private final Map<Identifier, LootTable> lootTables;

        public Holder(Map<Identifier, LootTable> lootTables) {
            this.lootTables = lootTables;
        }

        /** LootTable.EMPTY for an unknown id. */
        public LootTable getLootTable(ResourceKey<LootTable> key) {
            return lootTables.getOrDefault(key.identifier(), LootTable.EMPTY);
        }

        public Set<Identifier> lootTableIds() {
            return lootTables.keySet();
        }
    }
}
