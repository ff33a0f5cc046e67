// Stand-in for the NeoForge launcher (FML's loading and the game's main): loads the mods found on the class path,
// starts the server (and, unless dedicated, a client whose player "Dev" logs in), then runs console lines.
// Everything runs on the calling thread, ticking the server then the client, so runs are deterministic.
package net.neoforged.fml.loading;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.annotation.ElementType;
import java.lang.reflect.InvocationTargetException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.suggestion.Suggestion;

import net.minecraft.client.Minecraft;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModList;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;

public final class StandInLauncher {
    public static final String MOD_ID = "recipeitemsync";
    private static final long TICK_NANOS = 50_000_000L;
    private static final String END_OF_INPUT = new String("end of input");
    /** Viewer runtimes in load order: console name -> class. */
    private static final Map<String, String> VIEWERS = Map.of(
            "jei", "mezz.jei.library.StandInJei",
            "rei", "me.shedaniel.rei.impl.StandInRei",
            "emi", "dev.emi.emi.runtime.StandInEmi");
    private static final List<String> VIEWER_ORDER = List.of("jei", "rei", "emi");
    /** Mods are loaded once per JVM, as in the game; later launches reuse them. */
    private static Dist loadedDist;

    private final MinecraftServer server;
    private final Dist dist;
    private ServerPlayer localPlayer;
    private boolean stopped;

    private StandInLauncher(MinecraftServer server, Dist dist) {
        this.server = server;
        this.dist = dist;
    }

    public static void main(String[] args) throws IOException, InterruptedException {
        if (args.length < 2) {
            System.err.println("Usage: StandInLauncher <gameDir> <worldDir> [--dedicated]");
            System.exit(2);
        }
        boolean dedicated = args.length > 2 && args[2].equals("--dedicated");
        BlockingQueue<String> input = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
                for (String line; (line = in.readLine()) != null; ) {
                    input.add(line);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            input.add(END_OF_INPUT);
        }, "Console reader");
        reader.setDaemon(true);
        reader.start();
        StandInLauncher launcher = start(Path.of(args[0]), Path.of(args[1]), dedicated ? Dist.DEDICATED_SERVER : Dist.CLIENT);
        // Lines already typed run first; while none is waiting, the game ticks 20 times per second.
        long nextTick = System.nanoTime() + TICK_NANOS;
        while (!launcher.stopped) {
            String line = input.poll();
            if (line == null) {
                line = input.poll(Math.max(0, nextTick - System.nanoTime()), TimeUnit.NANOSECONDS);
            }
            if (line == null) {
                launcher.runTicks(1);
                nextTick = Math.max(nextTick + TICK_NANOS, System.nanoTime());
            } else if (line == END_OF_INPUT) {
                launcher.quit();
            } else {
                System.out.println("> " + line);
                launcher.runLine(line);
            }
        }
    }

    public static StandInLauncher start(Path gameDir, Path worldDir, Dist dist) {
        FMLPaths.loadAbsolutePaths(gameDir);
        FMLEnvironment.setDist(dist);
        PacketDistributor.clearLog();
        loadMods(dist);
        MinecraftServer server = new MinecraftServer(worldDir, dist.isClient());
        server.start();
        StandInLauncher launcher = new StandInLauncher(server, dist);
        if (dist.isClient()) {
            GameProfile profile = profile("Dev");
            Minecraft.getInstance().connect(server, profile);
            VIEWER_ORDER.forEach(viewer -> callViewer(viewer, "load"));
            server.getPlayerList().op(profile);
            launcher.localPlayer = server.getPlayerList().placeNewPlayer(profile);
        }
        return launcher;
    }

    public MinecraftServer server() {
        return server;
    }

    /** The client's player on the server ("Dev"), null on a dedicated server. */
    public ServerPlayer localPlayer() {
        return localPlayer;
    }

    public void runTicks(int n) {
        for (int i = 0; i < n; i++) {
            server.tickServer();
            if (dist.isClient()) {
                Minecraft.getInstance().tick();
            }
        }
    }

    /** Another player, with no client attached. */
    public ServerPlayer join(String name) {
        return server.getPlayerList().placeNewPlayer(profile(name));
    }

    /** The client logs out (if any), then the server stops. */
    public void quit() {
        if (stopped) {
            return;
        }
        stopped = true;
        if (dist.isClient()) {
            Minecraft.getInstance().disconnect();
            VIEWER_ORDER.forEach(viewer -> callViewer(viewer, "unload"));
        }
        server.stopServer();
    }

    /** Runs one console line and returns what it printed (feedback and log lines included). */
    public List<String> runLine(String line) {
        PrintStream original = System.out;
        ByteArrayOutputStream captured = new ByteArrayOutputStream();
        OutputStream tee = new OutputStream() {
            @Override
            public void write(int b) {
                original.write(b);
                captured.write(b);
            }

            @Override
            public void write(byte[] bytes, int offset, int length) {
                original.write(bytes, offset, length);
                captured.write(bytes, offset, length);
            }
        };
        System.setOut(new PrintStream(tee, true, original.charset()));
        try {
            handle(line);
        } finally {
            System.out.flush();
            System.setOut(original);
        }
        return captured.toString(original.charset()).lines().toList();
    }

    private void handle(String line) {
        // Trailing spaces are kept: "suggest /cmd " completes the next word.
        String[] words = line.stripLeading().split(" ", 2);
        String rest = words.length > 1 ? words[1].stripLeading() : "";
        if (words[0].startsWith("/")) {
            server.getCommands().performPrefixedCommand(source(), line.strip());
            return;
        }
        switch (words[0]) {
            case "" -> {
            }
            case "wait" -> runTicks(Integer.parseInt(rest.strip()));
            case "join" -> join(rest.strip());
            case "suggest" -> suggest(rest.startsWith("/") ? rest.substring(1) : rest);
            case "jei", "rei", "emi" -> print(words[0], "report");
            case "draw" -> print("jei", "drawCategories");
            case "packets" -> {
                PacketDistributor.registrations().forEach(System.out::println);
                PacketDistributor.packetLog().forEach(System.out::println);
            }
            case "quit" -> quit();
            default -> System.out.println("Unknown host command: " + line.strip());
        }
    }

    private CommandSourceStack source() {
        return localPlayer != null ? localPlayer.createCommandSourceStack() : server.createCommandSourceStack();
    }

    private void suggest(String partial) {
        CommandDispatcher<CommandSourceStack> dispatcher = server.getCommands().getDispatcher();
        List<Suggestion> suggestions = dispatcher.getCompletionSuggestions(dispatcher.parse(partial, source())).join().getList();
        if (suggestions.isEmpty()) {
            System.out.println("(no suggestions)");
        }
        suggestions.forEach(suggestion -> System.out.println(suggestion.getText()));
    }

    private void print(String viewer, String method) {
        Object lines = dist.isClient() ? callViewer(viewer, method) : null;
        if (lines == null) {
            System.out.println(viewer + " is not running");
        } else {
            ((List<?>) lines).forEach(System.out::println);
        }
    }

    private static GameProfile profile(String name) {
        return new GameProfile(UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)), name);
    }

    /** Calls a static no-argument method of a viewer runtime; null when that viewer is not on the class path. */
    private static Object callViewer(String viewer, String method) {
        Class<?> type;
        try {
            type = Class.forName(VIEWERS.get(viewer), true, StandInLauncher.class.getClassLoader());
        } catch (ClassNotFoundException e) {
            return null;
        }
        try {
            return type.getMethod(method).invoke(null);
        } catch (InvocationTargetException e) {
            throw rethrow(e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Finds each mod's @Mod class through the scan data, constructs it, then runs the mod bus setup events. */
    private static synchronized void loadMods(Dist dist) {
        if (loadedDist != null) {
            if (loadedDist != dist) {
                throw new IllegalStateException("Mods were already loaded in this JVM as " + loadedDist);
            }
            return;
        }
        // Launching fails when this mod is absent, which the real launcher does not require.
        if (!ModList.get().isLoaded(MOD_ID)) {
            throw new IllegalStateException("Mod " + MOD_ID + " not found: no " + ModList.MODS_TOML + " declares it");
        }
        List<IEventBus> modBuses = new ArrayList<>();
        for (ModList.ModFile file : ModList.get().getModFiles()) {
            file.mods().forEach((modId, version) -> {
                Class<?> modClass = file.scanData().getAnnotatedBy(Mod.class, ElementType.TYPE)
                        .map(annotation -> loadClass(annotation.clazz()))
                        .filter(type -> type.getAnnotation(Mod.class).value().equals(modId))
                        .findFirst()
                        .orElseThrow(() -> new IllegalStateException("No @Mod(\"" + modId + "\") class in " + file.root()));
                IEventBus modBus = BusBuilder.builder().build();
                try {
                    // Only a public (IEventBus, ModContainer) constructor is accepted, while FML
                    // also takes other argument sets, such as one with Dist or none.
                    modClass.getConstructor(IEventBus.class, ModContainer.class)
                            .newInstance(modBus, new ModContainer(modId, version, modBus));
                } catch (InvocationTargetException e) {
                    throw rethrow(e.getCause());
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException("Cannot construct mod " + modId, e);
                }
                modBuses.add(modBus);
            });
        }
        modBuses.forEach(bus -> bus.post(new RegisterPayloadHandlersEvent()));
        List<FMLCommonSetupEvent> setups = modBuses.stream().map(bus -> bus.post(new FMLCommonSetupEvent())).toList();
        setups.forEach(FMLCommonSetupEvent::runEnqueuedWork);
        loadedDist = dist;
    }

    private static Class<?> loadClass(String name) {
        try {
            return Class.forName(name, true, StandInLauncher.class.getClassLoader());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private static RuntimeException rethrow(Throwable cause) {
        if (cause instanceof RuntimeException runtime) {
            return runtime;
        }
        if (cause instanceof Error error) {
            throw error;
        }
        return new IllegalStateException(cause);
    }
}
