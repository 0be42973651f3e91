// Stand-in for Minecraft's SoundEvents (stubs/): the vanilla sounds the mod plays, registered by name.
package net.minecraft.sounds;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

public final class SoundEvents {
    public static final Holder<SoundEvent> NOTE_BLOCK_BELL = register("block.note_block.bell");
    public static final Holder<SoundEvent> NOTE_BLOCK_IRON_XYLOPHONE = register("block.note_block.iron_xylophone");
    public static final Holder<SoundEvent> NOTE_BLOCK_BIT = register("block.note_block.bit");

    private SoundEvents() {}

    private static Holder<SoundEvent> register(String name) {
        ResourceLocation id = ResourceLocation.withDefaultNamespace(name);
        // Wraps each sound in a direct holder, where Minecraft's are registry reference holders.
        return Holder.direct(BuiltInRegistries.SOUND_EVENT.register(id, new SoundEvent(id)));
    }
}
