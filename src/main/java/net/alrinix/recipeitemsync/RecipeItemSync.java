/*
 * Wires the mod into NeoForge and keeps a server-side recipe snapshot in step with the game. The
 * constructor registers this instance on the game event bus, and registers network setup and
 * common setup on the mod bus. It also loads client and server config, and on a physical client
 * registers client lifecycle events by reflection. Server start builds the snapshot. Datapack sync
 * rebuilds variants and the snapshot, then schedules sends to one player or to all. Login
 * schedules a send, each tick lets the sync manager advance, and server stop clears the variant,
 * virtual item and snapshot state.
 */
package net.alrinix.recipeitemsync;

import com.mojang.logging.LogUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import net.alrinix.recipeitemsync.config.ClientConfigSheet;
import net.alrinix.recipeitemsync.config.ServerConfigSheet;
import net.alrinix.recipeitemsync.network.RecipeItemSyncNetwork;
import net.alrinix.recipeitemsync.server.SnapshotSyncManager;
import net.alrinix.recipeitemsync.util.VirtualItemRegistry;
import net.alrinix.recipeitemsync.variant.VariantRegistry;
import net.alrinix.recipeitemsync.variant.VariantResourceReloader;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.AddServerReloadListenersEvent;
import net.neoforged.neoforge.event.OnDatapackSyncEvent;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

import org.slf4j.Logger;

@Mod(RecipeItemSync.MOD_ID)
public class RecipeItemSync {
    public static final String MOD_ID = "recipeitemsync";
    public static final Logger LOGGER = LogUtils.getLogger();
    private static final String ESSENTIAL_MOD_ID = "essential";
    private static final String E4MC_MOD_ID = "e4mc";

    public RecipeItemSync(IEventBus modEventBus, ModContainer modContainer) {
        // Puts this instance on the game bus so its @SubscribeEvent methods receive reload, login,
        // datapack, tick, command and server lifecycle events.
        NeoForge.EVENT_BUS.register(this);
        modEventBus.addListener(RecipeItemSyncNetwork::register);
        modEventBus.addListener(this::onCommonSetup);

        ClientConfigSheet.bootstrap(FMLPaths.CONFIGDIR.get(), FMLEnvironment.getDist());
        ServerConfigSheet.loadForServer(FMLPaths.CONFIGDIR.get());

        // The client class is loaded by name in registerClientLifecycleEvents, so this class holds
        // no direct reference to it.
        if (FMLEnvironment.getDist().isClient())
            registerClientLifecycleEvents();
    }

    private void onCommonSetup(FMLCommonSetupEvent event) {
        // Runs the client config bootstrap a second time, queued onto the main thread during
        // common setup, after the constructor call above.
        event.enqueueWork(() -> ClientConfigSheet.bootstrap(FMLPaths.CONFIGDIR.get(), FMLEnvironment.getDist()));
    }

    @SubscribeEvent
    public void onAddReloadListeners(AddServerReloadListenersEvent event) {
        // The reloader gets a method reference to the event's registry access rather than a value
        // read now.
        event.addListener(
                Identifier.fromNamespaceAndPath(MOD_ID, "variants"),
                new VariantResourceReloader(event::getRegistryAccess)
        );
    }

    @SubscribeEvent
    public void handlePlayerJoin(PlayerEvent.PlayerLoggedInEvent event) {
        // Only server-side player entities get a snapshot scheduled.
        if (event.getEntity() instanceof ServerPlayer player) {
            if (shouldSkipIntegratedServer(player.level().getServer()))
                return;

            SnapshotSyncManager.schedule(player);
        }
    }

    @SubscribeEvent
    public void handleDatapackSync(OnDatapackSyncEvent event) {
        // A non-null player means one player is being synced; otherwise the whole player list is.
        // Both branches refresh the variant registry before rebuilding the snapshot, then schedule
        // the send.
        if (event.getPlayer() != null) {
            if (shouldSkipIntegratedServer(event.getPlayer().level().getServer()))
                return;

            VariantRegistry.get().rebuildFromServer(event.getPlayer().level().getServer());
            SnapshotSyncManager.rebuildSnapshot(event.getPlayer().level().getServer(), "datapack sync player");
            SnapshotSyncManager.schedule(event.getPlayer());
        } else if (event.getPlayerList() != null) {
            MinecraftServer server = event.getPlayerList().getServer();
            if (shouldSkipIntegratedServer(server))
                return;

            VariantRegistry.get().rebuildFromServer(server);
            SnapshotSyncManager.rebuildSnapshot(server, "datapack sync all");
            SnapshotSyncManager.scheduleAll(server);
        }
    }

    @SubscribeEvent
    public void handleServerTick(ServerTickEvent.Post event) {
        // Runs on every server tick without the sharing check, so scheduled sends advance only
        // through the manager's tick.
        SnapshotSyncManager.tick(event.getServer());
    }

    /**
     * Returns true only for a singleplayer server with an active e4mc session or Essential SPS
     * hosting. A dedicated server returns false before any reflection runs.
     */
    private static boolean shouldSkipIntegratedServer(MinecraftServer server)
    {
        if (!server.isSingleplayer())
            return false;
        if (!isE4mcSessionActive() && !isEssentialSpsActive())
            return false;

        LOGGER.info("Skipping duplicate Recipe Item Sync host push for an active integrated-server sharing session.");
        return true;
    }

    /**
     * Check for an active e4mc session reflectively, so e4mc stays optional.
     */
    private static boolean isE4mcSessionActive()
    {
        try {
            // Passing false skips the class's static initializers. If e4mc is absent,
            // ClassNotFoundException is caught below and gives false.
            Class<?> clientClass = Class.forName("link.e4mc.E4mcClient", false,
                RecipeItemSync.class.getClassLoader());
            Field sessionField = clientClass.getField("session");
            Object session = sessionField.get(null);
            if (session == null)
                return false;

            Field stateField = session.getClass().getField("state");
            Object state = stateField.get(session);
            // A session whose state is null counts as active. Otherwise any state whose text is
            // not STOPPING or STOPPED counts as active, so no e4mc enum type is needed.
            if (state == null)
                return true;

            String stateName = state.toString();
            return !"STOPPING".equals(stateName) && !"STOPPED".equals(stateName);
        } catch (ReflectiveOperationException | LinkageError ignored) {
            return false;
        }
    }

    /**
     * Check for Essential SPS without taking a compile-time dependency on it
     */
    private static boolean isEssentialSpsActive()
    {
        // Three possible class locations are probed in order. The first class and member pair that
        // reports true ends the search.
        String[] candidates = {
            "gg.essential.network.connectionmanager.sps.SPSManager",
            "gg.essential.connectionmanager.sps.SPSManager",
            "gg.essential.sps.SPSManager"
        };

        for (String className : candidates) {
            // Each probe falls back to false on its own, so a missing class or member just moves
            // on to the next probe.
            if (truthyStaticMethod(className, "isSpsHost")
                || truthyStaticMethod(className, "isHosting")
                || truthyStaticMethod(className, "isHost")
                || truthyStaticField(className, "spsHost")
                || truthyStaticField(className, "hosting")) {
                return true;
            }
        }

        return false;
    }

    private static boolean truthyStaticMethod(String className, String methodName)
    {
        try {
            Class<?> type = Class.forName(className, false,
                RecipeItemSync.class.getClassLoader());
            Method method = type.getMethod(methodName);
            Object value = method.invoke(null);
            // Only a Boolean true counts; null, false or any non-Boolean result gives false.
            return Boolean.TRUE.equals(value);
        } catch (ReflectiveOperationException | LinkageError ignored) {
            return false;
        }
    }

    private static boolean truthyStaticField(String className, String fieldName)
    {
        try {
            Class<?> type = Class.forName(className, false,
                RecipeItemSync.class.getClassLoader());
            Field field = type.getField(fieldName);
            return Boolean.TRUE.equals(field.get(null));
        } catch (ReflectiveOperationException | LinkageError ignored) {
            return false;
        }
    }

    @SubscribeEvent
    public void registerCommands(RegisterCommandsEvent event) {
        RecipeSyncCommand.register(event.getDispatcher());
    }

    @SubscribeEvent
    public void handleServerStarted(ServerStartedEvent event) {
        // Builds the first snapshot at server start; unlike the login and datapack paths, this is
        // never skipped for a shared integrated server.
        SnapshotSyncManager.rebuildSnapshot(event.getServer(), "server started");
    }

    @SubscribeEvent
    public void handleServerStopped(ServerStoppedEvent event) {
        // These registries are static, so clearing them keeps one world's state from carrying into
        // the next server started in the same process.
        VariantRegistry.get().clear();
        VirtualItemRegistry.clear();
        SnapshotSyncManager.clear();
    }

    private static void registerClientLifecycleEvents() {
        try {
            // Only ReflectiveOperationException is caught. An exception thrown inside register()
            // arrives wrapped in InvocationTargetException and is logged rather than thrown.
            Class<?> type = Class.forName("net.alrinix.recipeitemsync.client.ClientLifecycleEvents");
            type.getMethod("register").invoke(null);
        } catch (ReflectiveOperationException exception) {
            LOGGER.error("Unable to register Recipe Item Sync client lifecycle events.", exception);
        }
    }
}
