// Stand-in for NeoForge's RegisterKeyMappingsEvent (stubs/): mod-bus event adding a mod's key mappings to KeyMapping.ALL.
package net.neoforged.neoforge.client.event;

import net.minecraft.client.KeyMapping;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

public class RegisterKeyMappingsEvent extends Event implements IModBusEvent {
    public void register(KeyMapping key) {
        if (KeyMapping.ALL.putIfAbsent(key.getName(), key) != null) {
            throw new IllegalStateException("Duplicate key mapping " + key.getName());
        }
    }
}
