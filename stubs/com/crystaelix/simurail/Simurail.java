// Stand-in for the Simurail physics-train mod's main class (stubs/): registers its physics bogey block and block entity type.
package com.crystaelix.simurail;

import com.crystaelix.simurail.content.bogey.PhysicsBogeyBlock;
import com.crystaelix.simurail.content.bogey.PhysicsBogeyBlockEntity;

import java.util.function.Supplier;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredRegister;

@Mod(Simurail.MOD_ID)
public class Simurail {
    public static final String MOD_ID = "simurail";
    private static final DeferredRegister.Blocks BLOCKS = DeferredRegister.createBlocks(MOD_ID);
    private static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITY_TYPES =
            DeferredRegister.create(Registries.BLOCK_ENTITY_TYPE, MOD_ID);

    public static final DeferredBlock<PhysicsBogeyBlock> PHYSICS_BOGEY =
            BLOCKS.registerBlock("physics_bogey", PhysicsBogeyBlock::new, BlockBehaviour.Properties.of());
    public static final Supplier<BlockEntityType<PhysicsBogeyBlockEntity>> PHYSICS_BOGEY_BLOCK_ENTITY =
            BLOCK_ENTITY_TYPES.register("physics_bogey",
                    () -> BlockEntityType.Builder.of(PhysicsBogeyBlockEntity::new, PHYSICS_BOGEY.get()).build(null));

    public Simurail(IEventBus modBus) {
        BLOCKS.register(modBus);
        BLOCK_ENTITY_TYPES.register(modBus);
    }
}
