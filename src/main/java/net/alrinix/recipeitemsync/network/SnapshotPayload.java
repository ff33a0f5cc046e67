/*
 * Wraps one whole VirtualContentSnapshot and leaves all encoding to the snapshot's own codec. The
 * network class hands the decoded snapshot to the client session's receive method.
 */
package net.alrinix.recipeitemsync.network;

import net.alrinix.recipeitemsync.sync.VirtualContentSnapshot;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record SnapshotPayload(VirtualContentSnapshot snapshot) implements CustomPacketPayload {
	/**
	 * Registered with playToClient, so only the server sends this payload.
	 */
	public static final Type<SnapshotPayload> TYPE = new Type<>(Identifier.fromNamespaceAndPath("recipeitemsync", "snapshot_v3"));
	public static final StreamCodec<RegistryFriendlyByteBuf, SnapshotPayload> STREAM_CODEC = StreamCodec.composite(
		VirtualContentSnapshot.STREAM_CODEC, SnapshotPayload::snapshot,
		SnapshotPayload::new
	);

	@Override
	public Type<? extends CustomPacketPayload> type() {
		return TYPE;
	}
}
