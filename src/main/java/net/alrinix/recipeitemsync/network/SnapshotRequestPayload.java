/*
 * Sent from client to server. It names a session, revision and content hash, says whether the full
 * snapshot is needed, and carries the hash of the content the client holds. The server handler
 * passes it to SnapshotSyncManager.
 */
package net.alrinix.recipeitemsync.network;

import java.util.UUID;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record SnapshotRequestPayload(
	UUID sessionId,
	long snapshotRevision,
	String contentHash,
	boolean needsSnapshot,
	String clientContentHash
) implements CustomPacketPayload {
	public static final Type<SnapshotRequestPayload> TYPE = new Type<>(Identifier.fromNamespaceAndPath("recipeitemsync", "snapshot_request_v2"));
	public static final StreamCodec<RegistryFriendlyByteBuf, SnapshotRequestPayload> STREAM_CODEC = StreamCodec.of(
		(buffer, payload) -> {
			buffer.writeUUID(payload.sessionId());
			buffer.writeVarLong(payload.snapshotRevision());
			buffer.writeUtf(payload.contentHash());
			buffer.writeBoolean(payload.needsSnapshot());
			buffer.writeUtf(payload.clientContentHash());
		},
		buffer -> new SnapshotRequestPayload(
			buffer.readUUID(),
			buffer.readVarLong(),
			buffer.readUtf(),
			buffer.readBoolean(),
			buffer.readUtf()
		)
	);

	@Override
	public Type<? extends CustomPacketPayload> type() {
		return TYPE;
	}
}
