/*
 * Exercises ServerConfigSheet in two modes. bootstrapForClient seeds a server copy from config
 * files that already exist, and loadForServer reads recipeitemsync/server/recipeitemsync.json
 * directly. Both modes publish the result through ServerConfigSheet.get(). The tests check which
 * source wins during seeding, that a missing or broken server file is replaced by the template
 * with open defaults, and how namespaces and manual virtual items are parsed.
 */
package net.alrinix.recipeitemsync.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.alrinix.recipeitemsync.util.VirtualItemUtil;
import net.minecraft.core.component.DataComponents;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

class ServerConfigSheetTest {
    @TempDir
    Path root;

    /**
     * Writes a config whose only setting is one namespace, so the test can tell which file was
     * loaded from which namespace is then allowed.
     */
    private void file(String path, String namespace) throws IOException {
        Path file = root.resolve(path);
        Files.createDirectories(file.getParent());
        Files.writeString(file, "{\"namespaces\": [\"" + namespace + "\"]}");
    }

    @Test
    void bootstrapForClientSeedsFromModFolderFirstThenConfigRoot() throws IOException {
        file("recipeitemsync/recipeitemsync.json", "mod_folder");
        file("recipeitemsync.json", "flat");
        // Both the mod-folder file and the flat file exist, and the mod-folder one wins.
        ServerConfigSheet.bootstrapForClient(root);
        assertTrue(ServerConfigSheet.get().allowsVirtualId("mod_folder:x"));

        // The first bootstrap wrote the server copy, so it must be deleted together with the
        // mod-folder file to force the next seeding to fall back to the flat file at the config
        // root.
        Files.delete(root.resolve("recipeitemsync/server/recipeitemsync.json"));
        Files.delete(root.resolve("recipeitemsync/recipeitemsync.json"));
        ServerConfigSheet.bootstrapForClient(root);
        assertTrue(ServerConfigSheet.get().allowsVirtualId("flat:x"));
        assertFalse(ServerConfigSheet.get().allowsVirtualId("mod_folder:x"));
    }

    @Test
    void brokenOrMissingServerFileGetsTemplateAndDefaults() throws IOException {
        // No file exists yet, so loading writes the template, which includes an empty
        // manualVirtualItems array.
        ServerConfigSheet.loadForServer(root);
        Path config = root.resolve("recipeitemsync/server/recipeitemsync.json");
        String template = Files.readString(config);
        assertTrue(template.contains("\"manualVirtualItems\": []"), template);

        // After a parse failure, the defaults allow any namespace and the file is rewritten with
        // exactly the template text.
        Files.writeString(config, "not json at all {");
        ServerConfigSheet.loadForServer(root);
        assertTrue(ServerConfigSheet.get().allowsVirtualId("any:x"));
        assertEquals(template, Files.readString(config));
    }

    @Test
    void namespaceFilterAndManualItems() throws IOException {
        Files.createDirectories(root.resolve("recipeitemsync/server"));
        Files.writeString(root.resolve("recipeitemsync/server/recipeitemsync.json"), """
                {"namespaces": ["minecraft:*", "ris"], "manualVirtualItems": [
                  {"virtualId": "gem", "hostItem": "minecraft:emerald", "customModelData": 0},
                  {"virtualId": "ris:bad_host", "hostItem": "Not An Id"}]}""");
        ServerConfigSheet.loadForServer(root);
        ServerConfigSheet config = ServerConfigSheet.get();

        assertTrue(config.allowsVirtualId("minecraft:gem"));
        assertTrue(config.allowsVirtualId("ris:any"));
        assertFalse(config.allowsVirtualId("other:gem"));

        List<ItemStack> stacks = config.manualStacks();
        assertEquals(1, stacks.size());
        assertEquals(Items.EMERALD, stacks.getFirst().getItem());
        assertEquals("minecraft:gem", VirtualItemUtil.getVirtualId(stacks.getFirst()));
        // A customModelData of 0 is kept as a single float 0.0 rather than being treated as unset.
        assertEquals(List.of(0.0f), stacks.getFirst().get(DataComponents.CUSTOM_MODEL_DATA).floats());
    }
}
