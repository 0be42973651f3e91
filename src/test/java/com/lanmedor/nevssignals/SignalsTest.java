/*
 * Drives a TestGame through placing, linking and ticking to check the mod's signal blocks: where
 * they may stand and when they drop, how their aspects follow linked Create signals and the next
 * signal ahead, what light each state gives, and how the semaphores draw and react to the wrench
 * and to post materials. Helpers place an item against a fresh stone support and return the cell
 * the new block takes, and link two blocks by clicking both with one signal linker in hand. Each
 * test lays out its blocks along x at y 64, a few blocks apart, and advances the game with tick
 * before reading block state properties.
 */
package com.lanmedor.nevssignals;

import static com.lanmedor.nevssignals.NevsSignals.*;
import static net.minecraft.core.Direction.*;
import static com.simibubi.create.content.trains.signal.SignalBlockEntity.SignalState.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.railwayteam.railways.Railways;
import com.railwayteam.railways.content.switches.TrackSwitchBlock.SwitchState;
import com.railwayteam.railways.content.switches.TrackSwitchBlockEntity;
import com.simibubi.create.AllBlocks;
import com.simibubi.create.AllItems;
import com.simibubi.create.content.trains.signal.SignalBlockEntity;
import com.simibubi.create.content.trains.signal.SignalBlockEntity.SignalState;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderers;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;

import org.joml.Vector3f;
import org.junit.jupiter.api.Test;

/** Jobs 3 to 6 and 18: placing the signals, following Create, semaphores, banner repeaters, light. */
class SignalsTest {
    /**
     * By default JUnit makes a new instance for each test, so every test starts from its own
     * TestGame.
     */
    private final TestGame game = new TestGame();

    // ---- helpers ----

    private void set(BlockPos pos, Block block) {
        // Flag 3 notifies neighbours and sends the change to clients. The rules tests rely on the
        // neighbour update: removing a support with set drops the blocks it held.
        game.level.setBlock(pos, block.defaultBlockState(), 3);
    }

    /** Places the item against the given face of a new stone block at support. */
    private BlockPos put(Item item, BlockPos support, Direction face) {
        set(support, Blocks.STONE);
        // The new block lands in the cell next to support across face: placing on NORTH of
        // (x,64,z) gives (x,64,z-1). The returned position is not checked here, so callers assert
        // what is there.
        game.place(item, support, face);
        return support.relative(face);
    }

    /**
     * Wall signals go on the north face, so the signal sits at z - 1 and faces north.
     */
    private BlockPos wall(Item item, int x, int z) {
        return put(item, new BlockPos(x, 64, z), NORTH);
    }

    /**
     * The placed block sits one above the stone, at y 65.
     */
    private BlockPos onTop(Item item, int x, int z) {
        return put(item, new BlockPos(x, 64, z), UP);
    }

    private SignalBlockEntity create(int x, int z, SignalState state) {
        // Places Create's track signal on plain stone rather than on track and forces its state
        // with setState. The tests drive the mod's signals only through these forced states.
        SignalBlockEntity signal = (SignalBlockEntity) game.level.getBlockEntity(onTop(AllItems.TRACK_SIGNAL.get(), x, z));
        signal.setState(state);
        return signal;
    }

    /** Clicks from, then to, with one linker stack. */
    private void link(BlockPos from, BlockPos to) {
        // One hold call covers both clicks, so the second click uses the same stack as the first.
        game.hold(SIGNAL_LINKER.get());
        game.use(from, UP);
        game.use(to, UP);
    }

    private <T extends Comparable<T>> T get(BlockPos pos, Property<T> property) {
        return state(pos).getValue(property);
    }

    private boolean is(BlockPos pos, Block block) {
        return state(pos).is(block);
    }

    /** Turns the wrench on pos, as a player does. */
    private void wrench(BlockPos pos) {
        game.hold(AllItems.WRENCH.get());
        // This goes through game.use, so the block's own wrench handling runs as it does in play.
        game.use(pos, NORTH);
    }

    private BlockState state(BlockPos pos) {
        return game.level.getBlockState(pos);
    }

    // ---- job tests ----

    @Test
    void placingTheBlocks() {
        BlockPos signal = wall(TWO_ASPECT_SIGNAL_WALL_ITEM.get(), 0, 0);
        assertEquals(NORTH, get(signal, TwoAspectSignalWallBlock.FACING));
        set(new BlockPos(0, 64, 0), Blocks.AIR);
        // The signal hung on the north face of the stone at 0,64,0. Removing the stone drops it
        // through the neighbour update from flag 3.
        assertTrue(state(signal).isAir(), "losing its support removes the signal");
        assertTrue(is(onTop(SHUNTING_SIGNAL_ITEM.get(), 3, 0), SHUNTING_SIGNAL.get()));
        BlockPos home = onTop(HOME_SEMAPHORE_ITEM.get(), 6, 0);
        // Using the top face of the home semaphore puts the distant semaphore at home.above().
        game.place(DISTANT_SEMAPHORE_ITEM.get(), home, UP);
        assertTrue(is(home.above(), DISTANT_SEMAPHORE.get()), "semaphores stack");
        BlockPos base = onTop(CROSSING_CABINET_ITEM.get(), 9, 0);
        // One use of the cabinet item fills two cells: the base where it lands and the cabinet
        // above it.
        assertTrue(is(base, CROSSING_CABINET_BASE.get()) && is(base.above(), CROSSING_CABINET.get()));
    }

    @Test
    void bannerRepeaterMirrorsItsSignal() {
        SignalBlockEntity create = create(0, 0, GREEN);
        BlockPos signal = wall(TWO_ASPECT_SIGNAL_WALL_ITEM.get(), 3, 0);
        BlockPos banner = wall(BANNER_REPEATER_WALL_ITEM.get(), 6, 0);
        // The chain runs Create signal, then the two-aspect signal, then the banner, so the banner
        // reads the two-aspect head, not Create. Twenty ticks per change give a state time to pass
        // both links.
        link(create.getBlockPos(), signal);
        link(signal, banner);
        game.tick(20);
        assertTrue(get(banner, BannerRepeaterWallBlock.CLEAR));
        create.setState(RED);
        game.tick(20);
        assertFalse(get(banner, BannerRepeaterWallBlock.CLEAR));
        create.setState(GREEN);
        game.tick(20);
        set(signal, Blocks.AIR);
        // The two-aspect signal is removed while green, so a stop read by the banner can only come
        // from the loss.
        game.tick(10);
        assertFalse(get(banner, BannerRepeaterWallBlock.CLEAR), "a vanished signal reads as stop");
        assertFalse(((BannerRepeaterBlockEntity) game.level.getBlockEntity(banner)).hasRepeatedSignal(), "and its link is dropped");
    }

    @Test
    void signalsGiveLightOfTheirState() {
        BlockState red = state(wall(FOUR_ASPECT_SIGNAL_WALL_ITEM.get(), 0, 0));
        // A new four-aspect head starts in a state lit at 12. Both OFF and the off half of
        // flashing yellow give 0, and FEATHER_LIT alone brings an OFF head back to 12.
        assertEquals(12, red.getLightEmission());
        BlockState off = red.setValue(FourAspectSignalWallBlock.ASPECT, FourAspectSignalAspect.OFF);
        assertEquals(0, off.getLightEmission());
        assertEquals(0, red.setValue(FourAspectSignalWallBlock.ASPECT, FourAspectSignalAspect.FLASHING_YELLOW_OFF).getLightEmission());
        assertEquals(12, off.setValue(SignalFeatherLogic.FEATHER_LIT, true).getLightEmission(), "a lit feather lights a dark head");
        assertEquals(12, SHUNTING_SIGNAL.get().defaultBlockState().getLightEmission());
        assertEquals(12, HOME_SEMAPHORE.get().defaultBlockState().getLightEmission());
    }

    /** The semaphore models are built facing north; the renderers turn them to the block's facing. */
    @Test
    @SuppressWarnings("unchecked")
    void semaphoresDrawTurnedToTheirFacing() {
        // The client joins first so that each block set below shows up in the client level, where
        // the renderer reads it.
        game.joinClient();
        BlockPos pos = new BlockPos(0, 65, 0);
        set(pos.below(), Blocks.STONE);
        for (Block semaphore : new Block[] {HOME_SEMAPHORE.get(), DISTANT_SEMAPHORE.get()}) {
            for (Direction facing : new Direction[] {EAST, WEST}) {
                // The block is set directly, with FACING, to cover both facings. The distant
                // semaphore is set with HomeSemaphoreBlock.FACING too, and setValue throws if a
                // state lacks the property.
                game.level.setBlock(pos, semaphore.defaultBlockState().setValue(HomeSemaphoreBlock.FACING, facing), 3);
                BlockEntity be = Minecraft.getInstance().level.getBlockEntity(pos);
                // A fresh buffer for each render, so the first solid vertex belongs to this block
                // alone.
                MultiBufferSource.BufferSource buffers = new MultiBufferSource.BufferSource();
                ((BlockEntityRenderer<BlockEntity>) BlockEntityRenderers.create(be.getType()))
                        .render(be, 0.0F, new PoseStack(), buffers, 0xF000F0, 0);
                // The model's origin, its north-west corner, turns to the north-east corner facing east, south-west facing west.
                Vector3f corner = buffers.getBuffer(RenderType.solid()).vertices.getFirst();
                Vector3f expected = facing == EAST ? new Vector3f(1, 0, 0) : new Vector3f(0, 0, 1);
                // The 1e-5 tolerance absorbs float error from turning the model.
                assertTrue(corner.distance(expected) < 1e-5F, semaphore + " " + facing + ": " + corner);
            }
        }
    }

    // ---- rules ----

    @Test
    void supportRules() {
        set(new BlockPos(0, 64, 0), Blocks.COBBLESTONE_WALL);
        set(new BlockPos(3, 64, 0), Blocks.OAK_FENCE);
        set(new BlockPos(6, 64, 0), SPEED_BOARD_POLE.get());
        // Cobblestone wall and oak fence take post mounts. The speed board pole lacks the tag the
        // fence has, so the three-aspect wall signal placed against it is refused.
        game.place(TWO_ASPECT_SIGNAL_POST_MOUNT_ITEM.get(), new BlockPos(0, 64, 0), NORTH);
        game.place(FOUR_ASPECT_SIGNAL_POST_MOUNT_ITEM.get(), new BlockPos(3, 64, 0), NORTH);
        game.place(THREE_ASPECT_SIGNAL_WALL_ITEM.get(), new BlockPos(6, 64, 0), NORTH);
        assertTrue(is(new BlockPos(0, 64, -1), TWO_ASPECT_SIGNAL_POST_MOUNT.get()), "on a wall");
        assertTrue(is(new BlockPos(3, 64, -1), FOUR_ASPECT_SIGNAL_POST_MOUNT.get()), "on a tagged fence");
        assertTrue(state(new BlockPos(6, 64, -1)).isAir(), "not on an untagged thin pole");
        // A two-aspect wall signal is tried on the top face of the stone at 9,64,0, and post
        // signals on its south and east faces, where nothing lies below them. All three cells must
        // stay air.
        put(TWO_ASPECT_SIGNAL_WALL_ITEM.get(), new BlockPos(9, 64, 0), UP);
        game.place(SHUNTING_SIGNAL_ITEM.get(), new BlockPos(9, 64, 0), SOUTH);
        game.place(HOME_SEMAPHORE_ITEM.get(), new BlockPos(9, 64, 0), EAST);
        for (BlockPos pos : new BlockPos[] {new BlockPos(9, 65, 0), new BlockPos(9, 64, 1), new BlockPos(10, 64, 0)}) {
            assertTrue(state(pos).isAir(), "no wall signal on a top face, no post signal without a top below");
        }
        BlockPos shunt = onTop(SHUNTING_SIGNAL_ITEM.get(), 12, 0);
        BlockPos home = onTop(HOME_SEMAPHORE_ITEM.get(), 15, 0);
        set(shunt.below(), Blocks.AIR);
        set(home.below(), Blocks.AIR);
        // Post signals placed on top also drop when the block under them goes.
        assertTrue(state(shunt).isAir() && state(home).isAir());
    }

    @Test
    void signalsFollowCreate() {
        SignalBlockEntity create = create(0, 0, RED);
        BlockPos two = wall(TWO_ASPECT_SIGNAL_WALL_ITEM.get(), 3, 0);
        BlockPos three = wall(THREE_ASPECT_SIGNAL_POST_MOUNT_ITEM.get(), 6, 0);
        BlockPos four = wall(FOUR_ASPECT_SIGNAL_WALL_ITEM.get(), 9, 0);
        BlockPos shunt = onTop(SHUNTING_SIGNAL_ITEM.get(), 12, 0);
        BlockPos distant = onTop(DISTANT_SEMAPHORE_ITEM.get(), 15, 0);
        // All five heads read the same Create signal, so one setState per row drives every one.
        for (BlockPos signal : new BlockPos[] {two, three, four, shunt, distant}) {
            link(create.getBlockPos(), signal);
        }
        // Each row holds the Create state, then the serialized aspect expected on the two-, three-
        // and four-aspect heads, on the shunting signal and on the distant semaphore. YELLOW reads
        // like RED. INVALID also gives red and danger, but moves the shunting signal to 3 instead
        // of 2b.
        String[][] table = {{"RED", "red", "2b", "danger"}, {"YELLOW", "yellow", "2b", "danger"},
                {"GREEN", "green", "2a", "clear"}, {"INVALID", "red", "3", "danger"}};
        for (String[] row : table) {
            create.setState(SignalState.valueOf(row[0]));
            game.tick(10);
            assertEquals(row[1], get(two, TwoAspectSignalWallBlock.ASPECT).getSerializedName(), row[0]);
            assertEquals(row[1], get(three, ThreeAspectSignalWallBlock.ASPECT).getSerializedName(), row[0]);
            assertEquals(row[1], get(four, FourAspectSignalWallBlock.ASPECT).getSerializedName(), row[0]);
            assertEquals(row[2], get(shunt, ShuntingSignalBlock.ASPECT).getSerializedName(), row[0]);
            assertEquals(row[3], get(distant, DistantSemaphoreBlock.ASPECT).getSerializedName(), row[0]);
        }
        // The Create signal is set green first, so its removal is a change the heads must notice.
        // After it they fall to RED and THREE, and the four-aspect head drops its link.
        create.setState(GREEN);
        game.tick(10);
        set(create.getBlockPos(), Blocks.AIR);
        game.tick(10);
        assertEquals(SignalAspect.RED, get(two, TwoAspectSignalWallBlock.ASPECT), "a vanished Create signal gives red");
        assertEquals(ShuntingSignalAspect.THREE, get(shunt, ShuntingSignalBlock.ASPECT));
        assertFalse(((LinkableSignal) game.level.getBlockEntity(four)).hasLinkedSignal(), "and its link is dropped");
    }

    /** A (four-aspect) -> B (three-aspect) -> C (two-aspect, feathered), each on its own Create signal. */
    @Test
    void nextSignalAndFlashingRules() {
        SignalBlockEntity[] creates = new SignalBlockEntity[3];
        BlockPos[] s = new BlockPos[3];
        Item[] items = {FOUR_ASPECT_SIGNAL_WALL_ITEM.get(), THREE_ASPECT_SIGNAL_WALL_ITEM.get(),
                TWO_ASPECT_SIGNAL_WALL_ITEM.get()};
        for (int i = 0; i < 3; i++) {
            // Create signals stand on stone at z 4 and heads hang at z -1, six apart in x (0, 6,
            // 12).
            creates[i] = create(6 * i, 4, GREEN);
            s[i] = wall(items[i], 6 * i, 0);
            link(creates[i].getBlockPos(), s[i]);
        }
        // Each head is linked to the one after it, so A reacts to B and B reacts to C.
        link(s[0], s[1]);
        link(s[1], s[2]);
        wrench(s[2]);
        BlockPos points = onTop(Railways.ANDESITE_SWITCH_ITEM.get(), 20, 0);
        set(new BlockPos(21, 65, 0), AllBlocks.ANDESITE_CASING.get());
        // After the wrench on C, C is linked to the casing beside the Railways switch at 20,65,0,
        // not to the switch. With the switch thrown to REVERSE_LEFT, C's feather is lit after 30
        // ticks.
        link(s[2], new BlockPos(21, 65, 0));
        ((TrackSwitchBlockEntity) game.level.getBlockEntity(points)).setState(SwitchState.REVERSE_LEFT);
        game.tick(30);
        // C's Create signal is still green, so YELLOW comes from the lit feather alone.
        assertEquals(SignalAspect.YELLOW, get(s[2], TwoAspectSignalWallBlock.ASPECT), "a lit feather caps at yellow");
        ThreeAspectSignalAspect b = get(s[1], ThreeAspectSignalWallBlock.ASPECT);
        FourAspectSignalAspect a = get(s[0], FourAspectSignalWallBlock.ASPECT);
        // Only the name prefix is checked, because at tick 30 the flash may be in either phase.
        assertTrue(b.name().startsWith("FLASHING_YELLOW_"), "feathered route ahead flashes yellow: " + b);
        assertTrue(a.name().startsWith("FLASHING_DOUBLE_YELLOW_"), "flashing yellow ahead flashes double yellow: " + a);
        game.tick(10);
        // Ten ticks later both values must differ, so the flash changes phase within that span.
        assertTrue(b != get(s[1], ThreeAspectSignalWallBlock.ASPECT) && a != get(s[0], FourAspectSignalWallBlock.ASPECT), "phases alternate");
        creates[2].setState(RED);
        game.tick(30);
        assertEquals(ThreeAspectSignalAspect.YELLOW, get(s[1], ThreeAspectSignalWallBlock.ASPECT), "stop ahead gives yellow");
        assertEquals(FourAspectSignalAspect.DOUBLE_YELLOW, get(s[0], FourAspectSignalWallBlock.ASPECT), "caution ahead, double yellow");
        set(new BlockPos(12, 64, 0), Blocks.AIR);
        game.tick(10);
        assertEquals(ThreeAspectSignalAspect.RED, get(s[1], ThreeAspectSignalWallBlock.ASPECT), "a vanished next signal gives red");
    }

    /** Home semaphore on a girder over a fence over a Create signal; also linked to another Create signal. */
    @Test
    void homeSemaphoreRulesArmWrenchAndPost() {
        // This Create signal stands at 0,65,0. The fence at 66 and the girder at 67 stack on it,
        // so the semaphore placed on the girder stands at 68 with the Create signal below its
        // post.
        SignalBlockEntity pole = create(0, 0, RED);
        set(new BlockPos(0, 66, 0), Blocks.OAK_FENCE);
        set(new BlockPos(0, 67, 0), AllBlocks.METAL_GIRDER.get());
        game.place(HOME_SEMAPHORE_ITEM.get(), new BlockPos(0, 67, 0), UP);
        BlockPos home = new BlockPos(0, 68, 0);
        SignalBlockEntity linked = create(3, 0, GREEN);
        link(linked.getBlockPos(), home);
        game.tick(10);
        // The pole signal is RED and the linked one GREEN; DANGER shows that the pole signal wins.
        assertEquals(SemaphoreAspect.DANGER, get(home, HomeSemaphoreBlock.ASPECT), "the pole's signal comes before the link");
        pole.setState(GREEN);
        linked.setState(RED);
        game.tick(10);
        assertEquals(SemaphoreAspect.CLEAR, get(home, HomeSemaphoreBlock.ASPECT));
        set(pole.getBlockPos(), Blocks.AIR);
        game.tick(10);
        // With the pole's Create signal gone, the linked signal, now RED, decides.
        assertEquals(SemaphoreAspect.DANGER, get(home, HomeSemaphoreBlock.ASPECT), "without a pole signal the link decides");
        linked.setState(GREEN);
        BlockPos next = wall(TWO_ASPECT_SIGNAL_WALL_ITEM.get(), 6, 0);
        link(home, next);
        game.tick(10);
        // linked is GREEN again, but the new head ahead, not yet linked to any Create signal,
        // shows stop, so the semaphore stays at DANGER.
        assertEquals(SemaphoreAspect.DANGER, get(home, HomeSemaphoreBlock.ASPECT), "a next signal at stop comes first");
        Minecraft mc = Minecraft.getInstance();
        game.joinClient();
        // One client tick after joining brings the semaphore's block entity into the client level
        // before the arm is read.
        mc.tick();
        // Linking the head ahead to the green Create signal lets it clear, and the home semaphore
        // clears with it.
        link(linked.getBlockPos(), next);
        game.tick(20);
        HomeSemaphoreBlockEntity arm = (HomeSemaphoreBlockEntity) mc.level.getBlockEntity(home);
        // The client arm moves 3 per client tick, read at partial tick 1: fifteen ticks give -3,
        // -6, up to -45.
        for (float angle = -3; angle >= -45; angle -= 3) {
            mc.tick();
            assertEquals(angle, arm.getArmAngle(1), 1e-4);
        }
        mc.tick();
        // One more tick leaves the arm at -45, so it stops at that limit.
        assertEquals(-45, arm.getArmAngle(1), 1e-4);
        wrench(home);
        assertTrue(get(home, HomeSemaphoreBlock.MIRRORED));
        // hold returns the held stack, so its count can be read after the use.
        ItemStack stone = game.hold(Blocks.STONE.asItem());
        game.use(home, NORTH);
        // Using a block item on the semaphore sets its post material; outside creative the item is
        // used up.
        assertEquals(Blocks.STONE, ((HomeSemaphoreBlockEntity) game.level.getBlockEntity(home)).getPostMaterial().getBlock());
        assertTrue(stone.isEmpty(), "the block item is used up");
        // instabuild is the creative flag; with it set, the pole item keeps its count of 1.
        game.player.getAbilities().instabuild = true;
        stone = game.hold(SPEED_BOARD_POLE_ITEM.get());
        game.use(home, NORTH);
        assertEquals(1, stone.getCount(), "but not in creative");
        // arm is the client's block entity, read with no further mc.tick call, so the new post
        // must already have reached the client.
        assertEquals(SPEED_BOARD_POLE.get(), arm.getPostMaterial().getBlock(), "the client gets the new post");
    }
}
