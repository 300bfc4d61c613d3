// Stand-in for NeoForge's net.neoforged.neoforge.data.event.GatherDataEvent (NeoForge can't be had here): posted on the mod bus in data mode so mods add their data providers.
package net.neoforged.neoforge.data.event;

import java.util.concurrent.CompletableFuture;
import net.minecraft.core.HolderLookup;
import net.minecraft.data.DataGenerator;
import net.minecraft.data.PackOutput;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

/**
 * NeoForge's event also offers helpers such as createProvider for adding providers, while here
 * providers are added straight to the generator.
 */
public abstract class GatherDataEvent extends Event implements IModBusEvent {
    private final DataGenerator generator;
    private final CompletableFuture<HolderLookup.Provider> lookupProvider;

    protected GatherDataEvent(DataGenerator generator, CompletableFuture<HolderLookup.Provider> lookupProvider) {
        this.generator = generator;
        this.lookupProvider = lookupProvider;
    }

    public DataGenerator getGenerator() { return generator; }

    public PackOutput getPackOutput() { return generator.getPackOutput(); }

    public CompletableFuture<HolderLookup.Provider> getLookupProvider() { return lookupProvider; }

    /** Server data: tags, datapack registry entries. */
    public static class Server extends GatherDataEvent {
        public Server(DataGenerator generator, CompletableFuture<HolderLookup.Provider> lookupProvider) { super(generator, lookupProvider); }
    }

    /** Client assets. */
    public static class Client extends GatherDataEvent {
        public Client(DataGenerator generator, CompletableFuture<HolderLookup.Provider> lookupProvider) { super(generator, lookupProvider); }
    }
}
