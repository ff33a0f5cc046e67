// Stand-in for Minecraft's net.minecraft.world.entity.player.Player: a player with a profile, an
// inventory and the stacks it dropped.
package net.minecraft.world.entity.player;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import com.mojang.authlib.GameProfile;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public abstract class Player {
    private final Level level;
    private final GameProfile profile;
    private final Inventory inventory = new Inventory();
    private final List<ItemStack> dropped = new ArrayList<>();

    protected Player(Level level, GameProfile profile) {
        this.level = level;
        this.profile = profile;
    }

    public UUID getUUID() {
        return profile.id();
    }

    public GameProfile getGameProfile() {
        return profile;
    }

    public Inventory getInventory() {
        return inventory;
    }

    public Level level() {
        return level;
    }

    public Component getName() {
        return Component.literal(profile.name());
    }

    /** Stand-in: the stack is kept in droppedItems() instead of spawning an item entity. */
    public void drop(ItemStack stack, boolean includeThrowerName) {
        if (!stack.isEmpty())
            dropped.add(stack.copy());
    }

    public List<ItemStack> droppedItems() {
        return dropped;
    }
}
