// Stand-in for Create's TrackNodeLocation (stubs/): a node position (half-block grid) in a dimension.
package com.simibubi.create.content.trains.graph;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class TrackNodeLocation {
    private final Vec3 location;
    private ResourceKey<Level> dimension = Level.OVERWORLD;

    public TrackNodeLocation(Vec3 location) {
        this.location = location;
    }

    public TrackNodeLocation(double x, double y, double z) {
        this(new Vec3(x, y, z));
    }

    public TrackNodeLocation in(ResourceKey<Level> dimension) {
        this.dimension = dimension;
        return this;
    }

    public TrackNodeLocation in(Level level) {
        return in(level.dimension());
    }

    /**
     * Returns the vector exactly as given, and only equals and hashCode round to the half-block
     * grid; Create's node location stores the rounded coordinates, so its getLocation gives the
     * snapped position.
     */
    public Vec3 getLocation() {
        return location;
    }

    public ResourceKey<Level> getDimension() {
        return dimension;
    }

    private long grid(double v) {
        return Math.round(v * 2);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof TrackNodeLocation other && grid(location.x) == grid(other.location.x)
                && grid(location.y) == grid(other.location.y) && grid(location.z) == grid(other.location.z)
                && dimension.equals(other.dimension);
    }

    @Override
    public int hashCode() {
        return Long.hashCode(grid(location.x) * 31 * 31 + grid(location.y) * 31 + grid(location.z)) ^ dimension.hashCode();
    }

    @Override
    public String toString() {
        return location + "@" + dimension.location();
    }
}
