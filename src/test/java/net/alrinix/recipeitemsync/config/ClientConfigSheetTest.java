/*
 * Exercises ClientConfigSheet against a temporary config root. Each bootstrap with Dist.CLIENT
 * reads recipeitemsync/recipeitemsync.json, and the loaded sheet is then read through
 * ClientConfigSheet.get(). The tests cover writing and restoring the default template, copying an
 * older server-side file when the client file is absent, filtering virtual ids by namespace, and
 * turning manual virtual item entries into stacks with their fallbacks.
 */
package net.alrinix.recipeitemsync.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.alrinix.recipeitemsync.util.VirtualItemUtil;
import net.minecraft.core.component.DataComponents;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.api.distmarker.Dist;

class ClientConfigSheetTest {
    /**
     * JUnit gives each test its own fresh directory, so config files written by one test are not
     * seen by another.
     */
    @TempDir
    Path root;

    /**
     * Parent folders are created first because every config path here lies in a subfolder; the
     * written path is returned.
     */
    private Path file(String path, String json) throws IOException {
        Path file = root.resolve(path);
        Files.createDirectories(file.getParent());
        return Files.writeString(file, json);
    }

    /**
     * Each call reloads from disk, so a test can rewrite a file and bootstrap again to see the
     * change.
     */
    private ClientConfigSheet bootstrap() {
        ClientConfigSheet.bootstrap(root, Dist.CLIENT);
        return ClientConfigSheet.get();
    }

    @Test
    void templateWrittenWhenMissingAndBrokenFileRegenerated() throws IOException {
        Path config = root.resolve("recipeitemsync/recipeitemsync.json");
        assertEquals(ViewerPreference.AUTO, bootstrap().viewerPreference());
        String template = Files.readString(config);
        assertTrue(template.contains("\"viewerPreference\": \"auto\""), template);

        // The missing closing brace makes the file unparseable. The sheet then falls back to
        // defaults that allow any namespace, so "b:x" passes although only "a" was listed, and the
        // file is overwritten with the same template text.
        file("recipeitemsync/recipeitemsync.json", "{\"namespaces\": [\"a\"], \"viewerPreference\": \"jei\"");
        assertTrue(bootstrap().allowsVirtualId("b:x"));
        assertEquals(template, Files.readString(config));
    }

    @Test
    void legacyServerCopyMigratedOnlyWhenClientFileIsMissing() throws IOException {
        // Only the legacy server copy exists, so bootstrap copies its content unchanged into the
        // client location.
        file("recipeitemsync/server/recipeitemsync.json", "{\"namespaces\": [\"legacy\"]}");
        assertTrue(bootstrap().allowsVirtualId("legacy:x"));
        assertFalse(ClientConfigSheet.get().allowsVirtualId("other:x"));
        assertEquals("{\"namespaces\": [\"legacy\"]}", Files.readString(root.resolve("recipeitemsync/recipeitemsync.json")));

        // Once a client file exists, the legacy copy is no longer consulted and "legacy:x" stops
        // passing.
        file("recipeitemsync/recipeitemsync.json", "{\"namespaces\": [\"client\"]}");
        assertFalse(bootstrap().allowsVirtualId("legacy:x"));
    }

    @Test
    void namespaceFilterAndManualItems() throws IOException {
        // The entries are an invalid host id, a missing host, an unknown host item and a valid
        // stick with model data 0.
        file("recipeitemsync/recipeitemsync.json", """
                {"namespaces": ["mymod:*", "plain"], "manualVirtualItems": [
                  {"virtualId": "ris:bad_host", "hostItem": "Not An Id"},
                  {"virtualId": "ris:no_host"},
                  {"virtualId": "ris:unknown_host", "hostItem": "minecraft:no_such_item"},
                  {"virtualId": "ris:stick", "hostItem": "minecraft:stick", "customModelData": 0}]}""");
        ClientConfigSheet config = bootstrap();

        // "mymod:*" and "plain" both match by namespace, and a "ris:" id is matched on the first
        // segment of its path, so ris:mymod/gem/cmd counts as mymod.
        assertTrue(config.allowsVirtualId("mymod:gem"));
        assertTrue(config.allowsVirtualId("plain:gem"));
        assertTrue(config.allowsVirtualId("ris:mymod/gem/cmd"));
        assertFalse(config.allowsVirtualId("other:gem"));
        assertFalse(config.allowsVirtualId("ris:other/gem/cmd"));

        List<ItemStack> stacks = config.manualStacks();
        // Four entries yield three stacks, and the host items reduce to barrier and stick, so an
        // entry whose host cannot be used falls back to a barrier that still carries its virtual
        // id.
        assertEquals(3, stacks.size());
        assertEquals(Items.BARRIER, stacks.get(0).getItem());
        assertEquals("ris:bad_host", VirtualItemUtil.getVirtualId(stacks.get(0)));
        // Unlike the server sheet, this stack carries no custom model data component.
        assertNull(stacks.get(2).get(DataComponents.CUSTOM_MODEL_DATA));
        assertEquals(Set.of(Items.BARRIER, Items.STICK), config.manualHostItems());
    }
}
