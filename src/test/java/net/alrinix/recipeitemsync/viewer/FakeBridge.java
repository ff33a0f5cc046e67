/*
 * Stands in for a viewer integration in ViewerCoordinator tests. Each instance has its own id and
 * an outcome that the test can change at any time.
 */
package net.alrinix.recipeitemsync.viewer;

import java.util.List;

import net.alrinix.recipeitemsync.sync.ViewerApplyReport;
import net.alrinix.recipeitemsync.sync.ViewerApplyStatus;
import net.alrinix.recipeitemsync.sync.VirtualContentSnapshot;
import net.minecraft.world.item.ItemStack;

/** Test viewer: reports the status the test sets (null: throws) and counts applies and resets. */
public final class FakeBridge implements ViewerBridge {
    private final String id;
    /**
     * Public and mutable, so a test can change the outcome after the bridge is registered; it is
     * read on each apply.
     */
    public ViewerApplyStatus status = ViewerApplyStatus.APPLIED;
    public int applied;
    public int resets;

    public FakeBridge(String id) {
        this.id = id;
    }

    @Override
    public String id() {
        return id;
    }

    @Override
    public void reset() {
        resets++;
    }

    @Override
    public ViewerApplyReport applySnapshot(VirtualContentSnapshot snapshot, List<ItemStack> virtualStacks) {
        // The count goes up before the null check, so applies that throw are counted too.
        applied++;
        if (status == null) {
            throw new IllegalStateException("broken " + id);
        }
        // The report repeats the status name as its message, and its four counts are zero.
        return new ViewerApplyReport(id, true, status, 0, 0, 0, 0, status.name());
    }

    /**
     * Stack updates are ignored; only applies and resets are recorded.
     */
    @Override
    public void updateVirtualStacks(List<ItemStack> virtualStacks) {
    }

    @Override
    public void updateVariantStacks(List<ItemStack> variantStacks) {
    }
}
