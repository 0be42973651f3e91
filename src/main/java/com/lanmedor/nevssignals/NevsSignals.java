/*
 * Registers the mod's blocks, items, block entity types, one menu type and one creative tab
 * through NeoForge deferred registers, then wires event listeners when the mod loads. Each static
 * field holds a lazy handle whose factory runs only when NeoForge fires the matching registry
 * event, so calling get() on a handle before then fails. Item, block entity and tab factories call
 * get() on block or item handles, which relies on those registries being filled first. The
 * constructor attaches every register to the mod event bus and hangs command and right-click
 * listeners on the game event bus.
 */
package com.lanmedor.nevssignals;

import com.mojang.logging.LogUtils;

import java.util.function.Supplier;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.common.extensions.IMenuTypeExtension;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

import org.slf4j.Logger;

// The value here should match an entry in the META-INF/neoforge.mods.toml file
@Mod(NevsSignals.MODID)
public final class NevsSignals {
    // Define mod id in a common place for everything to reference
    public static final String MODID = "nevs_signals";
    // Directly reference a slf4j logger
    public static final Logger LOGGER = LogUtils.getLogger();
    // Create a Deferred Register to hold Blocks which will all be registered under the "nevs_signals" namespace
    public static final DeferredRegister.Blocks BLOCKS = DeferredRegister.createBlocks(MODID);
    // Create a Deferred Register to hold Items which will all be registered under the "nevs_signals" namespace
    public static final DeferredRegister.Items ITEMS = DeferredRegister.createItems(MODID);
    // Create a Deferred Register to hold BlockEntityTypes which will all be registered under the "nevs_signals" namespace
    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITY_TYPES = DeferredRegister.create(Registries.BLOCK_ENTITY_TYPE, MODID);
    // Menu (container) types the client needs to open custom screens
    public static final DeferredRegister<MenuType<?>> MENU_TYPES = DeferredRegister.create(Registries.MENU, MODID);
    /**
     * IMenuTypeExtension.create takes a factory that also receives a network buffer besides the
     * window id and player inventory. That lets the client-side menu be rebuilt from extra data
     * the server writes when it opens the screen, which a plain MenuType factory would not
     * provide.
     */
    public static final Supplier<MenuType<PhysicsTrainControllerProgrammingMenu>> PHYSICS_TRAIN_CONTROLLER_MENU =
            MENU_TYPES.register("physics_train_controller", () -> IMenuTypeExtension.create(PhysicsTrainControllerProgrammingMenu::new));

    // Create a Deferred Register to hold CreativeModeTabs which will all be registered under the "nevs_signals" namespace
    public static final DeferredRegister<CreativeModeTab> CREATIVE_MODE_TABS = DeferredRegister.create(Registries.CREATIVE_MODE_TAB, MODID);

    // Two-aspect signal, wall version
    public static final DeferredBlock<TwoAspectSignalWallBlock> TWO_ASPECT_SIGNAL_WALL =
            BLOCKS.registerBlock("two_aspect_signal_wall", TwoAspectSignalWallBlock::new, signalProperties());
    /**
     * registerSimpleBlockItem builds a plain BlockItem with default properties under the same id
     * as the block. Ids only need to be unique within one registry, so a block and its item can
     * share a name.
     */
    public static final DeferredItem<BlockItem> TWO_ASPECT_SIGNAL_WALL_ITEM =
            ITEMS.registerSimpleBlockItem("two_aspect_signal_wall", TWO_ASPECT_SIGNAL_WALL);

    // Post-mounted two-aspect signal: same block class as the wall version
    public static final DeferredBlock<TwoAspectSignalWallBlock> TWO_ASPECT_SIGNAL_POST_MOUNT =
            BLOCKS.registerBlock("two_aspect_signal_post_mount", TwoAspectSignalWallBlock::new, signalProperties());
    /**
     * The wall and post-mount variants are separate registry entries built from the same block
     * class and the same properties, so they differ only by id. One block entity type further down
     * accepts both.
     */
    public static final DeferredItem<BlockItem> TWO_ASPECT_SIGNAL_POST_MOUNT_ITEM =
            ITEMS.registerSimpleBlockItem("two_aspect_signal_post_mount", TWO_ASPECT_SIGNAL_POST_MOUNT);

    // Three-aspect signal
    public static final DeferredBlock<ThreeAspectSignalWallBlock> THREE_ASPECT_SIGNAL_WALL =
            BLOCKS.registerBlock("three_aspect_signal_wall", ThreeAspectSignalWallBlock::new, signalProperties());
    /**
     * Same pairing as the two-aspect items. The item id equals the block id, and the item handle
     * is filled only once the item registry event runs.
     */
    public static final DeferredItem<BlockItem> THREE_ASPECT_SIGNAL_WALL_ITEM =
            ITEMS.registerSimpleBlockItem("three_aspect_signal_wall", THREE_ASPECT_SIGNAL_WALL);

    public static final DeferredBlock<ThreeAspectSignalWallBlock> THREE_ASPECT_SIGNAL_POST_MOUNT =
            BLOCKS.registerBlock("three_aspect_signal_post_mount", ThreeAspectSignalWallBlock::new, signalProperties());
    public static final DeferredItem<BlockItem> THREE_ASPECT_SIGNAL_POST_MOUNT_ITEM =
            ITEMS.registerSimpleBlockItem("three_aspect_signal_post_mount", THREE_ASPECT_SIGNAL_POST_MOUNT);

    // Four-aspect signal
    public static final DeferredBlock<FourAspectSignalWallBlock> FOUR_ASPECT_SIGNAL_WALL =
            BLOCKS.registerBlock("four_aspect_signal_wall", FourAspectSignalWallBlock::new, signalProperties());
    /**
     * Built by hand rather than with registerSimpleBlockItem, but the result is still a plain
     * BlockItem with default properties. FOUR_ASPECT_SIGNAL_WALL.get() sits inside the lambda so
     * it is resolved during item registration, not when the class loads.
     */
    public static final DeferredItem<BlockItem> FOUR_ASPECT_SIGNAL_WALL_ITEM =
            ITEMS.register("four_aspect_signal_wall", () -> new BlockItem(FOUR_ASPECT_SIGNAL_WALL.get(), new Item.Properties()));

    public static final DeferredBlock<FourAspectSignalWallBlock> FOUR_ASPECT_SIGNAL_POST_MOUNT =
            BLOCKS.registerBlock("four_aspect_signal_post_mount", FourAspectSignalWallBlock::new, signalProperties());
    /**
     * The block handle must stay dereferenced inside the supplier. Calling get() at field
     * initialisation would run before the block exists and throw.
     */
    public static final DeferredItem<BlockItem> FOUR_ASPECT_SIGNAL_POST_MOUNT_ITEM =
            ITEMS.register("four_aspect_signal_post_mount", () -> new BlockItem(FOUR_ASPECT_SIGNAL_POST_MOUNT.get(), new Item.Properties()));

    // Signal ID label item
    public static final DeferredItem<Item> SIGNAL_ID_LABEL =
            ITEMS.register("signal_id_label", () -> new QolItem(new Item.Properties(), "tooltip.nevs_signals.id_label"));

    // Signal ID plates
    public static final DeferredBlock<SignalIdPlateBlock> SIGNAL_ID_PLATE_WALL =
            BLOCKS.registerBlock("signal_id_plate_wall", SignalIdPlateBlock::new, signalProperties());
    /**
     * QolBlockItem takes the block, its properties and a translation key. Both plate variants pass
     * the same key, so they share one text entry.
     */
    public static final DeferredItem<BlockItem> SIGNAL_ID_PLATE_WALL_ITEM =
            ITEMS.register("signal_id_plate_wall", () -> new QolBlockItem(SIGNAL_ID_PLATE_WALL.get(), new Item.Properties(), "tooltip.nevs_signals.id_plate"));

    public static final DeferredBlock<SignalIdPlateBlock> SIGNAL_ID_PLATE_POST_MOUNT =
            BLOCKS.registerBlock("signal_id_plate_post_mount", SignalIdPlateBlock::new, signalProperties());
    /**
     * Same class, properties and key as the wall plate. The two plates differ only in their
     * registry ids and share SIGNAL_ID_PLATE_BLOCK_ENTITY.
     */
    public static final DeferredItem<BlockItem> SIGNAL_ID_PLATE_POST_MOUNT_ITEM =
            ITEMS.register("signal_id_plate_post_mount", () -> new QolBlockItem(SIGNAL_ID_PLATE_POST_MOUNT.get(), new Item.Properties(), "tooltip.nevs_signals.id_plate"));

    // Shunting signal
    public static final DeferredBlock<ShuntingSignalBlock> SHUNTING_SIGNAL =
            BLOCKS.registerBlock("shunting_signal", ShuntingSignalBlock::new, signalProperties());
    /**
     * A plain block item with no translation key, unlike the semaphores and plates below.
     */
    public static final DeferredItem<BlockItem> SHUNTING_SIGNAL_ITEM =
            ITEMS.registerSimpleBlockItem("shunting_signal", SHUNTING_SIGNAL);

    // Home semaphore
    public static final DeferredBlock<HomeSemaphoreBlock> HOME_SEMAPHORE =
            BLOCKS.registerBlock("home_semaphore", HomeSemaphoreBlock::new, signalProperties());
    /**
     * Declared as DeferredItem<QolBlockItem> rather than BlockItem, so get() yields the subclass
     * without a cast. The home and distant semaphores pass the same semaphore key.
     */
    public static final DeferredItem<QolBlockItem> HOME_SEMAPHORE_ITEM =
            ITEMS.register("home_semaphore", () -> new QolBlockItem(HOME_SEMAPHORE.get(), new Item.Properties(), "tooltip.nevs_signals.semaphore"));

    // Distant semaphore
    public static final DeferredBlock<DistantSemaphoreBlock> DISTANT_SEMAPHORE =
            BLOCKS.registerBlock("distant_semaphore", DistantSemaphoreBlock::new, signalProperties());
    /**
     * Same key as the home semaphore. Each semaphore still has its own block entity type.
     */
    public static final DeferredItem<QolBlockItem> DISTANT_SEMAPHORE_ITEM =
            ITEMS.register("distant_semaphore", () -> new QolBlockItem(DISTANT_SEMAPHORE.get(), new Item.Properties(), "tooltip.nevs_signals.semaphore"));

    // Banner repeaters, wall and post-mounted versions
    public static final DeferredBlock<BannerRepeaterWallBlock> BANNER_REPEATER_WALL =
            BLOCKS.registerBlock("banner_repeater_wall", BannerRepeaterWallBlock::new, signalProperties());
    /**
     * The wall and post banner repeaters reuse BannerRepeaterWallBlock and share
     * BANNER_REPEATER_BLOCK_ENTITY.
     */
    public static final DeferredItem<BlockItem> BANNER_REPEATER_WALL_ITEM =
            ITEMS.registerSimpleBlockItem("banner_repeater_wall", BANNER_REPEATER_WALL);

    public static final DeferredBlock<BannerRepeaterWallBlock> BANNER_REPEATER_POST_MOUNT =
            BLOCKS.registerBlock("banner_repeater_post_mount", BannerRepeaterWallBlock::new, signalProperties());
    public static final DeferredItem<BlockItem> BANNER_REPEATER_POST_MOUNT_ITEM =
            ITEMS.registerSimpleBlockItem("banner_repeater_post_mount", BANNER_REPEATER_POST_MOUNT);

    // Speed boards: limit/warning, straight/diverging, and small diverging variants
    public static final DeferredBlock<SpeedBoardBlock> SPEED_BOARD_LIMIT =
            BLOCKS.registerBlock("speed_board_limit", p -> new SpeedBoardBlock(p, false, false), signalProperties());
    public static final DeferredItem<BlockItem> SPEED_BOARD_LIMIT_ITEM =
            ITEMS.registerSimpleBlockItem("speed_board_limit", SPEED_BOARD_LIMIT);

    /**
     * Across the six boards the first boolean is true exactly for the warning boards and the
     * second exactly for the diverging ones. For example, LIMIT is (false, false), WARNING is
     * (true, false) and WARNING_DIVERGING is (true, true).
     */
    public static final DeferredBlock<SpeedBoardBlock> SPEED_BOARD_WARNING =
            BLOCKS.registerBlock("speed_board_warning", p -> new SpeedBoardBlock(p, true, false), signalProperties());
    public static final DeferredItem<BlockItem> SPEED_BOARD_WARNING_ITEM =
            ITEMS.registerSimpleBlockItem("speed_board_warning", SPEED_BOARD_WARNING);

    /**
     * Diverging only: the first flag is false and the second is true.
     */
    public static final DeferredBlock<SpeedBoardBlock> SPEED_BOARD_DIVERGING =
            BLOCKS.registerBlock("speed_board_diverging", p -> new SpeedBoardBlock(p, false, true), signalProperties());
    public static final DeferredItem<BlockItem> SPEED_BOARD_DIVERGING_ITEM =
            ITEMS.registerSimpleBlockItem("speed_board_diverging", SPEED_BOARD_DIVERGING);

    public static final DeferredBlock<SpeedBoardBlock> SPEED_BOARD_WARNING_DIVERGING =
            BLOCKS.registerBlock("speed_board_warning_diverging", p -> new SpeedBoardBlock(p, true, true), signalProperties());
    public static final DeferredItem<BlockItem> SPEED_BOARD_WARNING_DIVERGING_ITEM =
            ITEMS.registerSimpleBlockItem("speed_board_warning_diverging", SPEED_BOARD_WARNING_DIVERGING);

    /**
     * Only the two small boards use the four-argument constructor, with true as the last argument.
     * Their other flags match the full-size diverging and warning-diverging boards.
     */
    public static final DeferredBlock<SpeedBoardBlock> SPEED_BOARD_SMALL_DIVERGING =
            BLOCKS.registerBlock("speed_board_small_diverging", p -> new SpeedBoardBlock(p, false, true, true), signalProperties());
    public static final DeferredItem<BlockItem> SPEED_BOARD_SMALL_DIVERGING_ITEM =
            ITEMS.registerSimpleBlockItem("speed_board_small_diverging", SPEED_BOARD_SMALL_DIVERGING);

    /**
     * Both flags and the extra argument are true, so this is the small counterpart of
     * SPEED_BOARD_WARNING_DIVERGING.
     */
    public static final DeferredBlock<SpeedBoardBlock> SPEED_BOARD_SMALL_WARNING_DIVERGING =
            BLOCKS.registerBlock("speed_board_small_warning_diverging", p -> new SpeedBoardBlock(p, true, true, true), signalProperties());
    public static final DeferredItem<BlockItem> SPEED_BOARD_SMALL_WARNING_DIVERGING_ITEM =
            ITEMS.registerSimpleBlockItem("speed_board_small_warning_diverging", SPEED_BOARD_SMALL_WARNING_DIVERGING);

    // Speed board upright pole
    public static final DeferredBlock<SpeedBoardPoleBlock> SPEED_BOARD_POLE =
            BLOCKS.registerBlock("speed_board_pole", SpeedBoardPoleBlock::new, signalProperties());
    /**
     * Unlike the six boards, the pole appears in no block entity type in this class.
     */
    public static final DeferredItem<BlockItem> SPEED_BOARD_POLE_ITEM =
            ITEMS.registerSimpleBlockItem("speed_board_pole", SPEED_BOARD_POLE);

    // Train Car Stop Marker: post, wall and side versions
    public static final DeferredBlock<CarStopMarkerBlock> CAR_STOP_MARKER_POST =
            BLOCKS.registerBlock("car_stop_marker_post", CarStopMarkerBlock::new, signalProperties());
    public static final DeferredItem<BlockItem> CAR_STOP_MARKER_POST_ITEM =
            ITEMS.registerSimpleBlockItem("car_stop_marker_post", CAR_STOP_MARKER_POST);

    /**
     * The three markers use three different block classes, yet all of them are valid hosts for the
     * same CAR_STOP_MARKER_BLOCK_ENTITY.
     */
    public static final DeferredBlock<CarStopMarkerWallBlock> CAR_STOP_MARKER_WALL =
            BLOCKS.registerBlock("car_stop_marker_wall", CarStopMarkerWallBlock::new, signalProperties());
    public static final DeferredItem<BlockItem> CAR_STOP_MARKER_WALL_ITEM =
            ITEMS.registerSimpleBlockItem("car_stop_marker_wall", CAR_STOP_MARKER_WALL);

    public static final DeferredBlock<CarStopMarkerSideBlock> CAR_STOP_MARKER_SIDE =
            BLOCKS.registerBlock("car_stop_marker_side", CarStopMarkerSideBlock::new, signalProperties());
    public static final DeferredItem<BlockItem> CAR_STOP_MARKER_SIDE_ITEM =
            ITEMS.registerSimpleBlockItem("car_stop_marker_side", CAR_STOP_MARKER_SIDE);

    // Whistle board
    public static final DeferredBlock<WhistleBoardBlock> WHISTLE_BOARD =
            BLOCKS.registerBlock("whistle_board", WhistleBoardBlock::new, signalProperties());
    /**
     * A plain block item. The whistle board has no block entity type in this class.
     */
    public static final DeferredItem<BlockItem> WHISTLE_BOARD_ITEM =
            ITEMS.registerSimpleBlockItem("whistle_board", WHISTLE_BOARD);

    // Level crossing cabinet; the base block has no item of its own
    public static final DeferredBlock<CrossingCabinetBaseBlock> CROSSING_CABINET_BASE =
            BLOCKS.registerBlock("crossing_cabinet_base", CrossingCabinetBaseBlock::new, signalProperties());
    /**
     * The cabinet is a separate block from CROSSING_CABINET_BASE, and each gets its own block
     * entity type further down.
     */
    public static final DeferredBlock<CrossingCabinetBlock> CROSSING_CABINET =
        BLOCKS.registerBlock("crossing_cabinet", CrossingCabinetBlock::new, signalProperties());
    /**
     * Only the cabinet block gets an item, carrying the cabinet tooltip key.
     */
    public static final DeferredItem<BlockItem> CROSSING_CABINET_ITEM =
            ITEMS.register("crossing_cabinet", () -> new QolBlockItem(CROSSING_CABINET.get(), new Item.Properties(), "tooltip.nevs_signals.cabinet"));

    // Crossing wig-wag, post version
    public static final DeferredBlock<CrossingWigWagBlock> CROSSING_WIG_WAG_POST =
            BLOCKS.registerBlock("crossing_wig_wag_post", CrossingWigWagBlock::new, signalProperties());
    /**
     * The post and wall wig-wags use the same block class and share CROSSING_WIG_WAG_BLOCK_ENTITY
     * and the wigwag key.
     */
    public static final DeferredItem<BlockItem> CROSSING_WIG_WAG_POST_ITEM =
            ITEMS.register("crossing_wig_wag_post", () -> new QolBlockItem(CROSSING_WIG_WAG_POST.get(), new Item.Properties(), "tooltip.nevs_signals.wigwag"));
    // Crossing wig-wag, wall version
    public static final DeferredBlock<CrossingWigWagBlock> CROSSING_WIG_WAG_WALL =
            BLOCKS.registerBlock("crossing_wig_wag_wall", CrossingWigWagBlock::new, signalProperties());
    public static final DeferredItem<BlockItem> CROSSING_WIG_WAG_WALL_ITEM =
            ITEMS.register("crossing_wig_wag_wall", () -> new QolBlockItem(CROSSING_WIG_WAG_WALL.get(), new Item.Properties(), "tooltip.nevs_signals.wigwag"));

    // Crossing barrier
    public static final DeferredBlock<CrossingBarrierBlock> CROSSING_BARRIER =
            BLOCKS.registerBlock("crossing_barrier", CrossingBarrierBlock::new, signalProperties());
    /**
     * The barrier uses its own barrier key and has no block entity type registered in this class.
     */
    public static final DeferredItem<BlockItem> CROSSING_BARRIER_ITEM =
            ITEMS.register("crossing_barrier", () -> new QolBlockItem(CROSSING_BARRIER.get(), new Item.Properties(), "tooltip.nevs_signals.barrier"));

    // Physics train controller
    public static final DeferredBlock<PhysicsTrainControllerBlock> PHYSICS_TRAIN_CONTROLLER =
            BLOCKS.registerBlock("physics_train_controller", PhysicsTrainControllerBlock::new, signalProperties());
    /**
     * This block has both a block entity type and PHYSICS_TRAIN_CONTROLLER_MENU registered in this
     * class.
     */
    public static final DeferredItem<BlockItem> PHYSICS_TRAIN_CONTROLLER_ITEM =
            ITEMS.register("physics_train_controller", () -> new QolBlockItem(PHYSICS_TRAIN_CONTROLLER.get(), new Item.Properties(), "tooltip.nevs_signals.physics_train_controller"));

    /**
     * Builder.of lists the blocks allowed to host this block entity type, and a block missing from
     * the list cannot carry it. build(null) passes no data-fixer type. The id string is saved with
     * each block entity in world data, so renaming it breaks the link to existing saves.
     */
    public static final Supplier<BlockEntityType<TwoAspectSignalWallBlockEntity>> TWO_ASPECT_SIGNAL_WALL_BLOCK_ENTITY =
            BLOCK_ENTITY_TYPES.register(
                    "two_aspect_signal_wall",
                    () -> BlockEntityType.Builder.of(TwoAspectSignalWallBlockEntity::new,
                            TWO_ASPECT_SIGNAL_WALL.get(),
                            TWO_ASPECT_SIGNAL_POST_MOUNT.get()).build(null)
            );

    /**
     * Uses the same two-block pattern: the wall and post-mount three-aspect blocks share one type.
     */
    public static final Supplier<BlockEntityType<ThreeAspectSignalWallBlockEntity>> THREE_ASPECT_SIGNAL_WALL_BLOCK_ENTITY =
            BLOCK_ENTITY_TYPES.register(
                    "three_aspect_signal_wall",
                    () -> BlockEntityType.Builder.of(ThreeAspectSignalWallBlockEntity::new,
                            THREE_ASPECT_SIGNAL_WALL.get(),
                            THREE_ASPECT_SIGNAL_POST_MOUNT.get()).build(null)
            );

    /**
     * Its id is four_aspect_signal, not four_aspect_signal_wall as the two- and three-aspect ids
     * suggest. Because that id is what saved chunks store, keep it unchanged.
     */
    public static final Supplier<BlockEntityType<FourAspectSignalWallBlockEntity>> FOUR_ASPECT_SIGNAL_BLOCK_ENTITY =
            BLOCK_ENTITY_TYPES.register(
                    "four_aspect_signal",
                    () -> BlockEntityType.Builder.of(FourAspectSignalWallBlockEntity::new,
                            FOUR_ASPECT_SIGNAL_WALL.get(),
                            FOUR_ASPECT_SIGNAL_POST_MOUNT.get()).build(null)
            );

    /**
     * Both plate blocks host this type, matching the shared key on their items.
     */
    public static final Supplier<BlockEntityType<SignalIdPlateBlockEntity>> SIGNAL_ID_PLATE_BLOCK_ENTITY =
            BLOCK_ENTITY_TYPES.register(
                    "signal_id_plate",
                    () -> BlockEntityType.Builder.of(SignalIdPlateBlockEntity::new,
                            SIGNAL_ID_PLATE_WALL.get(),
                            SIGNAL_ID_PLATE_POST_MOUNT.get()).build(null)
            );

    /**
     * This type and the two semaphore types each list exactly one valid block.
     */
    public static final Supplier<BlockEntityType<ShuntingSignalBlockEntity>> SHUNTING_SIGNAL_BLOCK_ENTITY =
            BLOCK_ENTITY_TYPES.register(
                    "shunting_signal",
                    () -> BlockEntityType.Builder.of(ShuntingSignalBlockEntity::new, SHUNTING_SIGNAL.get()).build(null)
            );

    /**
     * Valid only on HOME_SEMAPHORE. The distant semaphore has its own type right after.
     */
    public static final Supplier<BlockEntityType<HomeSemaphoreBlockEntity>> HOME_SEMAPHORE_BLOCK_ENTITY =
            BLOCK_ENTITY_TYPES.register(
                    "home_semaphore",
                    () -> BlockEntityType.Builder.of(HomeSemaphoreBlockEntity::new, HOME_SEMAPHORE.get()).build(null)
            );

    public static final Supplier<BlockEntityType<DistantSemaphoreBlockEntity>> DISTANT_SEMAPHORE_BLOCK_ENTITY =
            BLOCK_ENTITY_TYPES.register(
                    "distant_semaphore",
                    () -> BlockEntityType.Builder.of(DistantSemaphoreBlockEntity::new, DISTANT_SEMAPHORE.get()).build(null)
            );

    /**
     * The base and the cabinet get separate types, so their block entities are distinct classes
     * with distinct saved ids.
     */
    public static final Supplier<BlockEntityType<CrossingCabinetBaseBlockEntity>> CROSSING_CABINET_BASE_BLOCK_ENTITY =
            BLOCK_ENTITY_TYPES.register(
                    "crossing_cabinet_base",
                    () -> BlockEntityType.Builder.of(CrossingCabinetBaseBlockEntity::new,
                            CROSSING_CABINET_BASE.get()).build(null)
            );

    public static final Supplier<BlockEntityType<CrossingCabinetBlockEntity>> CROSSING_CABINET_BLOCK_ENTITY =
            BLOCK_ENTITY_TYPES.register(
                "crossing_cabinet",
                () -> BlockEntityType.Builder.of(CrossingCabinetBlockEntity::new,
                    CROSSING_CABINET.get()).build(null)
            );

    /**
     * Both wig-wag variants are listed, so either block may host this type.
     */
    public static final Supplier<BlockEntityType<CrossingWigWagBlockEntity>> CROSSING_WIG_WAG_BLOCK_ENTITY =
            BLOCK_ENTITY_TYPES.register(
                    "crossing_wig_wag",
                    () -> BlockEntityType.Builder.of(CrossingWigWagBlockEntity::new,
                            CROSSING_WIG_WAG_POST.get(),
                            CROSSING_WIG_WAG_WALL.get()).build(null)
            );

    /**
     * Both repeater variants are listed, so either block may host this type.
     */
    public static final Supplier<BlockEntityType<BannerRepeaterBlockEntity>> BANNER_REPEATER_BLOCK_ENTITY =
            BLOCK_ENTITY_TYPES.register(
                    "banner_repeater",
                    () -> BlockEntityType.Builder.of(BannerRepeaterBlockEntity::new,
                        BANNER_REPEATER_WALL.get(),
                        BANNER_REPEATER_POST_MOUNT.get()).build(null)
            );

    // One BlockEntityType for all six board variants (straight + diverging + small variants).
    public static final Supplier<BlockEntityType<SpeedBoardBlockEntity>> SPEED_BOARD_BLOCK_ENTITY =
            BLOCK_ENTITY_TYPES.register(
                    "speed_board",
                    () -> BlockEntityType.Builder.of(SpeedBoardBlockEntity::new,
                            SPEED_BOARD_LIMIT.get(),
                            SPEED_BOARD_WARNING.get(),
                            SPEED_BOARD_DIVERGING.get(),
                            SPEED_BOARD_WARNING_DIVERGING.get(),
                            SPEED_BOARD_SMALL_DIVERGING.get(),
                            SPEED_BOARD_SMALL_WARNING_DIVERGING.get()).build(null)
            );

    // One BE for all three car-stop marker variants (post/wall/side).
    public static final Supplier<BlockEntityType<CarStopMarkerBlockEntity>> CAR_STOP_MARKER_BLOCK_ENTITY =
            BLOCK_ENTITY_TYPES.register(
                    "car_stop_marker",
                    () -> BlockEntityType.Builder.of(CarStopMarkerBlockEntity::new,
                            CAR_STOP_MARKER_POST.get(),
                            CAR_STOP_MARKER_WALL.get(),
                            CAR_STOP_MARKER_SIDE.get()).build(null)
            );

    /**
     * Only PHYSICS_TRAIN_CONTROLLER may host this type.
     */
    public static final Supplier<BlockEntityType<PhysicsTrainControllerBlockEntity>> PHYSICS_TRAIN_CONTROLLER_BLOCK_ENTITY =
            BLOCK_ENTITY_TYPES.register(
                    "physics_train_controller",
                    () -> BlockEntityType.Builder.of(PhysicsTrainControllerBlockEntity::new,
                            PHYSICS_TRAIN_CONTROLLER.get()).build(null)
            );

    // Signal linker, stacks to one
    public static final DeferredItem<SignalLinkerItem> SIGNAL_LINKER =
            ITEMS.register("signal_linker", () -> new SignalLinkerItem(new Item.Properties().stacksTo(1)));

    // Create a Creative Tab to hold the items
    public static final DeferredHolder<CreativeModeTab, CreativeModeTab> SIGNALS_TAB =
            CREATIVE_MODE_TABS.register("signals", () -> CreativeModeTab.builder()
                    .title(Component.translatable("itemGroup.nevs_signals.signals"))
                            // The icon of the creative tab is the two-aspect wall signal
                    .icon(() -> TWO_ASPECT_SIGNAL_WALL_ITEM.get().getDefaultInstance())
                            // Tab contents, in display order
                    .displayItems((parameters, output) -> {
                            // Speed board family
                        output.accept(SPEED_BOARD_LIMIT_ITEM.get());
                        // Every item registered in this class is accepted exactly once in this
                        // lambda. CROSSING_CABINET_BASE has no item, so it is absent, and a newly
                        // added item shows up in this tab only if it is also listed here.
                        output.accept(SPEED_BOARD_WARNING_ITEM.get());
                        output.accept(SPEED_BOARD_DIVERGING_ITEM.get());
                        output.accept(SPEED_BOARD_WARNING_DIVERGING_ITEM.get());
                        output.accept(SPEED_BOARD_SMALL_DIVERGING_ITEM.get());
                        output.accept(SPEED_BOARD_SMALL_WARNING_DIVERGING_ITEM.get());
                        // Speed board upright pole
                        output.accept(SPEED_BOARD_POLE_ITEM.get());
                        // Train Car Stop Marker
                        output.accept(CAR_STOP_MARKER_POST_ITEM.get());
                        // Wall and side markers follow the post marker, matching the order of
                        // their registrations.
                        output.accept(CAR_STOP_MARKER_WALL_ITEM.get());
                        output.accept(CAR_STOP_MARKER_SIDE_ITEM.get());
                        // Whistle board
                        output.accept(WHISTLE_BOARD_ITEM.get());
                        // Regular signals
                            output.accept(TWO_ASPECT_SIGNAL_WALL_ITEM.get());
                            // The wall two-aspect item appears here as well as serving as the tab
                            // icon.
                            output.accept(TWO_ASPECT_SIGNAL_POST_MOUNT_ITEM.get());
                            output.accept(THREE_ASPECT_SIGNAL_WALL_ITEM.get());
                            output.accept(THREE_ASPECT_SIGNAL_POST_MOUNT_ITEM.get());
                            output.accept(FOUR_ASPECT_SIGNAL_WALL_ITEM.get());
                            output.accept(FOUR_ASPECT_SIGNAL_POST_MOUNT_ITEM.get());
                            // The two plates and the label item are grouped with the aspect
                            // signals.
                            output.accept(SIGNAL_ID_PLATE_WALL_ITEM.get());
                            output.accept(SIGNAL_ID_PLATE_POST_MOUNT_ITEM.get());
                            // The label is a plain QolItem, not a block item, so placing it puts
                            // no block in the world.
                            output.accept(SIGNAL_ID_LABEL.get());
                            // Shunting
                            output.accept(SHUNTING_SIGNAL_ITEM.get());
                            // The semaphores, banner repeaters and crossing equipment follow under
                            // the shunting heading without headings of their own.
                            output.accept(HOME_SEMAPHORE_ITEM.get());
                            output.accept(DISTANT_SEMAPHORE_ITEM.get());
                            output.accept(BANNER_REPEATER_WALL_ITEM.get());
                            output.accept(BANNER_REPEATER_POST_MOUNT_ITEM.get());
                            // Only the cabinet item is listed, since the base block has none.
                            output.accept(CROSSING_CABINET_ITEM.get());
                            output.accept(CROSSING_WIG_WAG_POST_ITEM.get());
                            output.accept(CROSSING_WIG_WAG_WALL_ITEM.get());
                            output.accept(CROSSING_BARRIER_ITEM.get());
                            // Physics train controller
                            output.accept(PHYSICS_TRAIN_CONTROLLER_ITEM.get());
                            // The linker is listed last, after the controller.
                            output.accept(SIGNAL_LINKER.get());
                    }).build());

    /** Shared metal block properties for all signal blocks; block light follows {@link SignalLightLevels}. */
    private static BlockBehaviour.Properties signalProperties() {
        // A fresh Properties object is built on every call, so each block gets its own copy rather
        // than one shared builder. strength(2.0f, 6.0f) sets destroy time 2 and explosion
        // resistance 6. lightLevel asks SignalLightLevels for every block state, so light can
        // change with state. noOcclusion stops these blocks from hiding neighbouring faces.
        return BlockBehaviour.Properties.of()
                .mapColor(MapColor.METAL)
                .strength(2.0f, 6.0f)
                .sound(SoundType.METAL)
                .lightLevel(SignalLightLevels::get)
                .noOcclusion();
    }

    // The constructor for the mod class is the first code that is run when your mod is loaded.
    // FML will recognize some parameter types like IEventBus or ModContainer and pass them in automatically.
    public NevsSignals(IEventBus modEventBus) {
        // Logged once per mod construction, before any register is attached.
        LOGGER.info("Nevs Signals: registering four-aspect signals and signal ID plates");

        // Register the Deferred Registers
        BLOCKS.register(modEventBus);
        // Each register must be attached in this constructor, before the registry events fire. A
        // register left out would never add its entries, and get() on its handles would then fail.
        ITEMS.register(modEventBus);
        BLOCK_ENTITY_TYPES.register(modEventBus);
        MENU_TYPES.register(modEventBus);
        // Added to the mod bus, not the game bus. addListener infers the event type from the
        // referenced method's parameter.
        modEventBus.addListener(PhysicsStationPacket::register);

        // Register the Deferred Register to the mod event bus so tabs get registered
        CREATIVE_MODE_TABS.register(modEventBus);

        // From here on the listeners go on the game bus: three command registrations and one
        // right-click hook. They run on game events rather than during registration.
        NeoForge.EVENT_BUS.addListener(SignalIdCommands::register);
        NeoForge.EVENT_BUS.addListener(SpeedBoardCommands::register);
        NeoForge.EVENT_BUS.addListener(CarStopMarkerCommands::register);
        // This handler sees every block right-click on the game bus, not only clicks on this mod's
        // blocks.
        NeoForge.EVENT_BUS.addListener(SignalLinkerInteractionEvents::onRightClickBlock);
    }
}
