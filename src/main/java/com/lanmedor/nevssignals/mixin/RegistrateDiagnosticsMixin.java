/*
 * Logs registration diagnostics at the start of each Registrate onRegister call, reading the
 * private registerCallbacks multimap and the mod id. This runs for every Registrate instance, not
 * only this mod's.
 */
package com.lanmedor.nevssignals.mixin;

import com.google.common.collect.Multimap;

import net.neoforged.neoforge.registries.RegisterEvent;

import org.slf4j.LoggerFactory;
import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(targets = "com.tterrag.registrate.AbstractRegistrate", remap = false)
public abstract class RegistrateDiagnosticsMixin {

    @Shadow
    @Final
    private Multimap<?, ?> registerCallbacks;

    @Shadow
    @Final
    private String modid;

    @Inject(method = "onRegister", at = @At("HEAD"))
    private void nevs$reportUnusedCallbacks(RegisterEvent event, CallbackInfo ci) {
        // A non-zero size alongside an empty key map is an inconsistent count; clearing resets it
        // so the check below does not report phantom callbacks.
        if (!registerCallbacks.isEmpty() && registerCallbacks.asMap().isEmpty()) {
            LoggerFactory.getLogger("NevsRegistrationDiagnostics")
                    .warn("Reset stale empty registration callback count for mod {}", modid);
            registerCallbacks.clear();
        }

        // Callbacks still keyed at this point are only logged as an error, not removed, and
        // registration continues normally.
        if (!registerCallbacks.isEmpty()) {
            LoggerFactory.getLogger("NevsRegistrationDiagnostics")
                    .error("Unclaimed registration callbacks for mod {} before registry {}: {}",
                            modid, event.getRegistryKey(), registerCallbacks.keySet());
        }
    }
}
