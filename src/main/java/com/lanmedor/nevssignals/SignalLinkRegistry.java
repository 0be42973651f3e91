/*
 * Keeps a server-side index from a create-side position to the set of signal positions linked to
 * it. Each entry is keyed by dimension plus the position packed into a long. observe records a
 * signal's link and replaces any earlier one, and removeTarget drops a signal from every set.
 * unlinkCreate removes a source and tells each signal still linked to it to clear. The index lives
 * only in a static concurrent map, so it lasts as long as the running process.
 */
package com.lanmedor.nevssignals;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;

public final class SignalLinkRegistry {
    private SignalLinkRegistry() {
    }

    private record Source(ResourceKey<Level> dimension, long pos) {
    }

    private record Target(ResourceKey<Level> dimension, long pos) {
    }

    private static final Map<Source, Set<Target>> LINKS = new ConcurrentHashMap<>();

    public static void observe(
            final ServerLevel level,
            final BlockPos nevsPos,
            final ResourceKey<Level> createDimension,
            final BlockPos createPos
    ) {
        // The old link is removed first, so a signal appears under at most one source. A null
        // dimension or position makes the call a pure unlink.
        removeTarget(level.dimension(), nevsPos);

        if (createDimension == null || createPos == null) {
            return;
        }

        Source source = new Source(createDimension, createPos.asLong());
        LINKS.computeIfAbsent(source, key -> ConcurrentHashMap.newKeySet())
                .add(new Target(level.dimension(), nevsPos.asLong()));
    }

    public static void removeTarget(final ResourceKey<Level> dimension, final BlockPos nevsPos) {
        Target target = new Target(dimension, nevsPos.asLong());
        // Scans every source's set, so the cost grows with the number of sources. Sets left empty
        // are then dropped from the map.
        LINKS.values().forEach(set -> set.remove(target));
        LINKS.entrySet().removeIf(entry -> entry.getValue().isEmpty());
    }

    public static int unlinkCreate(
            final MinecraftServer server,
            final ResourceKey<Level> dimension,
            final BlockPos createPos
    ) {
        Source source = new Source(dimension, createPos.asLong());
        // The entry is removed before any signal is touched, so the source is gone even when some
        // targets are skipped.
        Set<Target> targets = LINKS.remove(source);
        if (targets == null || targets.isEmpty()) {
            return 0;
        }

        int cleared = 0;
        for (Target target : new HashSet<>(targets)) {
            ServerLevel level = server.getLevel(target.dimension());
            // Skips targets whose dimension the server does not know.
            if (level == null) {
                continue;
            }

            BlockEntity blockEntity = level.getBlockEntity(BlockPos.of(target.pos()));
            // The signal's own link is checked, so a signal relinked elsewhere is not cleared. The
            // return value counts only the signals actually cleared.
            if (blockEntity instanceof LinkableSignal signal && signal.isLinkedTo(dimension, createPos)) {
                signal.clearLinkedSignal();
                cleared++;
            }
        }

        return cleared;
    }
}
