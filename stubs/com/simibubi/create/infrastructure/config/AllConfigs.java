// Stand-in for Create's AllConfigs (stubs/): the server train settings with Create's default values, settable.
package com.simibubi.create.infrastructure.config;

public class AllConfigs {
    private static final CServer SERVER = new CServer();

    public static CServer server() {
        return SERVER;
    }

    public static class CServer {
        public final CTrains trains = new CTrains();
    }

    /** Speeds in blocks per second, acceleration in blocks per second squared. */
    public static class CTrains {
        public final ConfigFloat trainTopSpeed = new ConfigFloat(28);
        public final ConfigFloat trainTurningTopSpeed = new ConfigFloat(14);
        public final ConfigFloat trainAcceleration = new ConfigFloat(3);
        public final ConfigFloat poweredTrainTopSpeed = new ConfigFloat(40);
        public final ConfigFloat manualTrainSpeedModifier = new ConfigFloat(0.75f);
    }

    public static class ConfigFloat {
        private float value;

        public ConfigFloat(float value) {
            this.value = value;
        }

        public float getF() {
            return value;
        }

        public void set(float value) {
            this.value = value;
        }
    }
}
