// Stand-in for Create's ScrollOptionBehaviour (stubs/): the selected option index of a scroll setting.
package com.simibubi.create.foundation.blockEntity.behaviour.scrollValue;

public class ScrollOptionBehaviour {
    private int value;

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }
}
