/*
 * Maps a block state to the light it gives off by checking, in a fixed order, which signal
 * property the state carries. The first property found decides the result. Lit states give 12, and
 * a state with none of the properties gives 0.
 */
package com.lanmedor.nevssignals;

import net.minecraft.world.level.block.state.BlockState;

public final class SignalLightLevels {
    private static final int SIGNAL_LIGHT = 12;
    private static final int WIG_WAG_LIGHT = 12;

    private SignalLightLevels() {
    }

    public static int get(final BlockState state) {
        // Checked first, so a lit feather gives light even while the main aspect is in a dark
        // phase.
        if (state.hasProperty(SignalFeatherLogic.FEATHER_LIT) && state.getValue(
                SignalFeatherLogic.FEATHER_LIT)) {
            return SIGNAL_LIGHT;
        }

        if (state.hasProperty(TwoAspectSignalWallBlock.ASPECT)) {
            final SignalAspect aspect = state.getValue(TwoAspectSignalWallBlock.ASPECT);
            return isLit(aspect) ? SIGNAL_LIGHT : 0;
        }

        if (state.hasProperty(ThreeAspectSignalWallBlock.ASPECT)) {
            final ThreeAspectSignalAspect aspect = state.getValue(ThreeAspectSignalWallBlock.ASPECT);
            return isLit(aspect) ? SIGNAL_LIGHT : 0;
        }

        if (state.hasProperty(FourAspectSignalWallBlock.ASPECT)) {
            final FourAspectSignalAspect aspect = state.getValue(FourAspectSignalWallBlock.ASPECT);
            return isLit(aspect) ? SIGNAL_LIGHT : 0;
        }

        // Shunting signals and semaphores give light whatever their aspect value.
        if (state.hasProperty(ShuntingSignalBlock.ASPECT)) {
            return SIGNAL_LIGHT;
        }

        if (state.hasProperty(HomeSemaphoreBlock.ASPECT) || state.hasProperty(DistantSemaphoreBlock.ASPECT)) {
            return SIGNAL_LIGHT;
        }

        if (state.hasProperty(CrossingWigWagBlock.PHASE)) {
            // A wig-wag is dark only while idle; every other phase gives light.
            return state.getValue(CrossingWigWagBlock.PHASE) == CrossingPhase.IDLE ? 0 : WIG_WAG_LIGHT;
        }

        return 0;
    }

    /**
     * OFF and the two ..._OFF flashing phases are dark. A flashing aspect therefore alternates
     * between 12 and 0 as the state switches phases. The same rule is repeated for each aspect
     * enum.
     */
    private static boolean isLit(final SignalAspect aspect) {
        return aspect != SignalAspect.OFF
                && aspect != SignalAspect.FLASHING_YELLOW_OFF
                && aspect != SignalAspect.FLASHING_DOUBLE_YELLOW_OFF;
    }

    private static boolean isLit(final ThreeAspectSignalAspect aspect) {
        return aspect != ThreeAspectSignalAspect.OFF
                && aspect != ThreeAspectSignalAspect.FLASHING_YELLOW_OFF
                && aspect != ThreeAspectSignalAspect.FLASHING_DOUBLE_YELLOW_OFF;
    }

    private static boolean isLit(final FourAspectSignalAspect aspect) {
        return aspect != FourAspectSignalAspect.OFF
                && aspect != FourAspectSignalAspect.FLASHING_YELLOW_OFF
                && aspect != FourAspectSignalAspect.FLASHING_DOUBLE_YELLOW_OFF;
    }
}
