/*
 * Registers the mod's five payload types on the recipeitemsync channel and routes each received
 * payload to its handler. Payloads bound for the client are checked against the running
 * distribution and queued onto the main thread. They are then passed by reflection to static
 * methods of client classes looked up by name, so this class has no compile-time link to them.
 * Payloads bound for the server are queued the same way and forwarded to SnapshotSyncManager only
 * when the sender is a ServerPlayer.
 */
package net.alrinix.recipeitemsync.network;

import java.lang.reflect.Method;

import net.alrinix.recipeitemsync.RecipeItemSync;
import net.alrinix.recipeitemsync.server.SnapshotSyncManager;
import net.alrinix.recipeitemsync.sync.VirtualContentSnapshot;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public final class RecipeItemSyncNetwork {
	private RecipeItemSyncNetwork() {
	}

	public static void register(RegisterPayloadHandlersEvent event) {
		// The version string and every payload codec registered here must change on client and
		// server together.
		PayloadRegistrar registrar = event.registrar("recipeitemsync").versioned("3");
		registrar.playToClient(SnapshotMetadataPayload.TYPE, SnapshotMetadataPayload.STREAM_CODEC, RecipeItemSyncNetwork::handleSnapshotMetadataClient);
		registrar.playToServer(SnapshotRequestPayload.TYPE, SnapshotRequestPayload.STREAM_CODEC, RecipeItemSyncNetwork::handleSnapshotRequestServer);
		registrar.playToClient(SnapshotPayload.TYPE, SnapshotPayload.STREAM_CODEC, RecipeItemSyncNetwork::handleSnapshotClient);
		registrar.playToServer(SnapshotAckPayload.TYPE, SnapshotAckPayload.STREAM_CODEC, RecipeItemSyncNetwork::handleSnapshotAckServer);
		registrar.playToClient(RecipeItemsPayload.TYPE, RecipeItemsPayload.STREAM_CODEC, RecipeItemSyncNetwork::handleClient);
	}

	private static void handleClient(RecipeItemsPayload payload, IPayloadContext context) {
		// On a dedicated server this returns before any work is queued, so the reflective lookup
		// of the client class never runs there.
		if (!FMLEnvironment.getDist().isClient()) {
			return;
		}
		// enqueueWork runs the dispatch on the main thread rather than the network thread that
		// decoded the payload.
		context.enqueueWork(() -> invokeClientItemCache(payload));
	}

	private static void handleSnapshotClient(SnapshotPayload payload, IPayloadContext context) {
		if (!FMLEnvironment.getDist().isClient()) {
			return;
		}
		context.enqueueWork(() -> invokeClientSnapshot(payload.snapshot()));
	}

	private static void handleSnapshotMetadataClient(SnapshotMetadataPayload payload, IPayloadContext context) {
		if (!FMLEnvironment.getDist().isClient()) {
			return;
		}
		context.enqueueWork(() -> invokeClientMetadata(payload));
	}

	private static void handleSnapshotAckServer(SnapshotAckPayload payload, IPayloadContext context) {
		context.enqueueWork(() -> {
			Player player = context.player();
			// Senders that are not a ServerPlayer are ignored, so the manager only ever receives
			// server-side players.
			if (player instanceof ServerPlayer serverPlayer) {
				SnapshotSyncManager.handleAck(serverPlayer, payload);
			}
		});
	}

	private static void handleSnapshotRequestServer(SnapshotRequestPayload payload, IPayloadContext context) {
		context.enqueueWork(() -> {
			Player player = context.player();
			if (player instanceof ServerPlayer serverPlayer) {
				SnapshotSyncManager.handleSnapshotRequest(serverPlayer, payload);
			}
		});
	}

	private static void invokeClientMetadata(SnapshotMetadataPayload metadata) {
		try {
			Class<?> type = Class.forName("net.alrinix.recipeitemsync.client.ClientSyncSession");
			Method receive = type.getMethod("receiveMetadata", SnapshotMetadataPayload.class);
			// A null receiver requires receiveMetadata to be static. An exception thrown inside it
			// arrives as InvocationTargetException, which is a ReflectiveOperationException, so it
			// is logged here and not propagated.
			receive.invoke(null, metadata);
		} catch (ReflectiveOperationException exception) {
			RecipeItemSync.LOGGER.error("Unable to dispatch Recipe Item Sync metadata to client session.", exception);
		}
	}

	private static void invokeClientSnapshot(VirtualContentSnapshot snapshot) {
		try {
			Class<?> type = Class.forName("net.alrinix.recipeitemsync.client.ClientSyncSession");
			Method receive = type.getMethod("receive", VirtualContentSnapshot.class);
			receive.invoke(null, snapshot);
		} catch (ReflectiveOperationException exception) {
			RecipeItemSync.LOGGER.error("Unable to dispatch Recipe Item Sync snapshot to client session.", exception);
		}
	}

	private static void invokeClientItemCache(RecipeItemsPayload payload) {
		try {
			Class<?> type = Class.forName("net.alrinix.recipeitemsync.client.ClientItemCache");
			Method receive = type.getMethod("applyServerPayload", RecipeItemsPayload.class);
			receive.invoke(null, payload);
		} catch (ReflectiveOperationException exception) {
			RecipeItemSync.LOGGER.error("Unable to dispatch legacy Recipe Item Sync payload to client cache.", exception);
		}
	}
}
