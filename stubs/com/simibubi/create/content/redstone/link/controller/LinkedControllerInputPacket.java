// Stand-in for Create's LinkedControllerInputPacket (stubs/): the buttons a player presses/releases on a lectern controller.
package com.simibubi.create.content.redstone.link.controller;

import java.util.Collection;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;

public class LinkedControllerInputPacket {
    private final List<Integer> activatedButtons;
    private final boolean press;
    private final BlockPos lecternPos;

    public LinkedControllerInputPacket(Collection<Integer> activatedButtons, boolean press, BlockPos lecternPos) {
        this.activatedButtons = List.copyOf(activatedButtons);
        this.press = press;
        this.lecternPos = lecternPos;
    }

    /** Server side: hands the input to the lectern the player uses. */
    public void handle(ServerPlayer player) {
        if (lecternPos != null && player.level().getBlockEntity(lecternPos) instanceof LecternControllerBlockEntity lectern)
            handleLectern(player, lectern);
    }

    /** Create powers the controller's redstone-link frequencies here; the stand-in host has no redstone links. */
    protected void handleLectern(ServerPlayer player, LecternControllerBlockEntity lectern) {
    }
}
