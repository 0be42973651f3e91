// Stand-in for Create's LinkedControllerItem (stubs/): the linked controller; its frequencies are set in LinkedControllerMenu.
package com.simibubi.create.content.redstone.link.controller;

import net.minecraft.world.item.Item;

public class LinkedControllerItem extends Item {
    public LinkedControllerItem(Properties properties) {
        super(properties);
    }
}
