/*
 * Drives the goggle status readout end to end. Each check posts the client's block-highlight event
 * for a position and reads back whatever the player last got on the action bar. The cabinet test
 * builds a stone support, places the crossing cabinet on it and then changes its power and
 * redstone input, so the expected text moves from IDLE through AMBER to CLOSED. The second test
 * places blocks directly. It checks that each signal type formats its own status line, that a
 * speed board gives none, and that nothing shows without goggles.
 */
package com.lanmedor.nevssignals;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.blaze3d.vertex.PoseStack;
import com.simibubi.create.AllItems;
import com.simibubi.create.content.kinetics.base.KineticBlockEntity;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.RenderHighlightEvent;
import net.neoforged.neoforge.common.NeoForge;
import org.junit.jupiter.api.Test;

/** Job 17: with Create goggles on, the looked-at block's status goes to the action bar. */
class GoggleTest {
    /**
     * JUnit creates a new instance for each test method by default, so every test gets its own
     * fresh game.
     */
    private final TestGame g = new TestGame();

    /** Looks at pos as the client's block outline does; returns the action-bar text, or null if none was shown. */
    private String look(BlockPos pos) {
        NeoForge.EVENT_BUS.post(new RenderHighlightEvent.Block(new Camera(), new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false),
                new PoseStack(), new MultiBufferSource.BufferSource()));
        // The status comes back only through the player's last client message, so a look that
        // shows nothing must leave it null. The action-bar flag is checked only when a message
        // exists.
        Component message = Minecraft.getInstance().player.lastClientMessage();
        if (message == null) return null;
        assertTrue(Minecraft.getInstance().player.lastClientMessageOnActionBar());
        return message.getString();
    }

    private void wearGoggles() {
        // Index 3 of the armor list is the head slot.
        g.player.getInventory().armor.set(3, new ItemStack(AllItems.GOGGLES.get()));
    }

    /**
     * Sets the block's default state, then casts whatever block entity it created to the caller's
     * type. A wrong type fails with ClassCastException at the caller's assignment, not inside this
     * method.
     */
    private <T> T put(BlockPos pos, Block block) {
        g.level.setBlock(pos, block.defaultBlockState(), Block.UPDATE_CLIENTS);
        @SuppressWarnings("unchecked") T be = (T) g.level.getBlockEntity(pos);
        return be;
    }

    @Test
    void gogglesShowThePlacedCabinetsStatus() {
        BlockPos stone = new BlockPos(4, 63, 0);
        g.level.setBlock(stone, Blocks.STONE.defaultBlockState(), Block.UPDATE_ALL);
        g.joinClient();
        // The cabinet item puts a kinetic base one block above the stone and the cabinet two above
        // it. That is why the shaft speed is set on stone.above() and the status is read at
        // stone.above(2).
        g.place(NevsSignals.CROSSING_CABINET_ITEM.get(), stone, Direction.UP);
        wearGoggles();
        assertEquals("Crossing: IDLE | Signal: UNLINKED | Barrier: DOWN | Power: NONE", look(stone.above(2)));
        // A shaft turns the base; a redstone block beside the cabinet starts the crossing.
        ((KineticBlockEntity) g.level.getBlockEntity(stone.above())).setSpeed(24);
        g.level.setBlock(stone.above(2).west(), Blocks.REDSTONE_BLOCK.defaultBlockState(), Block.UPDATE_ALL);
        // One tick is enough for the redstone and the turning base to show AMBER with power OK.
        // After 41 more ticks it reads CLOSED, while the barrier still reads DOWN.
        g.tick(1);
        assertEquals("Crossing: AMBER | Signal: UNLINKED | Barrier: DOWN | Power: OK", look(stone.above(2)));
        g.tick(41);
        assertEquals("Crossing: CLOSED | Signal: UNLINKED | Barrier: DOWN | Power: OK", look(stone.above(2)));
    }

    @Test
    void statusByTypeWithFeatherParts() {
        g.joinClient();
        BlockPos pos = new BlockPos(0, 70, 0);
        TwoAspectSignalWallBlockEntity signal = put(pos, NevsSignals.TWO_ASPECT_SIGNAL_WALL.get());
        // The linked Create signal position holds no block, yet the status below still expects
        // LINKED.
        signal.setLinkedSignal(Level.OVERWORLD, new BlockPos(9, 60, 9));
        assertNull(look(pos), "no goggles, no status");
        wearGoggles();
        put(pos.east(), NevsSignals.SPEED_BOARD_LIMIT.get());
        assertNull(look(pos.east()), "a board has no status");

        String head = "Nev's Signal | Create: LINKED | Next: NONE | Stop: YES";
        assertEquals(head + " | Feather: NONE", look(pos));
        // Only the feather property of the blockstate changes. The text after "Feather:" is
        // direction, link and lamp, so LEFT/UNLINKED/OFF becomes LEFT/LINKED/ON once a switch is
        // stored and FEATHER_LIT is set.
        BlockState left = g.level.getBlockState(pos).setValue(SignalFeatherLogic.FEATHER, SignalFeatherDirection.LEFT);
        g.level.setBlock(pos, left, Block.UPDATE_CLIENTS);
        assertEquals(head + " | Feather: LEFT/UNLINKED/OFF", look(pos));
        signal.setFeatherSwitch(Level.OVERWORLD, new BlockPos(8, 60, 8));
        g.level.setBlock(pos, left.setValue(SignalFeatherLogic.FEATHER_LIT, true), Block.UPDATE_CLIENTS);
        assertEquals(head + " | Feather: LEFT/LINKED/ON", look(pos));

        put(pos.west(), NevsSignals.SHUNTING_SIGNAL.get());
        assertEquals("Nev's Signal | Create: UNLINKED | Next: NONE | Stop: YES", look(pos.west()));
        CrossingWigWagBlockEntity wigwag = put(pos.north(), NevsSignals.CROSSING_WIG_WAG_WALL.get());
        assertEquals("Wig-Wag: UNLINKED", look(pos.north()));
        // The stored controller position has no cabinet, and the status still turns to LINKED.
        wigwag.setCrossingController(Level.OVERWORLD, pos.below());
        assertEquals("Wig-Wag: LINKED", look(pos.north()));
    }
}
