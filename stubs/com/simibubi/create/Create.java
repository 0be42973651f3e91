// Stand-in for the Create mod's main class (stubs/): registers Create's blocks, items and block entity types; holds the railway manager.
package com.simibubi.create;

import com.simibubi.create.content.trains.GlobalRailwayManager;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;

@Mod(Create.MOD_ID)
public class Create {
    public static final String MOD_ID = "create";
    public static final GlobalRailwayManager RAILWAYS = new GlobalRailwayManager();

    public Create(IEventBus modBus) {
        AllBlocks.BLOCKS.register(modBus);
        AllItems.ITEMS.register(modBus);
        AllBlockEntityTypes.BLOCK_ENTITY_TYPES.register(modBus);
    }
}
