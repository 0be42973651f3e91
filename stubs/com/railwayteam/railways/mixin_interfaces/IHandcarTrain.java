// Stand-in for Steam 'n' Rails' IHandcarTrain (stubs/): trains that report whether they are handcars.
package com.railwayteam.railways.mixin_interfaces;

public interface IHandcarTrain {
    boolean railways$isHandcar();
}
