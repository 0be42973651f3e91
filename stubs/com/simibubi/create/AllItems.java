// Stand-in for Create's AllItems (stubs/): Create's items and block items the mod meets, registered under "create".
package com.simibubi.create;

import com.simibubi.create.content.equipment.wrench.WrenchItem;
import com.simibubi.create.content.redstone.link.controller.LinkedControllerItem;

import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

public class AllItems {
    static final DeferredRegister.Items ITEMS = DeferredRegister.createItems(Create.MOD_ID);

    public static final DeferredItem<WrenchItem> WRENCH = ITEMS.register("wrench", () -> new WrenchItem(new Item.Properties().stacksTo(1)));
    /**
     * Goggles are a plain Item here, while Create gives them their own goggles item class.
     */
    public static final DeferredItem<Item> GOGGLES = ITEMS.register("goggles", () -> new Item(new Item.Properties().stacksTo(1)));
    public static final DeferredItem<LinkedControllerItem> LINKED_CONTROLLER =
            ITEMS.register("linked_controller", () -> new LinkedControllerItem(new Item.Properties().stacksTo(1)));
    /**
     * The signal, track and station get simple block items here, while in Create the signal and
     * station items are first aimed at a track and the track item lays track.
     */
    public static final DeferredItem<BlockItem> TRACK_SIGNAL = ITEMS.registerSimpleBlockItem("track_signal", AllBlocks.TRACK_SIGNAL);
    public static final DeferredItem<BlockItem> ANDESITE_CASING = ITEMS.registerSimpleBlockItem("andesite_casing", AllBlocks.ANDESITE_CASING);
    public static final DeferredItem<BlockItem> TRACK = ITEMS.registerSimpleBlockItem("track", AllBlocks.TRACK);
    public static final DeferredItem<BlockItem> METAL_GIRDER = ITEMS.registerSimpleBlockItem("metal_girder", AllBlocks.METAL_GIRDER);
    public static final DeferredItem<BlockItem> SHAFT = ITEMS.registerSimpleBlockItem("shaft", AllBlocks.SHAFT);
    public static final DeferredItem<BlockItem> MECHANICAL_BEARING =
            ITEMS.registerSimpleBlockItem("mechanical_bearing", AllBlocks.MECHANICAL_BEARING);
    public static final DeferredItem<BlockItem> TRACK_STATION = ITEMS.registerSimpleBlockItem("track_station", AllBlocks.TRACK_STATION);
}
