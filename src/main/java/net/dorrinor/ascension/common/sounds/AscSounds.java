/*
 * Declares the chakram sound events through a NeoForge DeferredRegister. Each holder resolves only
 * after register has attached the register to the mod event bus and registration has run.
 * ChakramItem plays CHAKRAM_THROW on each throw.
 */
package net.dorrinor.ascension.common.sounds;

import net.minecraft.core.registries.Registries;
import net.minecraft.sounds.SoundEvent;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.dorrinor.ascension.AscensionCraft;

/** Sound events for Ascension weapons. */
public class AscSounds {
    public static final DeferredRegister<SoundEvent> SOUNDS = DeferredRegister.create(Registries.SOUND_EVENT, "ascension");

    public static final DeferredHolder<SoundEvent, SoundEvent> CHAKRAM_THROW = sound("chakram.throw");
    public static final DeferredHolder<SoundEvent, SoundEvent> CHAKRAM_RICOCHET = sound("chakram.ricochet");
    public static final DeferredHolder<SoundEvent, SoundEvent> CHAKRAM_HIT = sound("chakram.hit");
    public static final DeferredHolder<SoundEvent, SoundEvent> CHAKRAM_RETURN = sound("chakram.return");
    public static final DeferredHolder<SoundEvent, SoundEvent> CHAKRAM_CATCH = sound("chakram.catch");
    public static final DeferredHolder<SoundEvent, SoundEvent> CHAKRAM_THUD = sound("chakram.thud");

    private static DeferredHolder<SoundEvent, SoundEvent> sound(String name) {
        // Variable-range events have an audible distance that grows with the volume they are
        // played at. The name serves as the registry path and, through prefix, as the event's
        // location.
        return SOUNDS.register(name, () -> SoundEvent.createVariableRangeEvent(AscensionCraft.prefix(name)));
    }

    public static void register(IEventBus modEventBus) {
        SOUNDS.register(modEventBus);
    }
}
