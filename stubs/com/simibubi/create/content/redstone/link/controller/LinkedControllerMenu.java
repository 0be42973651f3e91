// Stand-in for Create's LinkedControllerMenu (stubs/): 12 frequency slots of a linked controller item, saved into it on close.
package com.simibubi.create.content.redstone.link.controller;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;

public class LinkedControllerMenu extends AbstractContainerMenu {
    public final Player player;
    public final Inventory playerInventory;
    public final ItemStack contentHolder;
    /** Frequency items: slots 0..11. */
    public final List<ItemStack> ghostInventory = new ArrayList<>();

    public LinkedControllerMenu(MenuType<?> type, int id, Inventory inv, RegistryFriendlyByteBuf extraData) {
        this(type, id, inv, ItemStack.STREAM_CODEC.decode(extraData));
    }

    public LinkedControllerMenu(MenuType<?> type, int id, Inventory inv, ItemStack filterItem) {
        // No slots are added in this stub; Create's menu adds the player inventory slots and the
        // 12 frequency slots.
        super(type, id);
        player = inv.player;
        playerInventory = inv;
        contentHolder = filterItem;
        CompoundTag items = filterItem.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag().getCompound("Items");
        for (int i = 0; i < 12; i++)
            ghostInventory.add(items.contains("" + i)
                    ? new ItemStack(BuiltInRegistries.ITEM.get(ResourceLocation.parse(items.getString("" + i))))
                    : ItemStack.EMPTY);
    }

    /** Writes the frequency items into the controller item. */
    protected void saveData(ItemStack contentHolder) {
        CompoundTag data = contentHolder.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
        CompoundTag items = new CompoundTag();
        for (int i = 0; i < ghostInventory.size(); i++)
            if (!ghostInventory.get(i).isEmpty())
                items.putString("" + i, BuiltInRegistries.ITEM.getKey(ghostInventory.get(i).getItem()).toString());
        data.put("Items", items);
        contentHolder.set(DataComponents.CUSTOM_DATA, CustomData.of(data));
    }

    @Override
    public void removed(Player player) {
        super.removed(player);
        if (!player.level().isClientSide)
            saveData(contentHolder);
    }

    /**
     * Does nothing in this stub; in Create a shift-click copies one of the clicked inventory item
     * into the first empty frequency slot, or clears the clicked frequency slot.
     */
    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        return ItemStack.EMPTY;
    }

    @Override
    public boolean stillValid(Player player) {
        return player.getMainHandItem() == contentHolder;
    }
}
