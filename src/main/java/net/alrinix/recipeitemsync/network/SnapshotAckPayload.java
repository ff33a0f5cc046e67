/*
 * Reports to the server how a client handled one snapshot. It carries the session and revision,
 * the content hash, an accepted flag, one report per viewer and a free-text message. Fields are
 * encoded in declaration order, with the report list prefixed by its VarInt count. The server
 * handler forwards the decoded value to SnapshotSyncManager.
 */
package net.alrinix.recipeitemsync.network;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.alrinix.recipeitemsync.sync.ViewerApplyReport;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record SnapshotAckPayload(
	UUID sessionId,
	long snapshotRevision,
	String contentHash,
	boolean accepted,
	List<ViewerApplyReport> viewerReports,
	String message
) implements CustomPacketPayload {
	public static final Type<SnapshotAckPayload> TYPE = new Type<>(Identifier.fromNamespaceAndPath("recipeitemsync", "snapshot_ack_v2"));
	public static final StreamCodec<RegistryFriendlyByteBuf, SnapshotAckPayload> STREAM_CODEC = StreamCodec.of(
		(buffer, payload) -> {
			buffer.writeUUID(payload.sessionId());
			buffer.writeVarLong(payload.snapshotRevision());
			buffer.writeUtf(payload.contentHash());
			buffer.writeBoolean(payload.accepted());
			buffer.writeVarInt(payload.viewerReports().size());
			for (ViewerApplyReport report : payload.viewerReports()) {
				ViewerApplyReport.STREAM_CODEC.encode(buffer, report);
			}
			buffer.writeUtf(payload.message());
		},
		buffer -> {
			UUID sessionId = buffer.readUUID();
			long snapshotRevision = buffer.readVarLong();
			String contentHash = buffer.readUtf();
			boolean accepted = buffer.readBoolean();
			int reportCount = buffer.readVarInt();
			// Capacity is bounded by the remaining bytes. A claimed count larger than the data
			// makes a later report decode fail instead of preallocating a large array.
			List<ViewerApplyReport> reports = new ArrayList<>(Math.min(reportCount, buffer.readableBytes()));
			for (int index = 0; index < reportCount; index++) {
				reports.add(ViewerApplyReport.STREAM_CODEC.decode(buffer));
			}
			String message = buffer.readUtf();
			return new SnapshotAckPayload(sessionId, snapshotRevision, contentHash, accepted, List.copyOf(reports), message);
		}
	);

	public SnapshotAckPayload {
		// Copying in the compact constructor also keeps lists passed in directly by callers
		// unmodifiable. A null list or a null report throws NullPointerException here.
		viewerReports = List.copyOf(viewerReports);
	}

	@Override
	public Type<? extends CustomPacketPayload> type() {
		return TYPE;
	}
}
