// Stand-in for JEI's mezz.jei.api.gui.drawable.IDrawable: something of a fixed size drawn at a position.
package mezz.jei.api.gui.drawable;

import net.minecraft.client.gui.GuiGraphicsExtractor;

public interface IDrawable {
    int getWidth();

    int getHeight();

    void draw(GuiGraphicsExtractor guiGraphics, int xOffset, int yOffset);
}
