// Stand-in for Minecraft's Font (stubs/): every character is WIDTH wide; drawn text is kept in `drawn`.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.network.chat.Component;
import org.joml.Matrix4f;

public class Font {
    public static final int WIDTH = 6;
    public final int lineHeight = 9;
    public final List<Drawn> drawn = new ArrayList<>();

    public int width(String text) {
        return text.length() * WIDTH;
    }

    public int width(Component text) {
        return width(text.getString());
    }

    public int drawInBatch(String text, float x, float y, int color, boolean shadow, Matrix4f pose,
                           MultiBufferSource buffers, DisplayMode mode, int backgroundColor, int light) {
        drawn.add(new Drawn(text, x, y, color, new Matrix4f(pose)));
        return (int) x + width(text);
    }

    /** One drawInBatch call: the text, its position and colour, and a copy of the pose matrix. */
    public record Drawn(String text, float x, float y, int color, Matrix4f pose) {
    }

    public enum DisplayMode {
        NORMAL, SEE_THROUGH, POLYGON_OFFSET
    }
}
