// Stand-in for Minecraft's GuiGraphics (stubs/): records strings, fills, blits and items instead of drawing.
package net.minecraft.client.gui;

import com.mojang.blaze3d.vertex.PoseStack;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

/**
 * Records draw calls instead of drawing them, unlike Minecraft's GuiGraphics: strings, fills, blit
 * textures and item stacks are only appended to the public lists, and blit and renderItem ignore
 * their position and size.
 */
public class GuiGraphics {
    private final int width, height;
    private final PoseStack pose = new PoseStack();
    public final List<Text> strings = new ArrayList<>();
    /** Each fill as {x1, y1, x2, y2, color}. */
    public final List<int[]> fills = new ArrayList<>();
    public final List<ResourceLocation> blits = new ArrayList<>();
    public final List<ItemStack> items = new ArrayList<>();

    public GuiGraphics(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int guiWidth() {
        return width;
    }

    public int guiHeight() {
        return height;
    }

    public PoseStack pose() {
        return pose;
    }

    public int drawString(Font font, String text, int x, int y, int color, boolean shadow) {
        strings.add(new Text(text, x, y, color));
        return x + font.width(text);
    }

    public int drawString(Font font, String text, int x, int y, int color) {
        return drawString(font, text, x, y, color, true);
    }

    public int drawString(Font font, Component text, int x, int y, int color, boolean shadow) {
        return drawString(font, text.getString(), x, y, color, shadow);
    }

    public void drawCenteredString(Font font, String text, int x, int y, int color) {
        drawString(font, text, x - font.width(text) / 2, y, color);
    }

    public void fill(int x1, int y1, int x2, int y2, int color) {
        fills.add(new int[] {x1, y1, x2, y2, color});
    }

    public void blit(ResourceLocation texture, int x, int y, int u, int v, int width, int height) {
        blits.add(texture);
    }

    public void blit(ResourceLocation texture, int x, int y, int z, float u, float v, int width, int height,
                     int textureWidth, int textureHeight) {
        blits.add(texture);
    }

    public void renderItem(ItemStack stack, int x, int y) {
        items.add(stack);
    }

    /** One drawn string with its top-left corner and colour. */
    public record Text(String text, int x, int y, int color) {
    }
}
