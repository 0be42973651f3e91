// Stand-in for Create's AngleHelper (stubs/): the horizontal angle of a direction in degrees.
package net.createmod.catnip.math;

import net.minecraft.core.Direction;

public final class AngleHelper {
    private AngleHelper() {
    }

    public static float horizontalAngle(Direction direction) {
        return direction.toYRot();
    }
}
