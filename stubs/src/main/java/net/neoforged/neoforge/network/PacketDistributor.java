// Stand-in for NeoForge's net.neoforged.neoforge.network.PacketDistributor: server-to-client sends. Host side it
// also holds the payload registrations and the in-memory connection: a payload is encoded with its registered
// codec (type id first), decoded again by the receiver and handed to that side's handler on a network thread.
package net.neoforged.neoforge.network;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import io.netty.buffer.ByteBufUtil;
import io.netty.buffer.Unpooled;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.core.RegistryAccess;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

public final class PacketDistributor {
    private record Registration<T extends CustomPacketPayload>(String version,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler, boolean toClient) {
    }

    private static final Map<Identifier, Registration<?>> REGISTERED = new LinkedHashMap<>();
    private static final List<String> TO_CLIENT = new ArrayList<>();
    private static final List<String> TO_SERVER = new ArrayList<>();
    private static volatile Thread networkThread;
    private static final ExecutorService NETWORK = Executors.newSingleThreadExecutor(task -> {
        Thread thread = new Thread(task, "Netty IO");
        thread.setDaemon(true);
        networkThread = thread;
        return thread;
    });

    private PacketDistributor() {
    }

    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload, CustomPacketPayload... payloads) {
        sendToPlayer(player, payload);
        for (CustomPacketPayload next : payloads) {
            sendToPlayer(player, next);
        }
    }

    private static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload) {
        byte[] bytes = encode(payload, true);
        ClientPacketListener connection = FMLEnvironment.getDist().isClient() ? Minecraft.getInstance().getConnection() : null;
        // Delivers only when this process runs a client whose local profile id matches the target
        // player; otherwise the packet is just logged as dropped, whereas NeoForge writes it to
        // that player's own connection.
        boolean connected = connection != null && connection.getLocalGameProfile().id().equals(player.getUUID());
        log(TO_CLIENT, "S->C " + player.getGameProfile().name(), payload, bytes, connected ? "" : " (dropped: no client)");
        if (connected) {
            receive(bytes, true, new IPayloadContext() {
                @Override
                public void enqueueWork(Runnable task) {
                    Minecraft.getInstance().execute(task);
                }

                @Override
                public Player player() {
                    return Minecraft.getInstance().player;
                }
            });
        }
    }

    /** Host: used by ClientPacketDistributor. */
    public static void sendToServer(ClientPacketListener connection, CustomPacketPayload payload) {
        byte[] bytes = encode(payload, false);
        ServerPlayer sender = connection.getServer().getPlayerList().getPlayer(connection.getLocalGameProfile().id());
        if (sender == null) {
            throw new IllegalStateException("Cannot send " + payload.type().id() + ": the server has no player for this client");
        }
        log(TO_SERVER, "C->S " + sender.getGameProfile().name(), payload, bytes, "");
        receive(bytes, false, new IPayloadContext() {
            @Override
            public void enqueueWork(Runnable task) {
                sender.level().getServer().execute(task);
            }

            @Override
            public Player player() {
                return sender;
            }
        });
    }

    /** Host: called by PayloadRegistrar. */
    public static synchronized <T extends CustomPacketPayload> void register(CustomPacketPayload.Type<T> type, String version,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler, boolean toClient) {
        if (REGISTERED.putIfAbsent(type.id(), new Registration<>(version, codec, handler, toClient)) != null) {
            throw new IllegalStateException("Payload " + type.id() + " is already registered");
        }
    }

    /** Host: the packet log, client-bound packets first, then server-bound ones. */
    public static synchronized List<String> packetLog() {
        List<String> lines = new ArrayList<>(TO_CLIENT);
        lines.addAll(TO_SERVER);
        return lines;
    }

    /** Host: the registered payloads, one line each: channel, version, direction, id. */
    public static synchronized List<String> registrations() {
        List<String> lines = new ArrayList<>();
        REGISTERED.forEach((id, r) -> lines.add(id.getNamespace() + " v" + r.version() + (r.toClient() ? " to client " : " to server ") + id));
        return lines;
    }

    public static synchronized void clearLog() {
        TO_CLIENT.clear();
        TO_SERVER.clear();
    }

    private static synchronized void log(List<String> log, String prefix, CustomPacketPayload payload, byte[] bytes, String suffix) {
        log.add(prefix + " " + payload.type().id() + " " + bytes.length + " bytes" + suffix);
    }

    private static synchronized Registration<?> registration(Identifier id, boolean toClient) {
        Registration<?> registration = REGISTERED.get(id);
        if (registration == null) {
            throw new IllegalStateException("Unregistered payload " + id);
        }
        if (registration.toClient() != toClient) {
            throw new IllegalStateException("Payload " + id + " is not registered to go " + (toClient ? "to the client" : "to the server"));
        }
        return registration;
    }

    @SuppressWarnings("unchecked")
    private static byte[] encode(CustomPacketPayload payload, boolean toClient) {
        Identifier id = payload.type().id();
        Registration<CustomPacketPayload> registration = (Registration<CustomPacketPayload>) registration(id, toClient);
        // Encodes against RegistryAccess.builtin() rather than the live registries of a
        // connection, which NeoForge's buffers use.
        RegistryFriendlyByteBuf buffer = new RegistryFriendlyByteBuf(Unpooled.buffer(), RegistryAccess.builtin());
        buffer.writeIdentifier(id);
        registration.codec().encode(buffer, payload);
        return ByteBufUtil.getBytes(buffer);
    }

    @SuppressWarnings("unchecked")
    private static void receive(byte[] bytes, boolean toClient, IPayloadContext context) {
        onNetworkThread(() -> {
            RegistryFriendlyByteBuf buffer = new RegistryFriendlyByteBuf(Unpooled.wrappedBuffer(bytes), RegistryAccess.builtin());
            Identifier id = buffer.readIdentifier();
            Registration<CustomPacketPayload> registration = (Registration<CustomPacketPayload>) registration(id, toClient);
            CustomPacketPayload payload = registration.codec().decode(buffer);
            if (buffer.isReadable()) {
                throw new IllegalStateException(buffer.readableBytes() + " bytes left over after decoding payload " + id);
            }
            registration.handler().handle(payload, context);
        });
    }

    /** Runs the task on the network thread and waits for it, so the host stays deterministic. */
    private static void onNetworkThread(Runnable task) {
        if (Thread.currentThread() == networkThread) {
            task.run();
            return;
        }
        try {
            // Blocks the sender until the receiving handler has finished, whereas NeoForge's sends
            // return without waiting for the other side.
            NETWORK.submit(task).get();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IllegalStateException(e);
        } catch (ExecutionException e) {
            if (e.getCause() instanceof RuntimeException runtime) {
                throw runtime;
            }
            if (e.getCause() instanceof Error error) {
                throw error;
            }
            throw new IllegalStateException(e.getCause());
        }
    }
}
