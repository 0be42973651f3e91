// Stand-in for Minecraft's Style (stubs/): colour and bold/italic/underline/strikethrough/obfuscated flags.
package net.minecraft.network.chat;

import javax.annotation.Nullable;
import net.minecraft.ChatFormatting;

/**
 * Holds only a colour and five flags as plain booleans; Minecraft's Style also carries click and
 * hover events, insertion text and a font, and keeps unset flags as null.
 */
public record Style(@Nullable TextColor color, boolean bold, boolean italic, boolean underlined, boolean strikethrough,
        boolean obfuscated) {
    public static final Style EMPTY = new Style(null, false, false, false, false, false);

    @Nullable
    public TextColor getColor() {
        return color;
    }

    public Style withColor(@Nullable TextColor newColor) {
        return new Style(newColor, bold, italic, underlined, strikethrough, obfuscated);
    }

    public Style withColor(int rgb) {
        return withColor(new TextColor(rgb));
    }

    public Style withColor(@Nullable ChatFormatting formatting) {
        return withColor(formatting == null || formatting.getColor() == null ? null : new TextColor(formatting.getColor()));
    }

    /** Applies one legacy format: a colour replaces the colour, a format sets its flag, RESET clears all. */
    public Style applyFormat(ChatFormatting format) {
        return switch (format) {
            case RESET -> EMPTY;
            case BOLD -> new Style(color, true, italic, underlined, strikethrough, obfuscated);
            case ITALIC -> new Style(color, bold, true, underlined, strikethrough, obfuscated);
            case UNDERLINE -> new Style(color, bold, italic, true, strikethrough, obfuscated);
            case STRIKETHROUGH -> new Style(color, bold, italic, underlined, true, obfuscated);
            case OBFUSCATED -> new Style(color, bold, italic, underlined, strikethrough, true);
            default -> withColor(format);
        };
    }

    public Style applyFormats(ChatFormatting... formats) {
        Style style = this;
        for (ChatFormatting format : formats) {
            style = style.applyFormat(format);
        }
        return style;
    }
}
