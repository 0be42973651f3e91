/*
 * Acts on right-clicks made while holding the signal linker on a track switch from the railways
 * library. It refuses the block's own use and allows the item's use, so the linker's behaviour
 * runs instead of the switch's.
 */
package com.lanmedor.nevssignals;

import com.railwayteam.railways.content.switches.TrackSwitchBlock;
import com.railwayteam.railways.content.switches.TrackSwitchBlockEntity;

import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.common.util.TriState;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

public final class SignalLinkerInteractionEvents {
    private SignalLinkerInteractionEvents() {
    }

    public static void onRightClickBlock(final PlayerInteractEvent.RightClickBlock event) {
        if (!event.getItemStack().is(NevsSignals.SIGNAL_LINKER.get())) {
            return;
        }

        BlockState state = event.getLevel().getBlockState(event.getPos());
        BlockEntity blockEntity = event.getLevel().getBlockEntity(event.getPos());
        // Either a matching block class or a matching block entity class is enough.
        boolean isSnrSwitch = state.getBlock() instanceof TrackSwitchBlock
                || blockEntity instanceof TrackSwitchBlockEntity;
        if (!isSnrSwitch) {
            return;
        }

        event.setUseBlock(TriState.FALSE);
        event.setUseItem(TriState.TRUE);
    }
}
