/*
 * Mirrors virtual and variant item stacks into REI's entry registry. The update methods copy
 * incoming stacks into queues and push them. A push does nothing until attach supplies a registry,
 * and attach then flushes both queues. Each push removes the entries added last time, builds fresh
 * entry stacks, adds them and refilters. applySnapshot syncs only items and reports zero applied
 * recipes, while onDeselected drops the registry and all tracked lists.
 */
package net.alrinix.recipeitemsync.viewer.rei;

import java.util.ArrayList;
import java.util.List;

import me.shedaniel.rei.api.client.registry.entry.EntryRegistry;
import me.shedaniel.rei.api.common.entry.EntryStack;
import me.shedaniel.rei.api.common.util.EntryStacks;

import net.alrinix.recipeitemsync.RecipeItemSync;
import net.alrinix.recipeitemsync.client.VirtualItemIndex;
import net.alrinix.recipeitemsync.sync.ViewerApplyReport;
import net.alrinix.recipeitemsync.sync.VirtualContentSnapshot;
import net.alrinix.recipeitemsync.util.VirtualItemUtil;
import net.alrinix.recipeitemsync.viewer.ViewerBridge;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;

public final class ReiViewerBridge implements ViewerBridge {
	public static final ReiViewerBridge INSTANCE = new ReiViewerBridge();

	private EntryRegistry entryRegistry;
	/**
	 * Entries added by the last push, kept so the next push removes exactly those.
	 */
	private List<EntryStack<?>> lastVirtualEntries = List.of();
	private List<EntryStack<?>> lastVariantEntries = List.of();
	/**
	 * Copied stacks waiting for a registry; they stay after a push, so attach can rebuild entries
	 * from them.
	 */
	private List<ItemStack> queuedVirtual = List.of();
	private List<ItemStack> queuedVariants = List.of();

	private ReiViewerBridge() {
	}

	public static ReiViewerBridge getInstance() {
		return INSTANCE;
	}

	public boolean isAttached() {
		return this.entryRegistry != null;
	}

	public void attach(EntryRegistry registry) {
		this.entryRegistry = registry;
		this.pushVirtual();
		this.pushVariants();
	}

	@Override
	public String id() {
		return "rei";
	}

	@Override
	public void updateVirtualStacks(List<ItemStack> virtualStacks) {
		// Copies are taken so later changes to the caller's stacks do not alter what gets pushed.
		this.queuedVirtual = copyStacks(virtualStacks);
		this.pushVirtual();
	}

	@Override
	public void updateVariantStacks(List<ItemStack> variantStacks) {
		this.queuedVariants = copyStacks(variantStacks);
		this.pushVariants();
	}

	@Override
	public void onDeselected() {
		this.entryRegistry = null;
		this.lastVirtualEntries = List.of();
		this.lastVariantEntries = List.of();
		this.queuedVirtual = List.of();
		this.queuedVariants = List.of();
	}

	private void pushVirtual() {
		if (this.entryRegistry == null)
			return;

		if (!this.lastVirtualEntries.isEmpty())
			this.entryRegistry.removeEntryIf(entry -> this.lastVirtualEntries.contains(entry) || matchesTrackedVirtualIds(entry));

		this.lastVirtualEntries = buildEntries(this.queuedVirtual);
		if (!this.lastVirtualEntries.isEmpty())
			this.entryRegistry.addEntries(this.lastVirtualEntries);

		// Called on every push while attached, even when no entries were added or removed.
		this.entryRegistry.refilter();
	}

	private void pushVariants() {
		if (this.entryRegistry == null)
			return;

		if (!this.lastVariantEntries.isEmpty())
			this.entryRegistry.removeEntryIf(entry -> this.lastVariantEntries.contains(entry));

		this.lastVariantEntries = buildEntries(this.queuedVariants);
		if (!this.lastVariantEntries.isEmpty())
			this.entryRegistry.addEntries(this.lastVariantEntries);

		this.entryRegistry.refilter();
	}

	@Override
	public ViewerApplyReport applySnapshot(VirtualContentSnapshot snapshot, List<ItemStack> virtualStacks) {
		// A registry that is in the middle of a reload also counts as not ready.
		if (this.entryRegistry == null || this.entryRegistry.isReloading())
			return ViewerApplyReport.waiting(this.id(), "REI entry registry not ready");

		try {
			// Only items are pushed; the snapshot's recipes are counted in the report but never
			// inserted, hence zero applied recipes.
			this.updateVirtualStacks(virtualStacks);
			RecipeItemSync.LOGGER.info(
					"REI applied Recipe Item Sync revision {}: {} items.",
					snapshot.snapshotRevision(),
					virtualStacks.size());
			return ViewerApplyReport.applied(
					this.id(),
					virtualStacks.size(),
					virtualStacks.size(),
					snapshot.virtualRecipes().size(),
					0,
					"items applied; runtime recipe insertion unsupported");
		} catch (RuntimeException exception) {
			RecipeItemSync.LOGGER.error("REI rejected Recipe Item Sync revision {}", snapshot.snapshotRevision(), exception);
			return ViewerApplyReport.retryableFailure(
					this.id(),
					virtualStacks.size(),
					snapshot.virtualRecipes().size(),
					exception.getClass().getSimpleName() + ": " + exception.getMessage());
		}
	}

	private static List<EntryStack<?>> buildEntries(List<ItemStack> stacks) {
		List<EntryStack<?>> entries = new ArrayList<>();
		for (ItemStack stack : stacks) {
			var entry = EntryStacks.of(stack);
			String virtualId = VirtualItemUtil.getVirtualId(stack);
			if (virtualId != null) {
				// Report the virtual item's namespace instead of the backing item's
				entry = entry.setting(EntryStack.Settings.CONTAINING_NS, (current, ns) -> {
					// Falls back to REI's own namespace when the id does not parse; for example
					// "example:gem" reports "example".
					Identifier id = Identifier.tryParse(virtualId);
					return id != null ? id.getNamespace() : ns;
				});
			}
			entries.add(entry);
		}

		return List.copyOf(entries);
	}

	private static List<ItemStack> copyStacks(List<ItemStack> stacks) {
		List<ItemStack> copies = new ArrayList<>();
		for (ItemStack stack : stacks) {
			copies.add(stack.copy());
		}
		return List.copyOf(copies);
	}

	private static boolean matchesTrackedVirtualIds(EntryStack<?> entry) {
		// Reads the tracked set on every call, so it reflects VirtualItemIndex at removal time;
		// entries whose value is not an ItemStack never match.
		var currentIds = VirtualItemIndex.trackedVirtualIds();
		Object value = entry.getValue();
		if (value instanceof ItemStack stack) {
			String virtualId = VirtualItemUtil.getVirtualId(stack);
			return virtualId != null && currentIds.contains(virtualId);
		}

		return false;
	}
}
