// Stand-in for Minecraft's net.minecraft.server.packs.resources.ResourceManager: the server data of
// the world's folder packs (worldDir/datapacks/<pack>/data/<ns>/<path>), packs in name order, a
// later pack overriding an earlier one's file at the same location.
package net.minecraft.server.packs.resources;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.TreeMap;
import java.util.function.Predicate;
import java.util.stream.Stream;

import net.minecraft.resources.Identifier;

/**
 * A class here, where Minecraft declares ResourceManager as an interface.
 */
public class ResourceManager {
    private final List<Path> packs;

    public ResourceManager(Path datapacksDir) {
        List<Path> found = List.of();
        if (Files.isDirectory(datapacksDir)) {
            try (Stream<Path> dirs = Files.list(datapacksDir)) {
                // Only unpacked folders with a pack.mcmeta count, sorted by name; zipped packs,
                // which Minecraft also loads from this folder, are skipped.
                found = dirs.filter(dir -> Files.isRegularFile(dir.resolve("pack.mcmeta"))).sorted().toList();
            } catch (IOException exception) {
                throw new UncheckedIOException(exception);
            }
        }
        this.packs = found;
    }

    public List<String> packIds() {
        return packs.stream().map(pack -> "file/" + pack.getFileName()).toList();
    }

    /** Every file under data/<ns>/<folder>/ whose location ("ns:folder/...") passes the filter. */
    public Map<Identifier, Resource> listResources(String folder, Predicate<Identifier> filter) {
        Map<Identifier, Resource> found = new TreeMap<>();
        for (Path pack : packs) {
            Path data = pack.resolve("data");
            if (!Files.isDirectory(data))
                continue;
            try (Stream<Path> namespaces = Files.list(data)) {
                for (Path namespaceDir : namespaces.toList()) {
                    Path root = namespaceDir.resolve(folder);
                    if (!Files.isDirectory(root))
                        continue;
                    try (Stream<Path> files = Files.walk(root)) {
                        for (Path file : files.filter(Files::isRegularFile).toList()) {
                            String relative = namespaceDir.relativize(file).toString().replace('\\', '/');
                            Identifier location = Identifier.tryParse(namespaceDir.getFileName() + ":" + relative);
                            if (location != null && filter.test(location))
                                found.put(location, new Resource(file));
                        }
                    }
                }
            } catch (IOException exception) {
                throw new UncheckedIOException(exception);
            }
        }
        return found;
    }

    public Optional<Resource> getResource(Identifier location) {
        Resource found = null;
        for (Path pack : packs) {
            Path file = pack.resolve("data").resolve(location.getNamespace()).resolve(location.getPath());
            if (Files.isRegularFile(file))
                found = new Resource(file);
        }
        return Optional.ofNullable(found);
    }
}
