// Stand-in for NeoForge's IModBusEvent (stubs/): marks events posted on a mod's own bus.
package net.neoforged.fml.event;

public interface IModBusEvent {
}
