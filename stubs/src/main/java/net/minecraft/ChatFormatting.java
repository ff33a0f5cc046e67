// Stand-in for Minecraft's net.minecraft.ChatFormatting: text colours and formats.
package net.minecraft;

import java.util.Locale;

public enum ChatFormatting {
    BLACK(true), DARK_BLUE(true), DARK_GREEN(true), DARK_AQUA(true), DARK_RED(true), DARK_PURPLE(true),
    GOLD(true), GRAY(true), DARK_GRAY(true), BLUE(true), GREEN(true), AQUA(true), RED(true),
    LIGHT_PURPLE(true), YELLOW(true), WHITE(true),
    OBFUSCATED(false), BOLD(false), STRIKETHROUGH(false), UNDERLINE(false), ITALIC(false), RESET(false);

    private final boolean color;

    ChatFormatting(boolean color) {
        this.color = color;
    }

    public boolean isColor() {
        return color;
    }

    public boolean isFormat() {
        return !color && this != RESET;
    }

    public String getName() {
        return name().toLowerCase(Locale.ROOT);
    }

    /**
     * Only an exact lower-case name matches; the game's lookup lower-cases the input and drops
     * non-letters first.
     */
    public static ChatFormatting getByName(String name) {
        for (ChatFormatting formatting : values())
            if (formatting.getName().equals(name))
                return formatting;
        return null;
    }
}
