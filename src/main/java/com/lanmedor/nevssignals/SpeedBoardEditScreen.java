/*
 * Client screen for editing one speed board's speed, opened with the board's position, current
 * speed and whether it is a linked warning board. Saving does not touch the block entity directly:
 * it sends the nevsspeed command, so the server-side range, distance and link checks decide the
 * result. For a linked board the box is read-only and Done or Enter just close the screen.
 */
package com.lanmedor.nevssignals;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import org.lwjgl.glfw.GLFW;

public final class SpeedBoardEditScreen extends Screen {
    private final BlockPos pos;
    private final int speed;
    private final boolean linked;
    private EditBox box;

    public SpeedBoardEditScreen(BlockPos pos, int speed, boolean linked) {
        super(Component.literal("Speed Board"));
        this.pos = pos;
        this.speed = speed;
        this.linked = linked;
    }

    @Override
    protected void init() {
        box = new EditBox(font, width / 2 - 55, height / 2 - 10, 110, 20, Component.literal("Speed"));
        // Three digits and the digit-only filter keep input to values 0 to 999; save then rejects
        // anything outside 1 to 200.
        box.setMaxLength(3);
        box.setValue(Integer.toString(speed));
        box.setFilter(text -> text.isEmpty() || text.chars().allMatch(Character::isDigit));
        // A linked board's speed is inherited, so the box is shown but not editable or focused.
        box.setEditable(!linked);
        addRenderableWidget(box);
        if (!linked) {
            setInitialFocus(box);
        }
        addRenderableWidget(Button.builder(Component.literal("Done"), button -> save())
            .bounds(width / 2 - 90, height / 2 + 24, 86, 20).build());
        addRenderableWidget(Button.builder(Component.literal("Cancel"), button -> onClose())
            .bounds(width / 2 + 4, height / 2 + 24, 86, 20).build());
    }

    private void save() {
        if (linked) {
            onClose();
            return;
        }
        // An empty box throws NumberFormatException and, like an out-of-range value such as 0 or
        // 250, leaves the screen open with nothing sent.
        try {
            int value = Integer.parseInt(box.getValue());
            if (value < 1 || value > 200) {
                return;
            }

            // The command is sent only if a player connection exists, but the screen closes either
            // way once the value is in range.
            if (minecraft != null && minecraft.player != null && minecraft.player.connection != null) {
                minecraft.player.connection.sendCommand("nevsspeed " + pos.getX() + " " + pos.getY() + " " + pos.getZ() + " " + value);
            }
            onClose();
        } catch (NumberFormatException ignored) {}
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        // Enter and keypad Enter both submit like Done.
        if (keyCode == GLFW.GLFW_KEY_ENTER || keyCode == GLFW.GLFW_KEY_KP_ENTER) {
            save();
            return true;
        }
        return super.keyPressed(keyCode, scanCode, modifiers);
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        super.render(graphics, mouseX, mouseY, partialTick);
        graphics.drawCenteredString(font, linked ? "Linked Warning Board" : "Set permitted speed", width / 2, height / 2 - 38, 0xffffff);
        graphics.drawCenteredString(font, linked ? "Speed inherited from linked limit" : "Speed (mph, 1-200)", width / 2, height / 2 - 25, 0xa0a0a0);
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }
}
