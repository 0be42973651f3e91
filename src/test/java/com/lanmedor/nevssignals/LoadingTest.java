/*
 * Checks the registrations that the mod and its client side leave behind once loaded. The first
 * test reads the built-in registries, the creative tab's display list, the server's command tree
 * and the payload registrar. The second reads the client's renderer, screen, key and partial-model
 * tables, then posts a tooltip event. Counts and tab positions are exact, so adding or reordering
 * a block entity type, renderer or tab entry changes these expectations.
 */
package com.lanmedor.nevssignals;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import dev.engine_room.flywheel.lib.model.baked.PartialModel;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderers;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.block.Block;
import net.neoforged.fml.ModList;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

import org.junit.jupiter.api.Test;

/** Jobs 1 and 2: the loader's part for the mod and its client. */
class LoadingTest {
    /**
     * Builds a ResourceLocation in the mod's namespace for the registry lookups below.
     */
    private static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath(NevsSignals.MODID, path);
    }

    @Test
    void modRegistersItsBlocksItemsTypesMenuTabCommandsAndPayload() {
        // The game supplies the server whose command tree is read below.
        TestGame game = new TestGame();
        assertTrue(ModList.get().isLoaded("nevs_signals"));
        assertInstanceOf(CrossingCabinetBlock.class, BuiltInRegistries.BLOCK.get(id("crossing_cabinet")));
        // The cabinet base exists as a block with no item of its own.
        assertTrue(BuiltInRegistries.BLOCK.containsKey(id("crossing_cabinet_base")));
        assertTrue(!BuiltInRegistries.ITEM.containsKey(id("crossing_cabinet_base")));
        assertInstanceOf(SignalLinkerItem.class, BuiltInRegistries.ITEM.get(id("signal_linker")));
        assertEquals(NevsSignals.SPEED_BOARD_LIMIT.get(), BuiltInRegistries.BLOCK.get(id("speed_board_limit")));

        // One speed_board block entity type serves all six board blocks.
        Set<Block> boards = BuiltInRegistries.BLOCK_ENTITY_TYPE.get(id("speed_board")).getValidBlocks();
        assertEquals(Set.of(NevsSignals.SPEED_BOARD_LIMIT.get(), NevsSignals.SPEED_BOARD_WARNING.get(),
                NevsSignals.SPEED_BOARD_DIVERGING.get(), NevsSignals.SPEED_BOARD_WARNING_DIVERGING.get(),
                NevsSignals.SPEED_BOARD_SMALL_DIVERGING.get(), NevsSignals.SPEED_BOARD_SMALL_WARNING_DIVERGING.get()), boards);
        // The four-aspect type accepts the post mount but not a three-aspect wall block.
        assertTrue(NevsSignals.FOUR_ASPECT_SIGNAL_BLOCK_ENTITY.get().isValid(NevsSignals.FOUR_ASPECT_SIGNAL_POST_MOUNT.get().defaultBlockState()));
        assertTrue(!NevsSignals.FOUR_ASPECT_SIGNAL_BLOCK_ENTITY.get().isValid(NevsSignals.THREE_ASPECT_SIGNAL_WALL.get().defaultBlockState()));
        // Exactly 14 block entity types are registered in the mod's namespace.
        assertEquals(14, BuiltInRegistries.BLOCK_ENTITY_TYPE.keySet().stream().filter(k -> k.getNamespace().equals(NevsSignals.MODID)).count());

        assertEquals(NevsSignals.PHYSICS_TRAIN_CONTROLLER_MENU.get(), BuiltInRegistries.MENU.get(id("physics_train_controller")));

        // List.copyOf gives an indexable list of the 31 display stacks. The first entry, index 10,
        // index 22 and the last entry are pinned.
        List<ItemStack> tab = List.copyOf(NevsSignals.SIGNALS_TAB.get().getDisplayItems());
        assertEquals(31, tab.size());
        assertEquals(NevsSignals.SPEED_BOARD_LIMIT_ITEM.get(), tab.getFirst().getItem());
        assertEquals(NevsSignals.WHISTLE_BOARD_ITEM.get(), tab.get(10).getItem());
        assertEquals(NevsSignals.DISTANT_SEMAPHORE_ITEM.get(), tab.get(22).getItem());
        assertEquals(NevsSignals.SIGNAL_LINKER.get(), tab.getLast().getItem());
        assertEquals("Nev's Signals", NevsSignals.SIGNALS_TAB.get().getDisplayName().getString());

        List<String> commands = new ArrayList<>();
        // Only top-level command names are collected, and the failure message lists them all.
        game.server.getCommands().getDispatcher().getRoot().getChildren().forEach(node -> commands.add(node.getName()));
        assertTrue(commands.containsAll(List.of("nevsid", "nevsspeed", "nevscarstop")), commands.toString());
        assertTrue(PayloadRegistrar.REGISTERED.containsKey(PhysicsStationPacket.TYPE.id()));
    }

    @Test
    void clientRegistersRenderersScreenKeyAndListeners() {
        TestGame.load();
        // Nine of the 14 block entity types counted above have renderers.
        assertEquals(9, BlockEntityRenderers.PROVIDERS.keySet().stream()
                .filter(type -> BuiltInRegistries.BLOCK_ENTITY_TYPE.getKey(type).getNamespace().equals(NevsSignals.MODID)).count());
        assertTrue(BlockEntityRenderers.PROVIDERS.containsKey(NevsSignals.PHYSICS_TRAIN_CONTROLLER_BLOCK_ENTITY.get()));
        assertTrue(MenuScreens.SCREENS.containsKey(NevsSignals.PHYSICS_TRAIN_CONTROLLER_MENU.get()));
        // The station key defaults to G.
        assertEquals(org.lwjgl.glfw.GLFW.GLFW_KEY_G, KeyMapping.ALL.get("key.nevs_signals.station").getKey());
        assertTrue(PartialModel.ALL.containsKey(ResourceLocation.parse("nevs_signals:block/semaphore_distant_arm")));

        List<Component> lines = new ArrayList<>();
        // The event carries a null player, and exactly one line ends up in the list for the
        // whistle board.
        NeoForge.EVENT_BUS.post(new ItemTooltipEvent(new ItemStack(NevsSignals.WHISTLE_BOARD_ITEM.get()), null, lines, TooltipFlag.NORMAL));
        assertEquals(1, lines.size());
    }
}
