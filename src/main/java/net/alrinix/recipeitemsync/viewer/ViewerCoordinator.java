/*
 * Applies a virtual-content snapshot to the recipe viewers and returns one outcome report per
 * viewer. The last snapshot is kept, so registering a bridge later re-applies it. The three known
 * viewers are visited in KNOWN_VIEWERS order and each gets a report even when it is disabled or
 * has no bridge; any other registered bridge follows, sorted by id. A bridge that throws is logged
 * and reported as a retryable failure without stopping the rest.
 */
package net.alrinix.recipeitemsync.viewer;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import net.alrinix.recipeitemsync.RecipeItemSync;
import net.alrinix.recipeitemsync.sync.ViewerApplyReport;
import net.alrinix.recipeitemsync.sync.ViewerApplyStatus;
import net.alrinix.recipeitemsync.sync.VirtualContentSnapshot;
import net.minecraft.world.item.ItemStack;
import net.neoforged.fml.loading.FMLEnvironment;

public final class ViewerCoordinator {
	private static final ConcurrentHashMap<String, ViewerBridge> REGISTERED = new ConcurrentHashMap<>();
	private static VirtualContentSnapshot lastSnapshot;

	private ViewerCoordinator() {
	}

	public static void registerBridge(ViewerBridge bridge) {
		if (!FMLEnvironment.getDist().isClient()) {
			return;
		}
		REGISTERED.put(bridge.id(), bridge);
		// The replay goes to every registered bridge, not only the new one, and its reports are
		// discarded.
		if (lastSnapshot != null) {
			applySnapshot(lastSnapshot);
		}
	}

	public static List<ViewerApplyReport> applySnapshot(VirtualContentSnapshot snapshot) {
		if (!FMLEnvironment.getDist().isClient()) {
			return List.of();
		}
		lastSnapshot = snapshot;
		// Clears the manager's virtual and recipe caches so its later pushes do not overwrite what
		// this snapshot sets.
		ViewerBridgeManager.snapshotApplied();
		// The stacks are copied once and the same unmodifiable list is shared by every bridge.
		List<ItemStack> virtualStacks = snapshot.virtualItems().stream().map(item -> item.stack().copy()).toList();
		List<ViewerApplyReport> reports = new ArrayList<>();
		for (String viewerId : ViewerRegistry.KNOWN_VIEWERS) {
			if (!ViewerRegistry.isEnabled(viewerId)) {
				// A viewer disabled by preference is reported with NOT_INSTALLED status and zero
				// counts, even when its mod is loaded.
				reports.add(new ViewerApplyReport(viewerId, false, ViewerApplyStatus.NOT_INSTALLED, 0, 0, 0, 0, "disabled by client preference"));
				continue;
			}
			ViewerBridge bridge = REGISTERED.get(viewerId);
			if (bridge == null) {
				// With no bridge, a loaded mod is reported as waiting, since it can still register
				// and receive the stored snapshot; otherwise it is reported as not installed.
				reports.add(ViewerRegistry.isInstalled(viewerId)
						? ViewerApplyReport.waiting(viewerId, "runtime not ready")
						: ViewerApplyReport.notInstalled(viewerId));
				continue;
			}
			try {
				reports.add(bridge.applySnapshot(snapshot, virtualStacks));
			} catch (RuntimeException exception) {
				RecipeItemSync.LOGGER.error("Viewer {} failed to apply snapshot {}", viewerId, snapshot.snapshotRevision(), exception);
				reports.add(ViewerApplyReport.retryableFailure(
						viewerId,
						virtualStacks.size(),
						snapshot.virtualRecipes().size(),
						exception.getClass().getSimpleName() + ": " + exception.getMessage()));
			}
		}
		// Bridges with ids outside KNOWN_VIEWERS skip the preference check, and sorting the ids
		// keeps the report order the same from run to run.
		REGISTERED.keySet().stream()
				.filter(id -> !ViewerRegistry.KNOWN_VIEWERS.contains(id))
				.sorted(Comparator.naturalOrder())
				.forEach(id -> {
					ViewerBridge bridge = REGISTERED.get(id);
					try {
						reports.add(bridge.applySnapshot(snapshot, virtualStacks));
					} catch (RuntimeException exception) {
						RecipeItemSync.LOGGER.error("Viewer {} failed to apply snapshot {}", id, snapshot.snapshotRevision(), exception);
						reports.add(ViewerApplyReport.retryableFailure(
								id,
								virtualStacks.size(),
								snapshot.virtualRecipes().size(),
								exception.getClass().getSimpleName() + ": " + exception.getMessage()));
					}
				});
		return List.copyOf(reports);
	}

	/**
	 * Bridges stay registered but lastSnapshot is cleared, so a later registration replays
	 * nothing; the manager's caches are left as they are.
	 */
	public static void reset() {
		REGISTERED.values().forEach(ViewerBridge::reset);
		lastSnapshot = null;
	}
}
