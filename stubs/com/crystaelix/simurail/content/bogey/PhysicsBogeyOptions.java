// Stand-in for Simurail's PhysicsBogeyOptions (stubs/): a bogey's settings (signal probe distance).
package com.crystaelix.simurail.content.bogey;

public class PhysicsBogeyOptions {
    private float probeDistance = 64;

    public float getProbeDistance() {
        return probeDistance;
    }

    public void setProbeDistance(float probeDistance) {
        this.probeDistance = probeDistance;
    }
}
