// Stand-in for Minecraft's VoxelShape (stubs/): a union of boxes in block-local coordinates.
package net.minecraft.world.phys.shapes;

import java.util.List;
import net.minecraft.core.Direction;
import net.minecraft.world.phys.AABB;

public final class VoxelShape {
    private final List<AABB> boxes;

    VoxelShape(List<AABB> boxes) { this.boxes = List.copyOf(boxes); }

    public boolean isEmpty() { return boxes.isEmpty(); }
    public AABB bounds() {
        if (boxes.isEmpty()) throw new UnsupportedOperationException("No bounds for empty shape.");
        AABB b = boxes.getFirst();
        for (AABB o : boxes) b = b.minmax(o);
        return b;
    }

    /** Whether one box lies on the face {@code side} of the unit cube and covers [from, to] on both face axes. */
    public boolean coversFace(Direction side, double from, double to) {
        Direction.Axis a = side.getAxis();
        for (AABB b : boxes) {
            boolean onFace = side.getAxisDirection() == Direction.AxisDirection.POSITIVE ? a.choose(b.maxX, b.maxY, b.maxZ) >= 1 : a.choose(b.minX, b.minY, b.minZ) <= 0;
            boolean x = a == Direction.Axis.X || b.minX <= from && b.maxX >= to;
            boolean y = a == Direction.Axis.Y || b.minY <= from && b.maxY >= to;
            boolean z = a == Direction.Axis.Z || b.minZ <= from && b.maxZ >= to;
            if (onFace && x && y && z) return true;
        }
        return false;
    }

    @Override public boolean equals(Object o) { return o instanceof VoxelShape s && s.boxes.equals(boxes); }
    @Override public int hashCode() { return boxes.hashCode(); }
}
