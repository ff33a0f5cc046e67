/*
 * Loads variant definitions from data-pack JSON during a resource reload and hands them to the
 * variant registry. prepare lists every .json file under recipe_item_sync/variants, parses it,
 * decodes it through VariantDefinition.CODEC and keeps one definition per id. apply then replaces
 * the registry's definitions with that list, using the registry access obtained from the supplier
 * passed to the constructor. A file that cannot be read or decoded is logged and skipped, so one
 * bad file does not abort the whole reload.
 */
package net.alrinix.recipeitemsync.variant;

import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.mojang.logging.LogUtils;
import com.mojang.serialization.JsonOps;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimplePreparableReloadListener;
import net.minecraft.util.profiling.ProfilerFiller;

import org.slf4j.Logger;

public final class VariantResourceReloader extends SimplePreparableReloadListener<List<VariantDefinition>> {
	private static final Logger LOGGER = LogUtils.getLogger();

	private final Supplier<RegistryAccess> registryAccessSupplier;

	public VariantResourceReloader(Supplier<RegistryAccess> registryAccessSupplier) {
		this.registryAccessSupplier = registryAccessSupplier;
	}

	@Override
	protected List<VariantDefinition> prepare(ResourceManager resourceManager, ProfilerFiller profiler) {
		// A LinkedHashMap keeps the resource listing order, so the returned list is stable and the
		// first file seen for an id is the one kept.
		Map<Identifier, VariantDefinition> collected = new LinkedHashMap<>();
		Map<Identifier, Resource> resources = resourceManager.listResources(
				"recipe_item_sync/variants",
				path -> path.getPath().endsWith(".json"));

		for (var entry : resources.entrySet()) {
			Identifier fileLocation = entry.getKey();
			try (BufferedReader reader = new BufferedReader(new InputStreamReader(entry.getValue().open(), StandardCharsets.UTF_8))) {
				JsonElement json = JsonParser.parseReader(reader);
				VariantDefinition definition = VariantDefinition.CODEC.parse(JsonOps.INSTANCE, json)
						.getOrThrow(message -> new IllegalArgumentException("Failed to decode variant " + fileLocation + ": " + message));
				// putIfAbsent leaves the earlier definition in place, so a later file with the
				// same id is dropped with a warning rather than merged or replacing it.
				if (collected.putIfAbsent(definition.id(), definition) != null) {
					LOGGER.warn("Duplicate variant id {} detected at {}", definition.id(), fileLocation);
				}
			} catch (IOException e) {
				LOGGER.error("Failed to read variant definition {}", fileLocation, e);
			} catch (IllegalArgumentException | JsonParseException ex) {
				LOGGER.error("Invalid variant definition at {}: {}", fileLocation, ex.getMessage());
			}
		}

		return new ArrayList<>(collected.values());
	}

	@Override
	protected void apply(List<VariantDefinition> variants, ResourceManager resourceManager, ProfilerFiller profiler) {
		// The supplier is queried on each apply rather than once at construction, so every reload
		// uses whatever registry access it returns at that moment.
		RegistryAccess registryAccess = registryAccessSupplier.get();
		VariantRegistry.get().replaceDefinitions(variants, registryAccess, null);
		LOGGER.info("Loaded {} explicit variant declarations", variants.size());
	}
}
