/*
 * Names the two diverging routes of a junction and maps each to the matching reverse state of the
 * railways track switch.
 */
package com.lanmedor.nevssignals;

import com.railwayteam.railways.content.switches.TrackSwitchBlock;

public enum JunctionRoute {
    LEFT,
    RIGHT;

    public TrackSwitchBlock.SwitchState switchState() {
        return this == LEFT ? TrackSwitchBlock.SwitchState.REVERSE_LEFT : TrackSwitchBlock.SwitchState.REVERSE_RIGHT;
    }
}
