// Stand-in for Create's AllBlockEntityTypes (stubs/): Create's block entity types, registered under "create".
package com.simibubi.create;

import com.simibubi.create.content.contraptions.bearing.MechanicalBearingBlockEntity;
import com.simibubi.create.content.kinetics.base.KineticBlockEntity;
import com.simibubi.create.content.redstone.link.controller.LecternControllerBlockEntity;
import com.simibubi.create.content.trains.signal.SignalBlockEntity;
import com.simibubi.create.content.trains.station.StationBlockEntity;

import java.util.function.Supplier;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * These types are plain NeoForge deferred-register suppliers here, while Create builds its block
 * entity types with Registrate and exposes them as BlockEntityEntry objects.
 */
public class AllBlockEntityTypes {
    static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITY_TYPES =
            DeferredRegister.create(Registries.BLOCK_ENTITY_TYPE, Create.MOD_ID);

    public static final Supplier<BlockEntityType<SignalBlockEntity>> TRACK_SIGNAL = BLOCK_ENTITY_TYPES.register("track_signal",
            () -> BlockEntityType.Builder.of(SignalBlockEntity::new, AllBlocks.TRACK_SIGNAL.get()).build(null));
    /**
     * Shafts get their own "shaft" type holding a plain KineticBlockEntity here, whereas in Create
     * they share the "simple_kinetic" type with cogwheels.
     */
    public static final Supplier<BlockEntityType<KineticBlockEntity>> SHAFT = BLOCK_ENTITY_TYPES.register("shaft",
            () -> BlockEntityType.Builder.of((pos, state) -> new KineticBlockEntity(AllBlockEntityTypes.SHAFT.get(), pos, state),
                    AllBlocks.SHAFT.get()).build(null));
    public static final Supplier<BlockEntityType<MechanicalBearingBlockEntity>> MECHANICAL_BEARING =
            BLOCK_ENTITY_TYPES.register("mechanical_bearing", () -> BlockEntityType.Builder.of(
                    (pos, state) -> new MechanicalBearingBlockEntity(AllBlockEntityTypes.MECHANICAL_BEARING.get(), pos, state),
                    AllBlocks.MECHANICAL_BEARING.get()).build(null));
    public static final Supplier<BlockEntityType<StationBlockEntity>> TRACK_STATION = BLOCK_ENTITY_TYPES.register("track_station",
            () -> BlockEntityType.Builder.of(StationBlockEntity::new, AllBlocks.TRACK_STATION.get()).build(null));
    public static final Supplier<BlockEntityType<LecternControllerBlockEntity>> LECTERN_CONTROLLER =
            BLOCK_ENTITY_TYPES.register("lectern_controller", () -> BlockEntityType.Builder.of(
                    (pos, state) -> new LecternControllerBlockEntity(pos, state), AllBlocks.LECTERN_CONTROLLER.get()).build(null));
}
