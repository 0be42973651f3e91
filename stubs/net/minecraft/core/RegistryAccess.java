// Stand-in for Minecraft's RegistryAccess (stubs/): the built-in registries as a HolderLookup.Provider.
package net.minecraft.core;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;

public interface RegistryAccess extends HolderLookup.Provider {
    RegistryAccess BUILT_IN = new RegistryAccess() {
        @Override
        @SuppressWarnings("unchecked")
        public <T> HolderLookup.RegistryLookup<T> lookupOrThrow(ResourceKey<? extends Registry<? extends T>> registryKey) {
            // Only the six registries listed in BuiltInRegistries can be found, so any data-driven
            // registry key throws here, unlike Minecraft's RegistryAccess.
            Registry<T> registry = (Registry<T>) BuiltInRegistries.byKey(registryKey);
            if (registry == null) throw new IllegalStateException("Missing registry " + registryKey);
            return registry::get;
        }
    };
}
