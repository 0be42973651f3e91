/*
 * Client screen for editing the value of the car stop marker at one position. The text box admits
 * only digits, '-' and '/', and Save is enabled only while the whole text matches
 * CarStopMarkerCommands.VALUE_PATTERN. Saving does not touch the block directly. It sends a
 * nevscarstop command with the coordinates and value, then closes, so the server applies the
 * change. The game keeps running while the screen is open.
 */
package com.lanmedor.nevssignals;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import org.lwjgl.glfw.GLFW;

public final class CarStopMarkerEditScreen extends Screen {
    private final BlockPos pos;
    private final String currentValue;
    private EditBox box;
    private Button done;

    public CarStopMarkerEditScreen(BlockPos pos, String currentValue) {
        super(Component.literal("Car Stop Marker"));
        this.pos = pos;
        this.currentValue = currentValue;
    }

    @Override
    protected void init() {
        // A 110-wide box centred horizontally: it starts 55 left of centre.
        box = new EditBox(font, width / 2 - 55, height / 2 - 10, 110, 20, Component.literal("Car stop value"));
        box.setMaxLength(CarStopMarkerCommands.MAX_LENGTH);
        box.setValue(currentValue);
        // The filter blocks other characters as they are typed or pasted. Empty text is let
        // through so the field can be cleared, and validValue decides separately whether it can be
        // saved.
        box.setFilter(value -> value.isEmpty() || value.chars().allMatch(c -> Character.isDigit(c) || c == '-' || c == '/'));
        addRenderableWidget(box);
        setInitialFocus(box);

        done = addRenderableWidget(Button.builder(Component.literal("Save"), button -> save())
                .bounds(width / 2 - 90, height / 2 + 24, 86, 20)
                .build());
        addRenderableWidget(Button.builder(Component.literal("Cancel"), button -> onClose())
                .bounds(width / 2 + 4, height / 2 + 24, 86, 20)
                .build());
        // The responder is attached after the Save button exists because it writes done.active.
        // setValue ran before the responder was attached, so the direct call below sets the button
        // state for the initial value.
        box.setResponder(value -> done.active = validValue());
        done.active = validValue();
    }

    private boolean validValue() {
        // String.matches needs the entire value to match the pattern, not just a part.
        return box.getValue().matches(CarStopMarkerCommands.VALUE_PATTERN);
    }

    private void save() {
        if (!validValue()) {
            return;
        }
        // If any of these is null the command is skipped but the screen still closes.
        if (minecraft != null && minecraft.player != null && minecraft.player.connection != null) {
            // For example, pos (10, 64, -3) with value "1-5" sends "nevscarstop 10 64 -3 1-5".
            minecraft.player.connection.sendCommand("nevscarstop " + pos.getX() + " " + pos.getY() + " " + pos.getZ() + " " + box.getValue());
        }
        onClose();
    }

    @Override
    public boolean keyPressed(int key, int scanCode, int modifiers) {
        // The key is consumed even when save() rejects the value.
        if (key == GLFW.GLFW_KEY_ENTER || key == GLFW.GLFW_KEY_KP_ENTER) {
            save();
            return true;
        }
        return super.keyPressed(key, scanCode, modifiers);
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        super.render(graphics, mouseX, mouseY, partialTick);
        // The title and the grey example line sit 34 and 22 above the vertical centre, above the
        // box.
        graphics.drawCenteredString(font, "Set car-stop value", width / 2, height / 2 - 34, 0xFFFFFF);
        graphics.drawCenteredString(font, "Examples: 4, 1-5, 2-4, 5/6", width / 2, height / 2 - 22, 0xA0A0A0);
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }
}
