// Stand-in for Minecraft's net.minecraft.client.gui.GuiGraphicsExtractor: instead of rendering, it records one
// printable line per draw call.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

public class GuiGraphicsExtractor {
    private final List<String> lines = new ArrayList<>();

    /**
     * Font, colour and shadow are ignored; only the text and position are recorded, where the game
     * draws styled text.
     */
    public void text(Font font, Component text, int x, int y, int color, boolean shadow) {
        drawn("text \"" + text.getString() + "\"", x, y);
    }

    public void item(ItemStack stack, int x, int y) {
        if (!stack.isEmpty()) {
            drawn("item " + stack + " \"" + stack.getHoverName().getString() + "\"", x, y);
        }
    }

    /** The stack size (when not 1) and the durability bar of a damaged item. */
    public void itemDecorations(Font font, ItemStack stack, int x, int y) {
        if (stack.isEmpty()) {
            return;
        }
        String decorations = stack.getCount() == 1 ? "" : " count " + stack.getCount();
        int damage = stack.getOrDefault(DataComponents.DAMAGE, 0);
        int maxDamage = stack.getOrDefault(DataComponents.MAX_DAMAGE, 0);
        if (damage > 0 && maxDamage > 0) {
            decorations += " durability " + (maxDamage - damage) + "/" + maxDamage;
        }
        if (!decorations.isEmpty()) {
            drawn("decorations" + decorations, x, y);
        }
    }

    public void setTooltipForNextFrame(Font font, Component text, int x, int y) {
        lines.add("tooltip \"" + text.getString() + "\"");
    }

    /** Host: records a stand-in drawable. */
    public void drawn(String what, int x, int y) {
        lines.add(what + " at " + x + "," + y);
    }

    public List<String> lines() {
        return lines;
    }
}
