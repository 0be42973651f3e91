/*
 * Boots the mod loader on the client side with Create, Railways and this mod's common and client
 * entry classes, then prints what ended up registered under the mod's namespace. main loads first
 * and only then builds a MinecraftServer and reads the registries, the server's command tree and
 * the client tables. ids narrows a registry to the mod's namespace, map turns any iterable into a
 * display list, and print writes each group as one counted, comma-joined line.
 */
package com.lanmedor.nevssignals.example;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;
import java.util.stream.Collectors;

import com.lanmedor.nevssignals.NevsSignals;
import com.lanmedor.nevssignals.NevsSignalsClient;
import com.railwayteam.railways.Railways;
import com.simibubi.create.Create;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderers;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.ModLoader;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

/** Loads the mod on the stand-in host as the game would and prints what it registered. */
public final class ExampleStart {
    private ExampleStart() {
    }

    public static void main(String[] args) {
        // Loading must come first, because every listing below reads registries or client tables
        // that exist only once the listed mod classes have been loaded.
        ModLoader.load(Dist.CLIENT, Create.class, Railways.class, NevsSignals.class, NevsSignalsClient.class);
        MinecraftServer server = new MinecraftServer();

        print("Blocks", map(ids(BuiltInRegistries.BLOCK), ResourceLocation::getPath));
        print("Items", map(ids(BuiltInRegistries.ITEM), ResourceLocation::getPath));
        List<String> types = new ArrayList<>();
        // Each mod block entity type is listed with the mod blocks it accepts, found by testing
        // every mod block id against the type's valid-block set, giving lines such as "name <-
        // [block_a, block_b]".
        for (ResourceLocation id : ids(BuiltInRegistries.BLOCK_ENTITY_TYPE)) {
            BlockEntityType<?> type = BuiltInRegistries.BLOCK_ENTITY_TYPE.get(id);
            types.add(id.getPath() + " <- " + ids(BuiltInRegistries.BLOCK).stream()
                    .filter(block -> type.getValidBlocks().contains(BuiltInRegistries.BLOCK.get(block))).map(ResourceLocation::getPath).toList());
        }
        System.out.println("Block entity types (" + types.size() + "):");
        types.forEach(type -> System.out.println("  " + type));
        print("Menu types", map(ids(BuiltInRegistries.MENU), ResourceLocation::getPath));
        // Tabs are picked by the mod namespace, but their contents are not filtered, so any
        // display item shows up, named by the path of its item id.
        for (ResourceLocation id : ids(BuiltInRegistries.CREATIVE_MODE_TAB)) {
            CreativeModeTab tab = BuiltInRegistries.CREATIVE_MODE_TAB.get(id);
            print("Creative tab " + id.getPath(),
                    map(tab.getDisplayItems(), stack -> BuiltInRegistries.ITEM.getKey(stack.getItem()).getPath()));
        }
        // Only the top-level command names are listed, and from every source, not just this mod.
        print("Commands", map(server.getCommands().getDispatcher().getRoot().getChildren(), node -> node.getName()));
        // Payload ids are printed as they are stored, with no namespace filter.
        print("Payloads", map(PayloadRegistrar.REGISTERED.keySet(), id -> id));
        // The client tables are keyed by type objects, so each key is turned back into its
        // registry id path; these lists are not filtered by namespace either.
        print("Client renderers", map(BlockEntityRenderers.PROVIDERS.keySet(), type -> BuiltInRegistries.BLOCK_ENTITY_TYPE.getKey(type).getPath()));
        print("Client menu screens", map(MenuScreens.SCREENS.keySet(), type -> BuiltInRegistries.MENU.getKey(type).getPath()));
        // Every known key mapping is listed as its name followed by its category in brackets.
        print("Client key mappings", map(KeyMapping.ALL.values(), key -> key.getName() + " (" + key.getCategory() + ")"));
    }

    /** The ids the mod registered, in registration order. */
    private static List<ResourceLocation> ids(Registry<?> registry) {
        // Keeps registry iteration order and drops every id whose namespace differs from the mod
        // id, so vanilla and Create entries never appear; an empty registry gives an empty list.
        return registry.keySet().stream().filter(id -> id.getNamespace().equals(NevsSignals.MODID)).toList();
    }

    /**
     * Applies name to each value in iteration order, which lets lists, sets and map value views
     * all print the same way.
     */
    private static <T> List<Object> map(Iterable<T> values, Function<T, Object> name) {
        List<Object> out = new ArrayList<>();
        values.forEach(value -> out.add(name.apply(value)));
        return out;
    }

    private static void print(String title, List<?> values) {
        // Writes the title, the count and the values joined by ", ", for example "Items (2): a,
        // b"; an empty list prints "Items (0): " with nothing after the colon.
        System.out.println(title + " (" + values.size() + "): " + values.stream().map(String::valueOf).collect(Collectors.joining(", ")));
    }
}
