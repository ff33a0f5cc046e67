// Stand-in for Minecraft's net.minecraft.network.chat.MutableComponent: a text component that can be styled and appended to.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.ChatFormatting;
import net.minecraft.locale.Language;

public final class MutableComponent implements Component {
    private static final Pattern ARGUMENT = Pattern.compile("%(?:(\\d+)\\$)?s");
    private final String literalText;
    private final String key;
    private final String fallback;
    private final Object[] args;
    private final List<Component> siblings = new ArrayList<>();
    private Style style = Style.EMPTY;

    MutableComponent(String literalText, String key, String fallback, Object[] args) {
        this.literalText = literalText;
        this.key = key;
        this.fallback = fallback;
        this.args = args;
    }

    String literalText() {
        return literalText;
    }

    String key() {
        return key;
    }

    String fallback() {
        return fallback;
    }

    Object[] args() {
        return args;
    }

    public MutableComponent withStyle(Style newStyle) {
        this.style = newStyle.applyTo(style);
        return this;
    }

    public MutableComponent withStyle(ChatFormatting... formats) {
        for (ChatFormatting format : formats)
            this.style = style.applyFormat(format);
        return this;
    }

    public MutableComponent setStyle(Style newStyle) {
        this.style = newStyle;
        return this;
    }

    public MutableComponent append(Component sibling) {
        siblings.add(sibling);
        return this;
    }

    public MutableComponent append(String text) {
        return append(Component.literal(text));
    }

    @Override
    public String getString() {
        StringBuilder builder = new StringBuilder(key == null ? literalText : format());
        siblings.forEach(sibling -> builder.append(sibling.getString()));
        return builder.toString();
    }

    private String format() {
        String pattern = Language.getInstance().getOrDefault(key, fallback != null ? fallback : key);
        Matcher matcher = ARGUMENT.matcher(pattern);
        StringBuilder builder = new StringBuilder();
        int next = 0;
        while (matcher.find()) {
            int index = matcher.group(1) != null ? Integer.parseInt(matcher.group(1)) - 1 : next++;
            // An argument index past the end becomes an empty string here, unlike Minecraft, which
            // shows the untranslated pattern when a translation's arguments do not fit.
            Object arg = index < args.length ? args[index] : "";
            matcher.appendReplacement(builder, Matcher.quoteReplacement(arg instanceof Component component ? component.getString() : String.valueOf(arg)));
        }
        matcher.appendTail(builder);
        return builder.toString().replace("%%", "%");
    }

    @Override
    public Style getStyle() {
        return style;
    }

    @Override
    public List<Component> getSiblings() {
        return siblings;
    }

    @Override
    public MutableComponent copy() {
        MutableComponent copy = new MutableComponent(literalText, key, fallback, args);
        copy.style = style;
        copy.siblings.addAll(siblings);
        return copy;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof MutableComponent that && Objects.equals(literalText, that.literalText)
                && Objects.equals(key, that.key) && Objects.equals(fallback, that.fallback)
                && Arrays.equals(args, that.args) && style.equals(that.style) && siblings.equals(that.siblings);
    }

    @Override
    public int hashCode() {
        return Objects.hash(literalText, key, fallback, Arrays.hashCode(args), style, siblings);
    }

    @Override
    public String toString() {
        return Component.toJsonString(this);
    }
}
