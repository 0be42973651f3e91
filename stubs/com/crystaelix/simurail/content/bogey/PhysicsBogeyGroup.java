// Stand-in for Simurail's PhysicsBogeyGroup (stubs/): the bogeys of one train in order; front axle of the first, back axle of the last.
package com.crystaelix.simurail.content.bogey;

import java.util.ArrayList;
import java.util.List;

public class PhysicsBogeyGroup {
    public final List<PhysicsBogeyBlockEntity> bogeys = new ArrayList<>();

    /** Adds the bogeys in order and sets this as their group. */
    public PhysicsBogeyGroup(PhysicsBogeyBlockEntity... members) {
        for (PhysicsBogeyBlockEntity bogey : members) {
            bogeys.add(bogey);
            bogey.setGroup(this);
        }
    }

    public PhysicsBogeyBlockEntity getFirst() {
        return bogeys.getFirst();
    }

    public PhysicsBogeyBlockEntity getLast() {
        return bogeys.getLast();
    }

    public PhysicsBogeyAxle getLeadingAxle() {
        return getFirst().getAxle(true);
    }

    public PhysicsBogeyAxle getTrailingAxle() {
        return getLast().getAxle(false);
    }
}
