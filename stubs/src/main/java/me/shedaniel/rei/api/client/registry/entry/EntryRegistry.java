// Stand-in for REI's me.shedaniel.rei.api.client.registry.entry.EntryRegistry: the entries REI lists.
package me.shedaniel.rei.api.client.registry.entry;

import java.util.Collection;
import java.util.function.Predicate;
import me.shedaniel.rei.api.common.entry.EntryStack;
import me.shedaniel.rei.impl.StandInRei;

public interface EntryRegistry {
    /**
     * Served by StandInRei here, not REI's client plugin manager.
     */
    static EntryRegistry getInstance() {
        return StandInRei.entryRegistry();
    }

    void addEntries(Collection<? extends EntryStack<?>> stacks);

    boolean removeEntryIf(Predicate<? extends EntryStack<?>> predicate);

    void refilter();

    boolean isReloading();
}
