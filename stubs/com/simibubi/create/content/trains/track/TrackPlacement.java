// Stand-in for Create's TrackPlacement (stubs/): the cached preview of the track the player is about to place.
package com.simibubi.create.content.trains.track;

import net.minecraft.world.phys.Vec3;

public class TrackPlacement {
    public static PlacementInfo cached;

    public static class PlacementInfo {
        public BezierConnection curve;
        public Vec3 end1;
        public Vec3 end2;
    }
}
