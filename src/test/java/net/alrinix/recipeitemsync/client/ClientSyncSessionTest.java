/*
 * Drives the client session directly with fake viewer bridges and reads the outcome from apply
 * counts, the packet log and the server's status line. Before each test a few ticks run, then the
 * server, session, bridge statuses, apply counters and packet log are reset. As a result, every
 * test starts from one empty snapshot and an empty log.
 */
package net.alrinix.recipeitemsync.client;

import static net.alrinix.recipeitemsync.sync.ViewerApplyStatus.APPLIED;
import static net.alrinix.recipeitemsync.sync.ViewerApplyStatus.FAILED_FINAL;
import static net.alrinix.recipeitemsync.sync.ViewerApplyStatus.FAILED_RETRYABLE;
import static net.alrinix.recipeitemsync.sync.ViewerApplyStatus.WAITING_FOR_RUNTIME;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;
import java.util.UUID;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.alrinix.recipeitemsync.TestWorld;
import net.alrinix.recipeitemsync.network.SnapshotMetadataPayload;
import net.alrinix.recipeitemsync.server.SnapshotSyncManager;
import net.alrinix.recipeitemsync.sync.VirtualContentSnapshot;
import net.alrinix.recipeitemsync.util.VirtualItemRegistry;
import net.alrinix.recipeitemsync.viewer.FakeBridge;
import net.alrinix.recipeitemsync.viewer.ViewerCoordinator;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.loading.StandInLauncher;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Drives the session directly on the client host, with fake bridges in place of the three viewers. The server's
 * state is cleared before each test, so its current snapshot is the empty one and it sends nothing unprompted.
 */
class ClientSyncSessionTest {
    @TempDir
    static Path dir;
    static StandInLauncher host;
    /**
     * Each fake bridge returns its status field on apply and counts its apply calls.
     */
    static final FakeBridge JEI = new FakeBridge("jei");
    static final FakeBridge REI = new FakeBridge("rei");
    static final FakeBridge EMI = new FakeBridge("emi");

    @BeforeAll
    static void start() {
        host = TestWorld.start(dir, Dist.CLIENT);
        // Registered once for the whole class; settle resets only their fields.
        List.of(JEI, REI, EMI).forEach(ViewerCoordinator::registerBridge);
    }

    @BeforeEach
    void settle() {
        // The ticks run before the clear, so any packets they send are wiped from the log below.
        host.runTicks(3);
        SnapshotSyncManager.clear();
        ClientSyncSession.reset();
        for (FakeBridge bridge : List.of(JEI, REI, EMI)) {
            bridge.status = APPLIED;
            bridge.applied = 0;
        }
        PacketDistributor.clearLog();
    }

    /** Payload ids of the packets sent so far (client-bound first). */
    private static List<String> packets() {
        // The third space-separated token of each log line is the payload id.
        return PacketDistributor.packetLog().stream().map(line -> line.split(" ")[2]).toList();
    }

    private static long acks() {
        // Nacks use the same ack packet, so this counts both.
        return packets().stream().filter(id -> id.endsWith("snapshot_ack_v2")).count();
    }

    /** The server's status line for Dev once it has handled what the client sent. */
    private static String devStatus() {
        // One tick lets the server handle the client's last packet before status is read.
        host.runTicks(1);
        return SnapshotSyncManager.status(host.server()).getString().lines()
                .filter(line -> line.startsWith("- Dev: ")).findFirst().orElseThrow();
    }

    @Test
    void waitingOrRetryableViewersHoldTheSnapshotWithBackoff() {
        JEI.status = FAILED_FINAL;
        REI.status = WAITING_FOR_RUNTIME;
        ClientSyncSession.receive(SnapshotSyncManager.currentSnapshot());
        // With REI waiting, JEI is applied once and the snapshot is held for 40 ticks with no
        // further attempt.
        host.runTicks(40);
        assertEquals(1, JEI.applied);
        JEI.status = APPLIED;
        REI.status = APPLIED;
        EMI.status = FAILED_RETRYABLE;
        // Once REI is ready, the next tick applies again; EMI's retryable failure keeps it held.
        host.runTicks(1);
        assertEquals(2, JEI.applied);
        EMI.status = APPLIED;
        // Backoff: for 80 ticks nothing is applied or acknowledged even though every bridge now
        // succeeds.
        host.runTicks(80);
        assertEquals(2, JEI.applied);
        assertEquals(0, acks());
        // The attempt on the 81st tick succeeds, so JEI reaches its third apply and one ack is
        // sent.
        host.runTicks(1);
        assertEquals(3, JEI.applied);
        assertEquals(1, acks());
        assertTrue(devStatus().endsWith(" msg=applied"));
    }

    @Test
    void finalFailureNacksOnce() {
        JEI.status = FAILED_FINAL;
        ClientSyncSession.receive(SnapshotSyncManager.currentSnapshot());
        // A final failure with no viewer waiting gives one apply and one reply, with no retry in
        // 60 ticks.
        host.runTicks(60);
        assertEquals(1, JEI.applied);
        assertEquals(1, acks());
        // The server keeps the player pending and records the failure message.
        assertEquals("- Dev: pending metadata lastFailure=viewer final failure", devStatus());
    }

    @Test
    void metadataForTheAppliedSnapshotIsAnsweredWithoutResend() {
        VirtualContentSnapshot snapshot = SnapshotSyncManager.currentSnapshot();
        ClientSyncSession.receive(snapshot);
        ClientSyncSession.receiveMetadata(SnapshotMetadataPayload.fromSnapshot(snapshot));
        // The server reports the second reply as "already applied".
        assertTrue(devStatus().endsWith(" msg=already applied"));
        // The log holds the ack for the first apply, then a request and a second ack, and JEI is
        // applied only once.
        assertEquals(List.of("recipeitemsync:snapshot_ack_v2", "recipeitemsync:snapshot_request_v2", "recipeitemsync:snapshot_ack_v2"),
                packets());
        assertEquals(1, JEI.applied);
    }

    @Test
    void snapshotFromANewSessionResetsState() {
        // Rebuilt from the pack so the snapshot holds the two virtual ids.
        SnapshotSyncManager.rebuildSnapshot(host.server(), "test");
        VirtualContentSnapshot first = SnapshotSyncManager.currentSnapshot();
        ClientSyncSession.receive(first);
        assertEquals(2, VirtualItemRegistry.allVirtualIds().size());
        JEI.status = WAITING_FOR_RUNTIME;
        int resets = JEI.resets;
        // Same session with a higher revision, received while JEI is waiting, so the first
        // snapshot stays applied.
        VirtualContentSnapshot sameSession = VirtualContentSnapshot.empty(first.sessionId(), 2, "same session");
        ClientSyncSession.receive(sameSession);
        assertSame(first, ClientSyncSession.appliedSnapshot());
        // A different session id drops the applied snapshot, empties the registry and resets JEI
        // exactly once.
        ClientSyncSession.receive(VirtualContentSnapshot.empty(UUID.randomUUID(), 1, "new session"));
        assertNull(ClientSyncSession.appliedSnapshot());
        assertEquals(List.of(), VirtualItemRegistry.allVirtualIds());
        assertEquals(resets + 1, JEI.resets);
    }
}
