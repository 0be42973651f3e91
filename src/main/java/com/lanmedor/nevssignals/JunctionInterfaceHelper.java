/*
 * Finds track switch block entities from the railways library around a position, alongside a check
 * for Create's andesite casing. findNearbySwitches scans a box 5 blocks wide in x and z that runs
 * from one block below to three above the position. It returns the hits sorted nearest first by
 * squared distance.
 */
package com.lanmedor.nevssignals;

import com.railwayteam.railways.content.switches.TrackSwitchBlockEntity;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.state.BlockState;

public final class JunctionInterfaceHelper {
    private static final int HORIZONTAL_RADIUS = 2;
    private static final int BELOW = 1;
    private static final int ABOVE = 3;

    private JunctionInterfaceHelper() {
    }

    /**
     * Matches only the block whose id is create:andesite_casing.
     */
    public static boolean isAndesiteCasing(BlockState state) {
        ResourceLocation id = BuiltInRegistries.BLOCK.getKey(state.getBlock());
        return "create".equals(id.getNamespace()) && "andesite_casing".equals(id.getPath());
    }

    public static List<ResolvedSwitch> findNearbySwitches(ServerLevel level, BlockPos casingPos) {
        List<ResolvedSwitch> switches = new ArrayList<>();

        // The box covers dy -1 to 3 and dx, dz -2 to 2, which is 5 x 5 x 5 = 125 positions,
        // including the casing position itself.
        for (int dy = -BELOW; dy <= ABOVE; dy++) {
            for (int dx = -HORIZONTAL_RADIUS; dx <= HORIZONTAL_RADIUS; dx++) {
                for (int dz = -HORIZONTAL_RADIUS; dz <= HORIZONTAL_RADIUS; dz++) {
                    BlockPos candidate = casingPos.offset(dx, dy, dz);

                    if (!(level.getBlockEntity(candidate) instanceof TrackSwitchBlockEntity trackSwitch)) {
                        continue;
                    }

                    // Squared distance in block offsets; for example offset (1, 2, -2) gives 1 + 4
                    // + 4 = 9.
                    double distanceSq = dx * dx + dy * dy + dz * dz;
                    switches.add(new ResolvedSwitch(candidate.immutable(), trackSwitch, distanceSq));
                }
            }
        }

        // List.sort is stable, so switches at equal distance keep their scan order: lower dy
        // first, then dx, then dz.
        switches.sort(Comparator.comparingDouble(ResolvedSwitch::distanceSq));
        return switches;
    }

    /**
     * One switch found by the scan, holding its immutable position, its block entity and its
     * squared distance from the casing.
     */
    public record ResolvedSwitch(BlockPos position, TrackSwitchBlockEntity blockEntity, double distanceSq) {
    }
}
