// Stand-in for Create's LecternControllerBlockEntity (stubs/): holds a linked controller and the player using it.
package com.simibubi.create.content.redstone.link.controller;

import com.simibubi.create.AllBlockEntityTypes;
import com.simibubi.create.foundation.blockEntity.SmartBlockEntity;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

public class LecternControllerBlockEntity extends SmartBlockEntity {
    private ItemStack controller = ItemStack.EMPTY;
    private UUID user;
    private boolean deactivatedThisTick;

    public LecternControllerBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    public LecternControllerBlockEntity(BlockPos pos, BlockState state) {
        this(AllBlockEntityTypes.LECTERN_CONTROLLER.get(), pos, state);
    }

    public ItemStack getController() {
        return controller;
    }

    public void setController(ItemStack newController) {
        controller = newController == null ? ItemStack.EMPTY : newController.copy();
    }

    public boolean hasUser() {
        return user != null;
    }

    public boolean isUsedBy(Player player) {
        return hasUser() && user.equals(player.getUUID());
    }

    public void tryStartUsing(Player player) {
        if (!deactivatedThisTick && !hasUser() && playerInRange(player, level, worldPosition)) {
            user = player.getUUID();
            sendData();
        }
    }

    public void tryStopUsing(Player player) {
        if (isUsedBy(player))
            stopUsing();
    }

    private void stopUsing() {
        user = null;
        deactivatedThisTick = true;
        sendData();
    }

    /** Server: drops the user when they left or walked out of range. */
    @Override
    public void tick() {
        super.tick();
        if (level == null || level.isClientSide)
            return;
        deactivatedThisTick = false;
        if (user == null)
            return;
        Player player = level.players().stream().filter(p -> user.equals(p.getUUID())).findFirst().orElse(null);
        if (player == null || !playerInRange(player, level, worldPosition))
            stopUsing();
    }

    public static boolean playerInRange(Player player, Level world, BlockPos pos) {
        // Compares against the full block interaction range, while Create's lectern allows only
        // 0.4 of that reach, so in Create a player must stand much closer to keep using it.
        double reach = player.getAttributeValue(Attributes.BLOCK_INTERACTION_RANGE);
        return player.level() == world && player.distanceToSqr(pos.getCenter()) < reach * reach;
    }

    @Override
    protected void write(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
        super.write(tag, registries, clientPacket);
        if (!controller.isEmpty())
            tag.put("Controller", controller.save(registries));
        if (clientPacket && user != null)
            tag.putUUID("User", user);
    }

    @Override
    protected void read(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
        super.read(tag, registries, clientPacket);
        controller = ItemStack.parseOptional(registries, tag.getCompound("Controller"));
        user = clientPacket && tag.hasUUID("User") ? tag.getUUID("User") : null;
    }
}
