// Stand-in for Create's WrenchItem (stubs/): the wrench; blocks react to it in their own use code.
package com.simibubi.create.content.equipment.wrench;

import net.minecraft.world.item.Item;

public class WrenchItem extends Item {
    public WrenchItem(Properties properties) {
        super(properties);
    }
}
