/*
 * Client screen for editing a signal ID plate: an edit box prefilled with the current text, plus
 * Save and Cancel buttons, all centred. Saving, by button or Enter, trims the text, encodes its
 * UTF-8 bytes as unpadded URL-safe Base64 and sends it in a nevsid command with the plate
 * position, which the server decodes and checks. The screen does not pause the game.
 */
package com.lanmedor.nevssignals;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import org.lwjgl.glfw.GLFW;

public final class SignalIdEditScreen extends Screen {
    private final BlockPos pos;
    private final String currentText;
    private EditBox idBox;

    public SignalIdEditScreen(BlockPos pos, String currentText) {
        super(Component.literal("Signal ID"));
        this.pos = pos;
        // A null text becomes empty, so init always has a string to prefill.
        this.currentText = currentText == null ? "" : currentText;
    }

    @Override
    protected void init() {
        int boxWidth = 180;
        // The box is 180 by 20, centred horizontally with its top 10 pixels above the middle; the
        // buttons below are 86 wide with an 8-pixel gap.
        idBox = new EditBox(this.font, this.width / 2 - boxWidth / 2, this.height / 2 - 10, boxWidth, 20, Component.literal("Signal ID"));
        // The server refuses longer IDs too.
        idBox.setMaxLength(SignalIdCommands.MAX_LENGTH);
        idBox.setValue(this.currentText);
        addRenderableWidget(idBox);
        setInitialFocus(idBox);

        addRenderableWidget(
                Button.builder(Component.literal("Save"), b -> saveAndClose())
                        .bounds(this.width / 2 - 90, this.height / 2 + 22, 86, 20)
                        .build()
        );
        addRenderableWidget(
                Button.builder(Component.literal("Cancel"), b -> onClose())
                        .bounds(this.width / 2 + 4, this.height / 2 + 22, 86, 20)
                        .build()
        );
    }

    private void saveAndClose() {
        // With no player connection nothing is sent, but the screen still closes.
        if (minecraft != null && minecraft.player != null && minecraft.player.connection != null) {
            // Trimming turns an all-space entry into an empty ID, which the server reports as
            // cleared.
            String value = idBox.getValue().trim();
            // withoutPadding drops trailing equals signs, which a brigadier word cannot hold, and
            // the server's decoder does not require them. Example: "A1" encodes to "QTE", giving
            // nevsid x y z _QTE.
            String encoded = Base64.getUrlEncoder().withoutPadding()
                    .encodeToString(value.getBytes(StandardCharsets.UTF_8));
            minecraft.player.connection.sendCommand(
                    "nevsid " + pos.getX() + " " + pos.getY() + " " + pos.getZ() + " _" + encoded
            );
        }
        onClose();
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        // Enter and keypad Enter both save, like the Save button.
        if (keyCode == GLFW.GLFW_KEY_ENTER || keyCode == GLFW.GLFW_KEY_KP_ENTER) {
            saveAndClose();
            return true;
        }
        return super.keyPressed(keyCode, scanCode, modifiers);
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        super.render(graphics, mouseX, mouseY, partialTick);
        graphics.drawCenteredString(this.font, "Signal Identification", this.width / 2, this.height / 2 - 38, 0xFFFFFF);
        graphics.drawCenteredString(this.font, "Type the ID to display on this plate", this.width / 2, this.height / 2 - 25, 0xA0A0A0);
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }
}
