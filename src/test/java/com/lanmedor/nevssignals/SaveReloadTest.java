/*
 * Places one block for every block entity type registered under the mod's namespace in a row,
 * gives each a non-default state through its own setter, and checks that the full save differs
 * from the blank one and that loadStatic reads it back unchanged. After a client joins, a second
 * pass compares each server block entity's data with the client's copy at the same position. The
 * setter map and the registry list must hold the same types, so a newly registered type fails the
 * test until it gets a setter here.
 */
package com.lanmedor.nevssignals;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import com.simibubi.create.AllItems;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;

/** Job 19: every block entity type of the mod keeps its data through a save and load, and a joining client gets it. */
class SaveReloadTest {
    /**
     * Every link below points at FAR or a neighbour of it (east, west, below), so each linked
     * field saves a distinct position away from the row of placed blocks at y 64.
     */
    private static final BlockPos FAR = new BlockPos(90, 60, 90);

    /**
     * Shared setter for the six signal types only: the cast to LinkableSignal fails for any other
     * type. Feather switch and post material are set only when the instance is of the matching
     * class.
     */
    private static void link(BlockEntity be) {
        LinkableSignal signal = (LinkableSignal) be;
        signal.setLinkedSignal(Level.OVERWORLD, FAR);
        signal.setNextSignal(Level.OVERWORLD, FAR.east());
        if (be instanceof FeatherableSignal feathered) feathered.setFeatherSwitch(Level.OVERWORLD, FAR.west());
        if (be instanceof HomeSemaphoreBlockEntity home) home.setPostMaterial(Blocks.STONE.defaultBlockState());
        if (be instanceof DistantSemaphoreBlockEntity distant) distant.setPostMaterial(Blocks.OAK_PLANKS.defaultBlockState());
    }

    @Test
    void everyBlockEntityKeepsItsDataAndReachesTheClient() {
        TestGame g = new TestGame();
        HolderLookup.Provider regs = g.level.registryAccess();
        // Map.ofEntries rejects duplicate keys, so each type has exactly one setter.
        Map<BlockEntityType<?>, Consumer<BlockEntity>> setState = Map.ofEntries(
                Map.entry(NevsSignals.TWO_ASPECT_SIGNAL_WALL_BLOCK_ENTITY.get(), SaveReloadTest::link),
                Map.entry(NevsSignals.THREE_ASPECT_SIGNAL_WALL_BLOCK_ENTITY.get(), SaveReloadTest::link),
                Map.entry(NevsSignals.FOUR_ASPECT_SIGNAL_BLOCK_ENTITY.get(), SaveReloadTest::link),
                Map.entry(NevsSignals.SHUNTING_SIGNAL_BLOCK_ENTITY.get(), SaveReloadTest::link),
                Map.entry(NevsSignals.HOME_SEMAPHORE_BLOCK_ENTITY.get(), SaveReloadTest::link),
                Map.entry(NevsSignals.DISTANT_SEMAPHORE_BLOCK_ENTITY.get(), SaveReloadTest::link),
                Map.entry(NevsSignals.SIGNAL_ID_PLATE_BLOCK_ENTITY.get(), be -> ((SignalIdPlateBlockEntity) be).setText("B12")),
                Map.entry(NevsSignals.BANNER_REPEATER_BLOCK_ENTITY.get(), be -> ((BannerRepeaterBlockEntity) be).setRepeatedSignal(Level.OVERWORLD, FAR)),
                Map.entry(NevsSignals.CAR_STOP_MARKER_BLOCK_ENTITY.get(), be -> ((CarStopMarkerBlockEntity) be).setValue("5/6")),
                Map.entry(NevsSignals.CROSSING_WIG_WAG_BLOCK_ENTITY.get(), be -> ((CrossingWigWagBlockEntity) be).setCrossingController(Level.OVERWORLD, FAR)),
                Map.entry(NevsSignals.CROSSING_CABINET_BASE_BLOCK_ENTITY.get(), be -> ((CrossingCabinetBaseBlockEntity) be).setSpeed(32f)),
                Map.entry(NevsSignals.SPEED_BOARD_BLOCK_ENTITY.get(), be -> {
                    SpeedBoardBlockEntity board = (SpeedBoardBlockEntity) be;
                    board.setSpeed(60);
                    board.setLinkedLimit(Level.OVERWORLD, FAR);
                    board.setTrackTarget(Level.OVERWORLD, FAR.below(), new Vec3(1, 0, 0), Direction.AxisDirection.NEGATIVE);
                }),
                Map.entry(NevsSignals.CROSSING_CABINET_BLOCK_ENTITY.get(), be -> {
                    // Redstone beside it starts the crossing (IDLE -> AMBER) before the link is set.
                    g.level.setBlock(be.getBlockPos().north(), Blocks.REDSTONE_BLOCK.defaultBlockState(), Block.UPDATE_CLIENTS);
                    CrossingCabinetBlockEntity cabinet = (CrossingCabinetBlockEntity) be;
                    // The cabinet must have left IDLE by the third tick, and the assertion stops
                    // the test if it has not, so the saved tag holds a non-idle status as well as
                    // the clearance link.
                    for (int i = 0; i < 3; i++) cabinet.tick();
                    assertEquals("AMBER", cabinet.getCrossingStatus());
                    cabinet.setClearanceSignal(Level.OVERWORLD, FAR);
                }),
                Map.entry(NevsSignals.PHYSICS_TRAIN_CONTROLLER_BLOCK_ENTITY.get(), be -> {
                    PhysicsTrainControllerBlockEntity cab = (PhysicsTrainControllerBlockEntity) be;
                    cab.setSpeedLimitMph(40);
                    cab.setProgrammedController(new ItemStack(AllItems.LINKED_CONTROLLER.get()));
                }));
        // The types come from the registry rather than the map, so a type registered under the
        // mod's namespace but missing from the map makes the set comparison below fail.
        List<BlockEntityType<?>> modTypes = BuiltInRegistries.BLOCK_ENTITY_TYPE.keySet().stream()
                .filter(id -> id.getNamespace().equals(NevsSignals.MODID)).<BlockEntityType<?>>map(BuiltInRegistries.BLOCK_ENTITY_TYPE::get).toList();
        // The count alone would not catch one type standing in for another; the set equality does.
        assertEquals(14, modTypes.size());
        assertEquals(setState.keySet(), Set.copyOf(modTypes));

        int x = 0;
        for (BlockEntityType<?> type : modTypes) {
            // x += 4 runs before the position is built, so the first block sits at x 4 and the
            // fourteenth at x 56. The second loop repeats the same sequence to find them again.
            BlockPos pos = new BlockPos(x += 4, 64, 0);
            // Places the first block the type accepts. UPDATE_CLIENTS sends the change to clients
            // without updating neighbours.
            g.level.setBlock(pos, type.getValidBlocks().iterator().next().defaultBlockState(), Block.UPDATE_CLIENTS);
            BlockEntity be = g.level.getBlockEntity(pos);
            // The blank tag is taken before the setter runs, so assertNotEquals proves that the
            // setter changed something the save writes.
            CompoundTag blank = be.saveWithFullMetadata(regs);
            setState.get(type).accept(be);
            CompoundTag saved = be.saveWithFullMetadata(regs);
            assertNotEquals(blank, saved, type.toString());
            // loadStatic builds a fresh block entity from the saved tag. Saving that copy again
            // and comparing catches a field that is written but not read back.
            BlockEntity loaded = BlockEntity.loadStatic(pos, be.getBlockState(), saved, regs);
            assertEquals(type, loaded.getType());
            assertEquals(saved, loaded.saveWithFullMetadata(regs), type.toString());
        }

        // A client joining now gets each block entity through its update tag.
        g.joinClient();
        x = 0;
        for (BlockEntityType<?> type : modTypes) {
            BlockPos pos = new BlockPos(x += 4, 64, 0);
            // saveWithoutMetadata leaves out the id and position, so only the data fields are
            // compared. The client's copy must hold the same values as the server's.
            assertEquals(g.level.getBlockEntity(pos).saveWithoutMetadata(regs),
                    Minecraft.getInstance().level.getBlockEntity(pos).saveWithoutMetadata(regs), type.toString());
        }
    }
}
