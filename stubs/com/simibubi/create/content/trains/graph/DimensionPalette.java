// Stand-in for Create's DimensionPalette (stubs/): passed through train saving; holds nothing here.
package com.simibubi.create.content.trains.graph;

public class DimensionPalette {
}
