// Stand-in for the Steam 'n' Rails mod's main class (stubs/): registers its track switch block, item and block entity type.
package com.railwayteam.railways;

import com.railwayteam.railways.content.switches.TrackSwitchBlock;
import com.railwayteam.railways.content.switches.TrackSwitchBlockEntity;

import java.util.function.Supplier;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

@Mod(Railways.MOD_ID)
public class Railways {
    public static final String MOD_ID = "railways";
    private static final DeferredRegister.Blocks BLOCKS = DeferredRegister.createBlocks(MOD_ID);
    private static final DeferredRegister.Items ITEMS = DeferredRegister.createItems(MOD_ID);
    private static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITY_TYPES =
            DeferredRegister.create(Registries.BLOCK_ENTITY_TYPE, MOD_ID);

    /**
     * Only the andesite switch is registered here, unlike Steam 'n' Rails, which also has a brass
     * switch.
     */
    public static final DeferredBlock<TrackSwitchBlock> ANDESITE_SWITCH =
            BLOCKS.registerBlock("track_switch_andesite", TrackSwitchBlock::new, BlockBehaviour.Properties.of());
    public static final DeferredItem<BlockItem> ANDESITE_SWITCH_ITEM = ITEMS.registerSimpleBlockItem("track_switch_andesite", ANDESITE_SWITCH);
    public static final Supplier<BlockEntityType<TrackSwitchBlockEntity>> TRACK_SWITCH = BLOCK_ENTITY_TYPES.register("track_switch",
            () -> BlockEntityType.Builder.of(TrackSwitchBlockEntity::new, ANDESITE_SWITCH.get()).build(null));

    public Railways(IEventBus modBus) {
        BLOCKS.register(modBus);
        ITEMS.register(modBus);
        BLOCK_ENTITY_TYPES.register(modBus);
    }
}
