// Stand-in for NeoForge's net.neoforged.neoforge.data.loading.DatagenModLoader (NeoForge can't be had here): the data-mode run, started by the host main instead of a server.
package net.neoforged.neoforge.data.loading;

import java.nio.file.Path;
import java.util.concurrent.CompletableFuture;
import net.minecraft.core.HolderLookup;
import net.minecraft.data.DataGenerator;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.data.event.GatherDataEvent;
import net.neoforged.neoforge.registries.HostRegistries;

public final class DatagenModLoader {
    private DatagenModLoader() {}

    /**
     * After registration: posts the gather events on the mod bus, then runs the providers the mod
     * added, writing under {@code output}. The lookup holds the static and the loaded datapack registries.
     */
    public static void begin(IEventBus modBus, Path output) {
        CompletableFuture<HolderLookup.Provider> lookup = CompletableFuture.completedFuture(HostRegistries.loadDatapacks());
        DataGenerator server = new DataGenerator(output);
        modBus.post(new GatherDataEvent.Server(server, lookup));
        server.run();
        DataGenerator client = new DataGenerator(output);
        modBus.post(new GatherDataEvent.Client(client, lookup));
        client.run();
    }
}
