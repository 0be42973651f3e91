// Stand-in for Create's AllBlocks (stubs/): Create's blocks the mod meets, registered under "create".
package com.simibubi.create;

import com.simibubi.create.content.contraptions.bearing.MechanicalBearingBlock;
import com.simibubi.create.content.decoration.girder.GirderBlock;
import com.simibubi.create.content.kinetics.simpleRelays.ShaftBlock;
import com.simibubi.create.content.redstone.link.controller.LecternControllerBlock;
import com.simibubi.create.content.trains.signal.SignalBlock;
import com.simibubi.create.content.trains.station.StationBlock;
import com.simibubi.create.content.trains.track.TrackBlock;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredRegister;

public class AllBlocks {
    static final DeferredRegister.Blocks BLOCKS = DeferredRegister.createBlocks(Create.MOD_ID);

    public static final DeferredBlock<SignalBlock> TRACK_SIGNAL = BLOCKS.registerBlock("track_signal", SignalBlock::new, props());
    public static final DeferredBlock<Block> ANDESITE_CASING = BLOCKS.registerBlock("andesite_casing", Block::new, props());
    public static final DeferredBlock<TrackBlock> TRACK = BLOCKS.registerBlock("track", TrackBlock::new, props());
    public static final DeferredBlock<GirderBlock> METAL_GIRDER = BLOCKS.registerBlock("metal_girder", GirderBlock::new, props());
    public static final DeferredBlock<ShaftBlock> SHAFT = BLOCKS.registerBlock("shaft", ShaftBlock::new, props());
    public static final DeferredBlock<MechanicalBearingBlock> MECHANICAL_BEARING =
            BLOCKS.registerBlock("mechanical_bearing", MechanicalBearingBlock::new, props());
    public static final DeferredBlock<StationBlock> TRACK_STATION = BLOCKS.registerBlock("track_station", StationBlock::new, props());
    public static final DeferredBlock<LecternControllerBlock> LECTERN_CONTROLLER =
            BLOCKS.registerBlock("lectern_controller", LecternControllerBlock::new, props());

    /**
     * Every block gets default properties here, so each breaks instantly and has no sound or map
     * colour set, unlike Create, which sets these per block.
     */
    private static BlockBehaviour.Properties props() {
        return BlockBehaviour.Properties.of();
    }
}
