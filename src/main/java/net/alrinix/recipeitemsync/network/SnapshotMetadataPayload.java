/*
 * Summarises a snapshot without its contents: protocol version, session, revision, content hash,
 * creation time, and item and recipe counts. fromSnapshot takes the counts from the sizes of the
 * snapshot's item and recipe collections. The codec writes every field in declaration order.
 */
package net.alrinix.recipeitemsync.network;

import java.util.UUID;

import net.alrinix.recipeitemsync.sync.VirtualContentSnapshot;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record SnapshotMetadataPayload(
	int protocolVersion,
	UUID sessionId,
	long snapshotRevision,
	String contentHash,
	long creationTimestamp,
	int itemCount,
	int recipeCount
) implements CustomPacketPayload {
	public static final Type<SnapshotMetadataPayload> TYPE = new Type<>(Identifier.fromNamespaceAndPath("recipeitemsync", "snapshot_metadata_v2"));
	public static final StreamCodec<RegistryFriendlyByteBuf, SnapshotMetadataPayload> STREAM_CODEC = StreamCodec.of(
		(buffer, payload) -> {
			buffer.writeVarInt(payload.protocolVersion());
			buffer.writeUUID(payload.sessionId());
			buffer.writeVarLong(payload.snapshotRevision());
			buffer.writeUtf(payload.contentHash());
			// The timestamp is written as a fixed eight-byte long, while the revision and counts
			// use variable-length encoding.
			buffer.writeLong(payload.creationTimestamp());
			buffer.writeVarInt(payload.itemCount());
			buffer.writeVarInt(payload.recipeCount());
		},
		buffer -> new SnapshotMetadataPayload(
			buffer.readVarInt(),
			buffer.readUUID(),
			buffer.readVarLong(),
			buffer.readUtf(),
			buffer.readLong(),
			buffer.readVarInt(),
			buffer.readVarInt()
		)
	);

	public static SnapshotMetadataPayload fromSnapshot(VirtualContentSnapshot snapshot) {
		return new SnapshotMetadataPayload(
			snapshot.protocolVersion(),
			snapshot.sessionId(),
			snapshot.snapshotRevision(),
			snapshot.contentHash(),
			snapshot.creationTimestamp(),
			snapshot.virtualItems().size(),
			snapshot.virtualRecipes().size()
		);
	}

	@Override
	public Type<? extends CustomPacketPayload> type() {
		return TYPE;
	}
}
