// Stand-in for NeoForge's Dist (stubs/): which side a mod class is meant for.
package net.neoforged.api.distmarker;

public enum Dist {
    CLIENT, DEDICATED_SERVER
}
