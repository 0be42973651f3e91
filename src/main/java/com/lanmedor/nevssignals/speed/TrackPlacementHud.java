/*
 * Draws a text overlay above the hotbar while a Create track placement is being previewed. It
 * reads the cached placement's curve and end points through an accessor, then compares the curve's
 * suggested speed against the server's train top speed. Straight track shows only the line speed,
 * while curves add the calculated speed, a suggested board value and the radius. The gradient
 * between the two ends is shown in every case.
 */
package com.lanmedor.nevssignals.speed;

import com.lanmedor.nevssignals.mixin.PlacementInfoAccessor;
import com.simibubi.create.content.trains.track.BezierConnection;
import com.simibubi.create.content.trains.track.TrackPlacement;
import com.simibubi.create.infrastructure.config.AllConfigs;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.world.phys.Vec3;

public final class TrackPlacementHud {
    private static final double KMH_TO_MPH = 0.621371192;

    private TrackPlacementHud() {
    }

    public static void render(GuiGraphics graphics) {
        // The static cached placement is null when nothing is being placed, and then nothing is
        // drawn.
        TrackPlacement.PlacementInfo cached = TrackPlacement.cached;
        if (cached == null)
            return;

        PlacementInfoAccessor placement = (PlacementInfoAccessor) cached;
        BezierConnection curve = placement.nevs$getCurve();
        if (curve == null)
            return;

        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null || mc.level == null)
            return;

        Vec3 end1 = placement.nevs$getEnd1();
        Vec3 end2 = placement.nevs$getEnd2();
        double gradePercent = TrackGeometry.grade(end1, end2) * 100.0;
        // The top speeds are multiplied by 3.6 as if given in metres per second, then converted to
        // mph, truncated and held at least 1. Example: 28 becomes 100.8 km/h, then 62 mph.
        float poweredKmh = AllConfigs.server().trains.poweredTrainTopSpeed.getF() * 3.6F;
        float unpoweredKmh = AllConfigs.server().trains.trainTopSpeed.getF() * 3.6F;
        int lineMph = Math.max(1, (int) (Math.max(poweredKmh, unpoweredKmh) * KMH_TO_MPH));

        List<Component> lines = new ArrayList<>(4);
        boolean straight = TrackGeometry.isStraight(curve);
        double radius = TrackGeometry.minimumRadius(curve);
        // An infinite or non-finite radius is treated as straight track.
        if (straight || !Double.isFinite(radius)) {
            lines.add(Component.literal("Straight-track capability: " + lineMph + " mph")
                    .withStyle(ChatFormatting.WHITE));
            lines.add(Component.literal("No curvature restriction suggested").withStyle(ChatFormatting.GRAY));
        } else {
            int calculated = TrackSpeedCalculator.engineeringMph(radius);
            int suggested = TrackSpeedCalculator.suggestedBoardMph(radius);
            // The calculated speed is shown as a share of line speed, clamped to 0–999; calculated
            // 40 against lineMph 62 gives 65%.
            int percentage = lineMph <= 0 ? 100
                    : Math.max(0, Math.min(999, (int) Math.round(calculated * 100.0 / lineMph)));
            lines.add(Component.literal("Calculated curve speed: " + calculated + " mph (" + percentage + "%)")
                    .withStyle(ChatFormatting.WHITE));
            lines.add(Component.literal("Suggested PSR: " + suggested + " mph")
                    .withStyle(ChatFormatting.GOLD));
            lines.add(Component.literal("Radius: " + formatRadius(radius) + " blocks")
                    .withStyle(ChatFormatting.GRAY));
        }

        lines.add(Component.literal("Gradient: " + formatGrade(gradePercent))
                .withStyle(Math.abs(gradePercent) >= 0.5 ? ChatFormatting.YELLOW : ChatFormatting.GRAY));

        renderCenteredAboveHotbar(graphics, mc.font, lines);
    }

    private static void renderCenteredAboveHotbar(GuiGraphics graphics, Font font, List<Component> lines) {
        Minecraft mc = Minecraft.getInstance();
        int centreX = mc.getWindow().getGuiScaledWidth() / 2;
        int bottomY = mc.getWindow().getGuiScaledHeight() - 100;
        int lineHeight = font.lineHeight + 1;
        // The bottom line sits 100 px above the screen's bottom and earlier lines stack upward;
        // with 4 lines and a line height of 10, the first line is 30 px higher.
        int topY = bottomY - (lines.size() - 1) * lineHeight;

        for (int i = 0; i < lines.size(); i++) {
            Component line = lines.get(i);
            int x = centreX - font.width(line) / 2;
            int y = topY + i * lineHeight;
            graphics.drawString(font, line, x, y, 0xFFFFFF, true);
        }
    }

    /**
     * Radii of 100 or more print as whole numbers, and smaller ones print with one decimal.
     */
    private static String formatRadius(double radius) {
        if (radius >= 100.0)
            return Integer.toString((int) Math.round(radius));
        return String.format(Locale.ROOT, "%.1f", radius);
    }

    private static String formatGrade(double percent) {
        // Rounds to a tenth and always prints a sign, so 2.34 becomes "+2.3%". Magnitudes under
        // 0.05 print as "+0.0%".
        double rounded = Math.round(percent * 10.0) / 10.0;
        if (Math.abs(rounded) < 0.05)
            rounded = 0.0;
        return String.format(Locale.ROOT, "%+.1f%%", rounded);
    }
}
