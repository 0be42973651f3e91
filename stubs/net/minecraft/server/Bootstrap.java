// Stand-in for Minecraft's Bootstrap (stubs/): registers the vanilla blocks, their items, and the vanilla sounds once.
package net.minecraft.server;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

public final class Bootstrap {
    private static boolean done;

    private Bootstrap() {}

    public static synchronized void bootStrap() {
        if (done) return;
        done = true;
        BuiltInRegistries.ITEM.register(ResourceLocation.withDefaultNamespace("air"), Items.AIR);
        // Registers items only for air and these five blocks, far fewer than Minecraft's full
        // bootstrap.
        for (Block block : new Block[] {Blocks.STONE, Blocks.OAK_PLANKS, Blocks.OAK_FENCE, Blocks.COBBLESTONE_WALL, Blocks.REDSTONE_BLOCK}) {
            BuiltInRegistries.ITEM.register(BuiltInRegistries.BLOCK.getKey(block), new BlockItem(block, new Item.Properties()));
        }
        SoundEvents.NOTE_BLOCK_BELL.value();
    }
}
