// Stand-in for Create's GuiGameElement (stubs/): renders an item into a GuiGraphics (recorded as an item draw).
package net.createmod.catnip.gui.element;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.world.item.ItemStack;

public final class GuiGameElement {
    private GuiGameElement() {
    }

    /**
     * Only item stacks can be drawn here, while Create's GuiGameElement also builds elements for
     * block states and partial models.
     */
    public static GuiRenderBuilder of(ItemStack stack) {
        return new GuiRenderBuilder(stack);
    }

    public static class GuiRenderBuilder {
        private final ItemStack stack;
        private float x, y, z;
        private double scale = 1;

        GuiRenderBuilder(ItemStack stack) {
            this.stack = stack;
        }

        public GuiRenderBuilder at(float x, float y, float z) {
            this.x = x;
            this.y = y;
            this.z = z;
            return this;
        }

        public GuiRenderBuilder scale(double scale) {
            this.scale = scale;
            return this;
        }

        public void render(GuiGraphics graphics) {
            graphics.pose().pushPose();
            graphics.pose().translate(x, y, z);
            graphics.pose().scale((float) scale, (float) scale, (float) scale);
            graphics.renderItem(stack, 0, 0);
            graphics.pose().popPose();
        }
    }
}
