/*
 * Starts the mod with an old config in the server subfolder, then checks the config copy, network
 * registrations, loaded variants and command tree. After the first sync it checks which viewers
 * the client reports.
 */
package net.alrinix.recipeitemsync;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.alrinix.recipeitemsync.server.SnapshotSyncManager;
import net.alrinix.recipeitemsync.variant.VariantDefinition;
import net.alrinix.recipeitemsync.variant.VariantRegistry;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.loading.StandInLauncher;
import net.neoforged.neoforge.network.PacketDistributor;

/** Mod start and the viewer preference, with a legacy config left in the server folder. */
class ModStartTest {
    private static final String LEGACY = "{\"viewerPreference\": \"jei\", \"namespaces\": [], \"manualVirtualItems\": []}";

    @Test
    void startSeedsConfigsAndWiresNetworkReloadAndCommands(@TempDir Path dir) throws Exception {
        Path config = dir.resolve("game/config/recipeitemsync");
        Files.createDirectories(config.resolve("server"));
        // The old location is config/recipeitemsync/server, and the file holds the "jei"
        // preference.
        Files.writeString(config.resolve("server/recipeitemsync.json"), LEGACY);
        StandInLauncher host = TestWorld.start(dir, Dist.CLIENT);

        // After start the same text sits one folder up, byte for byte.
        assertEquals(LEGACY, Files.readString(config.resolve("recipeitemsync.json")));
        // Five payload registrations carry the "recipeitemsync v3 " prefix.
        assertEquals(5, PacketDistributor.registrations().stream().filter(line -> line.startsWith("recipeitemsync v3 ")).count());
        // Only the ruby variant loads; the pack's broken variant, which has only an id, is left
        // out.
        assertEquals(List.of("test:ruby"), VariantRegistry.get().definitions().stream().map(VariantDefinition::id).map(Object::toString).toList());
        assertNotNull(host.server().getCommands().getDispatcher().getRoot().getChild("recipeitemsync"));

        // The migrated preference "jei" leaves REI and EMI out of the client's report.
        host.runTicks(30);
        String status = SnapshotSyncManager.status(host.server()).getString();
        assertTrue(status.contains("jei=APPLIED"), status);
        assertTrue(status.contains("rei=NOT_INSTALLED") && status.contains("emi=NOT_INSTALLED"), status);
    }
}
