// Stand-in for Minecraft's Mirror (stubs/): flips across the X or Z axis.
package net.minecraft.world.level.block;

import net.minecraft.core.Direction;

public enum Mirror {
    NONE, LEFT_RIGHT, FRONT_BACK;

    public Direction mirror(Direction d) {
        return this == FRONT_BACK && d.getAxis() == Direction.Axis.X || this == LEFT_RIGHT && d.getAxis() == Direction.Axis.Z ? d.getOpposite() : d;
    }

    /** The rotation that turns {@code d} into its mirror image. */
    public Rotation getRotation(Direction d) { return mirror(d) == d ? Rotation.NONE : Rotation.CLOCKWISE_180; }
}
