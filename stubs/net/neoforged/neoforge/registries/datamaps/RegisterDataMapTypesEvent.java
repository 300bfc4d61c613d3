// Stand-in for NeoForge's net.neoforged.neoforge.registries.datamaps.RegisterDataMapTypesEvent (NeoForge can't be had here): collects the data map types to load.
package net.neoforged.neoforge.registries.datamaps;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

public class RegisterDataMapTypesEvent extends Event implements IModBusEvent {
    private final List<DataMapType<?, ?>> types = new ArrayList<>();

    public <R, T> void register(DataMapType<R, T> type) {
        if (types.stream().anyMatch(t -> t.id().equals(type.id()) && (Object) t.registryKey() == type.registryKey()))
            throw new IllegalArgumentException("Duplicate data map type " + type.id());
        types.add(type);
    }

    public List<DataMapType<?, ?>> getTypes() { return Collections.unmodifiableList(types); }
}
