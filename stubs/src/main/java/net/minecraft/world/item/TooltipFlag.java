// Stand-in for Minecraft's net.minecraft.world.item.TooltipFlag: normal or advanced (F3+H) tooltips.
package net.minecraft.world.item;

public enum TooltipFlag {
    NORMAL,
    ADVANCED;

    public boolean isAdvanced() {
        return this == ADVANCED;
    }
}
