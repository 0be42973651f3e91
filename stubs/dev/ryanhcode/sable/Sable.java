// Stand-in for the Sable physics mod's main class (stubs/): HELPER maps positions inside sub-levels (physics bodies) to the world.
package dev.ryanhcode.sable;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.core.Position;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.common.Mod;

@Mod("sable")
public class Sable {
    public static final Helper HELPER = new Helper();

    /** A physics body: the plot of blocks it is built from, where it is moved to, and how fast it goes. */
    public static class SubLevel {
        public final Level level;
        public final AABB plot;
        public Vec3 offset = Vec3.ZERO;
        public Vec3 velocity = Vec3.ZERO;

        public SubLevel(Level level, AABB plot) {
            this.level = level;
            this.plot = plot;
        }
    }

    public static class Helper {
        public final List<SubLevel> subLevels = new CopyOnWriteArrayList<>();

        public SubLevel add(Level level, AABB plot) {
            SubLevel subLevel = new SubLevel(level, plot);
            subLevels.add(subLevel);
            return subLevel;
        }

        public SubLevel getContaining(Level level, Position position) {
            for (SubLevel subLevel : subLevels)
                if (subLevel.level == level && subLevel.plot.contains(position.x(), position.y(), position.z()))
                    return subLevel;
            return null;
        }

        public SubLevel getContaining(BlockEntity blockEntity) {
            return blockEntity.getLevel() == null ? null
                    : getContaining(blockEntity.getLevel(), blockEntity.getBlockPos().getCenter());
        }

        public Vec3 projectOutOfSubLevel(Level level, Position position) {
            SubLevel subLevel = getContaining(level, position);
            Vec3 local = new Vec3(position.x(), position.y(), position.z());
            return subLevel == null ? local : local.add(subLevel.offset);
        }

        public Vec3 getVelocity(Level level, Position position) {
            SubLevel subLevel = getContaining(level, position);
            return subLevel == null ? Vec3.ZERO : subLevel.velocity;
        }
    }
}
