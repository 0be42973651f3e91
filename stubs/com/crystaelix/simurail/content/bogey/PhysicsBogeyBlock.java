// Stand-in for Simurail's physics bogey block (stubs/): holds a PhysicsBogeyBlockEntity.
package com.crystaelix.simurail.content.bogey;

import com.crystaelix.simurail.Simurail;
import com.simibubi.create.foundation.block.IBE;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;

public class PhysicsBogeyBlock extends Block implements IBE<PhysicsBogeyBlockEntity> {
    public PhysicsBogeyBlock(Properties properties) {
        super(properties);
    }

    @Override
    public Class<PhysicsBogeyBlockEntity> getBlockEntityClass() {
        return PhysicsBogeyBlockEntity.class;
    }

    @Override
    public BlockEntityType<? extends PhysicsBogeyBlockEntity> getBlockEntityType() {
        return Simurail.PHYSICS_BOGEY_BLOCK_ENTITY.get();
    }
}
