/*
 * Draws a brass-styled speedometer in the top-right corner while the player is using train
 * controls. render finds the controlled carriage's train through ControlsHandler and passes its
 * speed to renderSpeed. renderSpeed converts the speed to rounded mph and draws a layered panel
 * with a scaled number above the units label. Nothing is drawn when the GUI is hidden or there is
 * no player or level.
 */
package com.lanmedor.nevssignals.speed;

import com.simibubi.create.content.contraptions.actors.trainControls.ControlsHandler;
import com.simibubi.create.content.trains.entity.Carriage;
import com.simibubi.create.content.trains.entity.CarriageContraptionEntity;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;

public final class TrainSpeedHud {
    private TrainSpeedHud() {
    }

    public static void render(GuiGraphics graphics) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null || mc.level == null || mc.options.hideGui)
            return;
        if (!(ControlsHandler.getContraption() instanceof CarriageContraptionEntity cce))
            return;
        Carriage carriage = cce.getCarriage();
        if (carriage == null || carriage.train == null)
            return;

        // roundedMph drops the sign, so reversing shows a positive speed.
        renderSpeed(graphics, carriage.train.speed);
    }

    public static void renderSpeed(GuiGraphics graphics, double blocksPerTick) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null || mc.level == null || mc.options.hideGui)
            return;
        if (!Double.isFinite(blocksPerTick))
            return;

        int mph = SpeedUnits.roundedMph(blocksPerTick);
        String speedText = Integer.toString(mph);
        String units = "MPH";

        int width = 58;
        int height = 33;
        // The 58×33 panel sits 8 px in from the right and top edges.
        int x = graphics.guiWidth() - width - 8;
        int y = 8;

        int outer = 0xFF3B2D20;
        int brassDark = 0xFF8B632F;
        int brass = 0xFFC69A55;
        int cream = 0xFFE4C989;
        int recessed = 0xFF4A4035;
        int recessedInner = 0xFF332E29;
        int text = 0xFFE7D6A7;
        int secondaryText = 0xFFBBA77D;

        // Each layer is inset one pixel from the last: a dark border, then brass tones, a cream
        // highlight along the top and left, and a two-step recessed display inset 5 and 6 px.
        graphics.fill(x, y, x + width, y + height, outer);
        graphics.fill(x + 1, y + 1, x + width - 1, y + height - 1, brassDark);
        graphics.fill(x + 2, y + 2, x + width - 2, y + height - 2, brass);
        graphics.fill(x + 3, y + 3, x + width - 3, y + 4, cream);
        graphics.fill(x + 3, y + 3, x + 4, y + height - 3, cream);
        graphics.fill(x + 5, y + 5, x + width - 5, y + height - 5, recessed);
        graphics.fill(x + 6, y + 6, x + width - 6, y + height - 6, recessedInner);

        // The four brass corner pixels are repainted in the outer colour to round the corners.
        graphics.fill(x + 2, y + 2, x + 3, y + 3, outer);
        graphics.fill(x + width - 3, y + 2, x + width - 2, y + 3, outer);
        graphics.fill(x + 2, y + height - 3, x + 3, y + height - 2, outer);
        graphics.fill(x + width - 3, y + height - 3, x + width - 2, y + height - 2, outer);

        int speedWidth = mc.font.width(speedText);
        int speedCentreX = x + width / 2;
        // The number is drawn at 1.5× scale, so half its scaled width is taken from the centre; a
        // font width of 12 gives 18, and speedX = centre − 9. The translation comes before the
        // scaling so that the position stays in unscaled pixels.
        int speedX = speedCentreX - Math.round(speedWidth * 1.5F / 2.0F);
        int speedY = y + 7;
        graphics.pose().pushPose();
        graphics.pose().translate(speedX, speedY, 0.0F);
        graphics.pose().scale(1.5F, 1.5F, 1.0F);
        graphics.drawString(mc.font, speedText, 0, 0, text, false);
        graphics.pose().popPose();

        int unitsX = x + (width - mc.font.width(units)) / 2;
        // The units label sits 5 px above the panel's bottom edge.
        int unitsY = y + height - mc.font.lineHeight - 5;
        graphics.drawString(mc.font, units, unitsX, unitsY, secondaryText, false);
    }
}
