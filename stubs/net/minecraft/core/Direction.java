// Stand-in for Minecraft's Direction (stubs/): the six block faces with axes, steps and rotations.
package net.minecraft.core;

import java.util.Iterator;
import java.util.List;
import net.minecraft.util.StringRepresentable;

public enum Direction implements StringRepresentable {
    DOWN(0, -1, 0, Axis.Y, AxisDirection.NEGATIVE),
    UP(0, 1, 0, Axis.Y, AxisDirection.POSITIVE),
    NORTH(0, 0, -1, Axis.Z, AxisDirection.NEGATIVE),
    SOUTH(0, 0, 1, Axis.Z, AxisDirection.POSITIVE),
    WEST(-1, 0, 0, Axis.X, AxisDirection.NEGATIVE),
    EAST(1, 0, 0, Axis.X, AxisDirection.POSITIVE);

    private final int dx, dy, dz;
    private final Axis axis;
    private final AxisDirection axisDirection;

    Direction(int dx, int dy, int dz, Axis axis, AxisDirection axisDirection) {
        this.dx = dx; this.dy = dy; this.dz = dz; this.axis = axis; this.axisDirection = axisDirection;
    }

    public int getStepX() { return dx; }
    public int getStepY() { return dy; }
    public int getStepZ() { return dz; }
    public Vec3i getNormal() { return new Vec3i(dx, dy, dz); }
    public Axis getAxis() { return axis; }
    public AxisDirection getAxisDirection() { return axisDirection; }
    public String getName() { return name().toLowerCase(java.util.Locale.ROOT); }
    @Override public String getSerializedName() { return getName(); }
    @Override public String toString() { return getName(); }

    public Direction getOpposite() {
        return switch (this) { case DOWN -> UP; case UP -> DOWN; case NORTH -> SOUTH; case SOUTH -> NORTH; case WEST -> EAST; case EAST -> WEST; };
    }
    public Direction getClockWise() {
        return switch (this) { case NORTH -> EAST; case EAST -> SOUTH; case SOUTH -> WEST; case WEST -> NORTH;
            default -> throw new IllegalStateException("Unable to get Y-rotated facing of " + this); };
    }
    /**
     * Unlike Minecraft, toYRot below gives 0 for UP and DOWN; Minecraft's toYRot gives them 270,
     * since it takes their 2D index of -1 masked to 3.
     */
    public Direction getCounterClockWise() { return getClockWise().getOpposite(); }
    /** South 0, west 90, north 180, east 270. */
    public float toYRot() { return switch (this) { case WEST -> 90f; case NORTH -> 180f; case EAST -> 270f; default -> 0f; }; }

    public enum Axis implements StringRepresentable {
        X, Y, Z;
        public boolean isHorizontal() { return this != Y; }
        public double choose(double x, double y, double z) { return this == X ? x : this == Y ? y : z; }
        @Override public String getSerializedName() { return name().toLowerCase(java.util.Locale.ROOT); }
    }

    /**
     * Minecraft's AxisDirection also carries a step of +1 or -1 through getStep; this one has no
     * members.
     */
    public enum AxisDirection { POSITIVE, NEGATIVE }

    public enum Plane implements Iterable<Direction> {
        /**
         * Only HORIZONTAL is defined here; Minecraft's Plane also has VERTICAL, holding UP and
         * DOWN.
         */
        HORIZONTAL(NORTH, EAST, SOUTH, WEST);
        private final List<Direction> faces;
        Plane(Direction... faces) { this.faces = List.of(faces); }
        public boolean test(Direction d) { return faces.contains(d); }
        @Override public Iterator<Direction> iterator() { return faces.iterator(); }
        public java.util.stream.Stream<Direction> stream() { return faces.stream(); }
    }
}
