// Stand-in for FML's net.neoforged.fml.ModList: the loaded mods, found from each class-path root that holds
// META-INF/neoforge.mods.toml, plus the game, NeoForge and the viewer stand-ins present on the class path.
package net.neoforged.fml;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.FileSystemNotFoundException;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.neoforged.fml.loading.modscan.ModFileScanData;

public final class ModList {
    public static final String MODS_TOML = "META-INF/neoforge.mods.toml";
    /**
     * Reads only key = "value" at the start of a line; unlike a full TOML parser, single-quoted,
     * multi-line or unquoted values are skipped.
     */
    private static final Pattern KEY_VALUE = Pattern.compile("^(\\w+)\\s*=\\s*\"([^\"]*)\"");
    private static final Map<String, String> VIEWER_CLASSES = Map.of(
            "jei", "mezz.jei.library.StandInJei",
            "roughlyenoughitems", "me.shedaniel.rei.impl.StandInRei",
            "emi", "dev.emi.emi.runtime.StandInEmi");
    private static ModList instance;

    /** One mod file: its root, its mods (id -> version, in file order) and its scan data. */
    public record ModFile(Path root, Map<String, String> mods, ModFileScanData scanData) {
    }

    private final List<ModFile> modFiles = new ArrayList<>();
    private final Set<String> loaded = new LinkedHashSet<>(List.of("minecraft", "neoforge"));

    private ModList() {
        ClassLoader loader = ModList.class.getClassLoader();
        try {
            // Only class-path roots holding the toml are scanned, unlike FML, which also finds
            // mods in the mods folder.
            for (URL url : Collections.list(loader.getResources(MODS_TOML))) {
                Path toml = toPath(url);
                Path root = toml.getParent().getParent();
                Map<String, String> mods = readMods(Files.readAllLines(toml));
                modFiles.add(new ModFile(root, mods, ModFileScanData.scan(root)));
                loaded.addAll(mods.keySet());
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        // A viewer counts as loaded when its runtime class is present, not through any mods.toml
        // entry.
        VIEWER_CLASSES.forEach((modId, className) -> {
            try {
                Class.forName(className, false, loader);
                loaded.add(modId);
            } catch (ClassNotFoundException ignored) {
                // that viewer is not installed
            }
        });
    }

    public static synchronized ModList get() {
        if (instance == null) {
            instance = new ModList();
        }
        return instance;
    }

    public boolean isLoaded(String modId) {
        return loaded.contains(modId);
    }

    public List<ModFileScanData> getAllScanData() {
        return modFiles.stream().map(ModFile::scanData).toList();
    }

    /** Host: the mod files found on the class path. */
    public List<ModFile> getModFiles() {
        return modFiles;
    }

    private static Path toPath(URL url) throws IOException {
        try {
            URI uri = url.toURI();
            try {
                return Path.of(uri);
            } catch (FileSystemNotFoundException e) {
                return FileSystems.newFileSystem(uri, Map.of()).provider().getPath(uri);
            }
        } catch (URISyntaxException e) {
            throw new IOException(e);
        }
    }

    /** Reads modId and version from each [[mods]] table; other tables (dependencies...) are skipped. */
    private static Map<String, String> readMods(List<String> lines) {
        Map<String, String> mods = new LinkedHashMap<>();
        boolean inMods = false;
        String modId = null;
        String version = "";
        for (String raw : lines) {
            String line = raw.strip();
            if (line.startsWith("[")) {
                if (modId != null) {
                    mods.put(modId, version);
                }
                inMods = line.equals("[[mods]]");
                modId = null;
                version = "";
                continue;
            }
            Matcher m = KEY_VALUE.matcher(line);
            if (inMods && m.find()) {
                if (m.group(1).equals("modId")) {
                    modId = m.group(2);
                } else if (m.group(1).equals("version")) {
                    // The version is kept as written, so a placeholder such as ${file.jarVersion}
                    // is not replaced as FML does.
                    version = m.group(2);
                }
            }
        }
        if (modId != null) {
            mods.put(modId, version);
        }
        return mods;
    }
}
