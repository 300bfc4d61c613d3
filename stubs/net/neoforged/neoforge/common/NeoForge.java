// Stand-in for NeoForge's net.neoforged.neoforge.common.NeoForge (the game can't be had here): only the members the mod calls.
package net.neoforged.neoforge.common;

import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;

public final class NeoForge {
    /** The game bus: a real event bus. */
    public static final IEventBus EVENT_BUS = BusBuilder.builder().build();

    private NeoForge() { }
}
