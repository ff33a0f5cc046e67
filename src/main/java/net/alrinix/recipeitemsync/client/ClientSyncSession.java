/*
 * Tracks the server's virtual content snapshot for one session, applies it to the recipe viewers
 * and reports the outcome back in an ack packet. receive stores a snapshot as pending and tries it
 * at once, and tick retries it after a growing delay while viewers are still waiting or have
 * failed in a retryable way. receiveMetadata lets the client answer an advertised snapshot that
 * matches the one already applied without applying it again. Every public method is synchronized
 * on the class, and a change of session id wipes all state through reset.
 */
package net.alrinix.recipeitemsync.client;

import java.util.List;
import java.util.UUID;

import net.alrinix.recipeitemsync.RecipeItemSync;
import net.alrinix.recipeitemsync.network.RecipeItemsPayload;
import net.alrinix.recipeitemsync.network.SnapshotAckPayload;
import net.alrinix.recipeitemsync.network.SnapshotMetadataPayload;
import net.alrinix.recipeitemsync.network.SnapshotRequestPayload;
import net.alrinix.recipeitemsync.sync.ViewerApplyReport;
import net.alrinix.recipeitemsync.sync.ViewerApplyStatus;
import net.alrinix.recipeitemsync.sync.VirtualContentSnapshot;
import net.alrinix.recipeitemsync.util.VirtualItemRegistry;
import net.alrinix.recipeitemsync.viewer.ViewerCoordinator;
import net.minecraft.client.Minecraft;
import net.neoforged.neoforge.client.network.ClientPacketDistributor;

public final class ClientSyncSession {
    private static UUID activeSessionId;
    private static VirtualContentSnapshot pendingSnapshot;
    private static VirtualContentSnapshot appliedSnapshot;
    /**
     * Set once the pending snapshot has ended in an ack, which stops tick from applying it again.
     */
    private static boolean ackSentForCurrentApplication;
    /**
     * Ticks left before the next apply attempt; tick only retries once this reaches zero.
     */
    private static int deferredRetryTicks;
    private static int retryCount;
    private static List<ViewerApplyReport> lastViewerReports = List.of();

    private ClientSyncSession() {
    }

    public static synchronized void receive(VirtualContentSnapshot snapshot) {
        // A snapshot from another session discards whatever was pending or applied, including
        // registry, index and viewer state.
        if (activeSessionId != null && !activeSessionId.equals(snapshot.sessionId())) {
            reset();
        }
        activeSessionId = snapshot.sessionId();
        pendingSnapshot = snapshot;
        ackSentForCurrentApplication = false;
        deferredRetryTicks = 0;
        retryCount = 0;
        RecipeItemSync.LOGGER.info("Received Recipe Item Sync snapshot revision {} with {} virtual items and {} recipes.",
                snapshot.snapshotRevision(), snapshot.virtualItems().size(), snapshot.virtualRecipes().size());
        tryApplyPending();
    }

    public static synchronized void receiveMetadata(SnapshotMetadataPayload metadata) {
        if (activeSessionId != null && !activeSessionId.equals(metadata.sessionId())) {
            reset();
        }
        activeSessionId = metadata.sessionId();
        // When the applied snapshot has the same session, revision and hash, the request goes out
        // with its flag false, and the stored viewer reports are re-sent as a positive ack without
        // reapplying anything.
        if (matches(appliedSnapshot, metadata)) {
            ClientPacketDistributor.sendToServer(new SnapshotRequestPayload(
                    metadata.sessionId(),
                    metadata.snapshotRevision(),
                    metadata.contentHash(),
                    false,
                    appliedSnapshot.contentHash()
            ));
            sendAck(metadata, true, lastViewerReports, "already applied");
            return;
        }
        // Otherwise the request carries true plus the applied hash, or an empty string when
        // nothing has been applied in this session.
        ClientPacketDistributor.sendToServer(new SnapshotRequestPayload(
                metadata.sessionId(),
                metadata.snapshotRevision(),
                metadata.contentHash(),
                true,
                appliedSnapshot == null ? "" : appliedSnapshot.contentHash()
        ));
    }

    public static synchronized void tick() {
        if (pendingSnapshot == null) return;
        if (deferredRetryTicks > 0) {
            deferredRetryTicks--;
            return;
        }
        if (!ackSentForCurrentApplication) tryApplyPending();
    }

    public static synchronized void reset() {
        pendingSnapshot = null;
        appliedSnapshot = null;
        activeSessionId = null;
        ackSentForCurrentApplication = false;
        deferredRetryTicks = 0;
        retryCount = 0;
        lastViewerReports = List.of();
        VirtualItemRegistry.clear();
        VirtualItemIndex.clear();
        ViewerCoordinator.reset();
    }

    private static void tryApplyPending() {
        if (pendingSnapshot == null) return;
        var minecraft = Minecraft.getInstance();
        // Without a player, level and connection the snapshot stays pending with no delay, so the
        // next tick tries again.
        if (minecraft.player == null || minecraft.level == null
                || minecraft.getConnection() == null) return;

        VirtualContentSnapshot snapshot =
                pendingSnapshot;
        List<ViewerApplyReport> reports = ViewerCoordinator.applySnapshot(snapshot);
        lastViewerReports = List.copyOf(reports);
        boolean waiting = reports.stream()
                .anyMatch(report -> report.status().isWaiting());
        boolean retryable = reports.stream()
                .anyMatch(report -> report.status() ==
                        ViewerApplyStatus.FAILED_RETRYABLE);
        boolean finalFailure = reports.stream()
                .anyMatch(report -> report.status() ==
                        ViewerApplyStatus.FAILED_FINAL);
        // Backoff example: retries 1, 2 and 3 wait 40, 80 and 160 ticks, and from the fourth retry
        // on the shift is held at 4, giving 320 ticks each time. The snapshot stays pending
        // meanwhile.
        if (waiting || retryable) {
            retryCount++;
            deferredRetryTicks = Math.min(20 * (1 << Math.min(retryCount, 4)), 600);
            return;
        }
        // allMatch is true for an empty report list, so a snapshot with no viewer reports counts
        // as accepted.
        boolean success = reports.stream()
                .allMatch(report -> report.status().isAcceptableTerminal());
        // A final failure, or any report that is not an acceptable terminal status, drops the
        // snapshot and sends a rejecting ack; the previously applied snapshot, if any, is kept.
        if (finalFailure || !success) {
            pendingSnapshot = null;
            sendAck(snapshot, false, reports,
                    finalFailure ? "viewer final failure" : "viewer not accepted");
            ackSentForCurrentApplication = true;
            return;
        }
        // Registry and index are only updated after every viewer has accepted, and each is fed its
        // own list built from the same virtual items.
        VirtualItemRegistry.update(snapshot.virtualItems().stream()
                .map(item -> new RecipeItemsPayload.StackPayload(
                        item.stableVirtualId(), item.stack(),
                        item.sourceRecipeId()))
                .toList());
        VirtualItemIndex.updatePayloads(snapshot.virtualItems().stream()
                .map(item -> new RecipeItemsPayload.StackPayload(
                        item.stableVirtualId(), item.stack(),
                        item.sourceRecipeId()))
                .toList());
        appliedSnapshot = snapshot;
        pendingSnapshot = null;
        retryCount = 0;
        sendAck(snapshot, true, reports, "applied");
        ackSentForCurrentApplication = true;
    }

    /**
     * Builds an ack from advertised metadata, used when the snapshot was already applied; the
     * overload below builds it from a received snapshot.
     */
    private static void sendAck(SnapshotMetadataPayload metadata, boolean accepted,
                                List<ViewerApplyReport> reports, String message) {
        ClientPacketDistributor.sendToServer(new SnapshotAckPayload(
                metadata.sessionId(),
                metadata.snapshotRevision(),
                metadata.contentHash(),
                accepted,
                reports,
                message
        ));
    }

    private static void sendAck(VirtualContentSnapshot snapshot, boolean accepted,
                                List<ViewerApplyReport> reports, String message) {
        ClientPacketDistributor.sendToServer(new SnapshotAckPayload(
                snapshot.sessionId(),
                snapshot.snapshotRevision(),
                snapshot.contentHash(),
                accepted,
                reports,
                message
        ));
    }

    public static synchronized VirtualContentSnapshot appliedSnapshot() {
        return appliedSnapshot;
    }

    /**
     * Null-safe; session id, revision and content hash must all agree.
     */
    private static boolean matches(VirtualContentSnapshot snapshot,
                                   SnapshotMetadataPayload metadata) {
        return snapshot != null && snapshot.sessionId().equals(metadata.sessionId())
                && snapshot.snapshotRevision() == metadata.snapshotRevision()
                && snapshot.contentHash().equals(metadata.contentHash());
    }
}
