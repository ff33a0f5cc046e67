// Stand-in for Minecraft's net.minecraft.client.Minecraft: the client, its player, level, connection and task
// queue. Tasks queued from other threads run in tick(), which then posts ClientTickEvent.Post.
package net.minecraft.client;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import com.mojang.authlib.GameProfile;

import net.minecraft.client.gui.Font;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.server.MinecraftServer;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.common.NeoForge;

public class Minecraft {
    private static final Minecraft INSTANCE = new Minecraft();

    public final Font font = new Font();
    public LocalPlayer player;
    public ClientLevel level;
    private ClientPacketListener connection;
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private volatile Thread thread = Thread.currentThread();

    public static Minecraft getInstance() {
        return INSTANCE;
    }

    public ClientPacketListener getConnection() {
        return connection;
    }

    public boolean isSameThread() {
        return Thread.currentThread() == thread;
    }

    /** Runs the task now on the client thread, else queues it for the next tick. */
    public void execute(Runnable task) {
        if (isSameThread()) {
            task.run();
        } else {
            tasks.add(task);
        }
    }

    /** Host: one client tick. */
    public void tick() {
        Runnable task;
        while ((task = tasks.poll()) != null) {
            task.run();
        }
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
    }

    /** Host: connects to the server as the given profile; the calling thread becomes the client thread. */
    public void connect(MinecraftServer server, GameProfile profile) {
        thread = Thread.currentThread();
        connection = new ClientPacketListener(profile, server);
        level = new ClientLevel();
        player = new LocalPlayer(level, profile);
    }

    /** Host: logs out: posts ClientPlayerNetworkEvent.LoggingOut, then drops the player, level and connection. */
    public void disconnect() {
        NeoForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut());
        player = null;
        level = null;
        connection = null;
    }
}
