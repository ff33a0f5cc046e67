// Stand-in for Minecraft's net.minecraft.server.MinecraftServer: a world folder's data packs, recipes,
// loot tables, players and commands, ticked by the host; posts NeoForge's server events.
package net.minecraft.server;

import java.nio.file.Path;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ForkJoinPool;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import net.minecraft.commands.CommandSource;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.RegistryAccess;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.packs.resources.PreparableReloadListener;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.item.crafting.RecipeManager;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.AddServerReloadListenersEvent;
import net.neoforged.neoforge.event.OnDatapackSyncEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MinecraftServer implements CommandSource {
    private static final Logger LOGGER = LoggerFactory.getLogger(MinecraftServer.class);

    private final Path worldDir;
    private final boolean singleplayer;
    private final RegistryAccess registryAccess = RegistryAccess.builtin();
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private final ServerLevel overworld = new ServerLevel(this);
    private final PlayerList playerList = new PlayerList(this);
    private Thread serverThread;
    private Commands commands;
    private ResourceManager resourceManager;
    private RecipeManager recipeManager;
    private ReloadableServerRegistries.Holder reloadableRegistries;

    public MinecraftServer(Path worldDir, boolean singleplayer) {
        this.worldDir = worldDir;
        this.singleplayer = singleplayer;
    }

    /** The calling thread becomes the server thread. */
    public void start() {
        // Runs on the caller's thread, whereas Minecraft's server starts its own thread and tick
        // loop; here the host drives ticks through tickServer.
        serverThread = Thread.currentThread();
        commands = new Commands();
        loadResources();
        LOGGER.info("Done: stand-in server started on {}", worldDir);
        NeoForge.EVENT_BUS.post(new ServerStartedEvent(this));
    }

    public void tickServer() {
        Runnable task;
        while ((task = tasks.poll()) != null)
            task.run();
        // Only the Post tick event is posted; NeoForge's server also posts ServerTickEvent.Pre
        // before each tick.
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Post(this));
    }

    /** Re-reads the data packs and reruns the reload listeners, then syncs the new data to every player. */
    public void reloadResources() {
        loadResources();
        NeoForge.EVENT_BUS.post(new OnDatapackSyncEvent(playerList, null));
    }

    public void stopServer() {
        for (ServerPlayer player : List.copyOf(playerList.getPlayers()))
            playerList.remove(player);
        LOGGER.info("Stopping server");
        // Players are dropped without being saved, and no ServerStoppingEvent comes before this
        // event, unlike NeoForge's server.
        NeoForge.EVENT_BUS.post(new ServerStoppedEvent(this));
    }

    private void loadResources() {
        // Reads only folder packs in the world's datapacks directory; the vanilla and mod data
        // that Minecraft also loads are absent.
        ResourceManager manager = new ResourceManager(worldDir.resolve("datapacks"));
        RecipeManager recipes = new RecipeManager(manager, registryAccess);
        ReloadableServerRegistries.Holder registries = ReloadableServerRegistries.load(manager, registryAccess);
        AddServerReloadListenersEvent event = new AddServerReloadListenersEvent(registryAccess);
        NeoForge.EVENT_BUS.post(event);
        for (PreparableReloadListener listener : event.listeners())
            runReloadListener(listener, manager);
        resourceManager = manager;
        recipeManager = recipes;
        reloadableRegistries = registries;
        LOGGER.info("Loaded data packs {}: {} recipes, {} loot tables", manager.packIds(),
                recipes.getRecipes().size(), registries.lootTableIds().size());
    }

    /** Prepares on a background thread; this thread waits and runs the apply step handed to its executor. */
    private void runReloadListener(PreparableReloadListener listener, ResourceManager manager) {
        LinkedBlockingQueue<Runnable> gameTasks = new LinkedBlockingQueue<>();
        CompletableFuture<Void> done = listener.reload(manager, ForkJoinPool.commonPool(), gameTasks::add);
        try {
            while (!done.isDone()) {
                Runnable task = gameTasks.poll(10, TimeUnit.MILLISECONDS);
                if (task != null)
                    task.run();
            }
            done.join();
        } catch (Exception exception) {
            LOGGER.error("Reload listener {} failed", listener.getClass().getName(), exception);
        }
    }

    public PlayerList getPlayerList() {
        return playerList;
    }

    public Commands getCommands() {
        return commands;
    }

    public RegistryAccess registryAccess() {
        return registryAccess;
    }

    public RecipeManager getRecipeManager() {
        return recipeManager;
    }

    public ResourceManager getResourceManager() {
        return resourceManager;
    }

    public ReloadableServerRegistries.Holder reloadableRegistries() {
        return reloadableRegistries;
    }

    public ServerLevel overworld() {
        return overworld;
    }

    public boolean isSingleplayer() {
        return singleplayer;
    }

    /** The console: permission level 4. */
    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(this, this, null, 4);
    }

    @Override
    public void sendSystemMessage(Component message) {
        // Prints to standard output, where Minecraft's server writes the text to its log.
        System.out.println("[Server] " + message.getString());
    }

    /** Queues the task for the server thread's next tick. */
    public void execute(Runnable task) {
        tasks.add(task);
    }

    public boolean isSameThread() {
        return Thread.currentThread() == serverThread;
    }
}
