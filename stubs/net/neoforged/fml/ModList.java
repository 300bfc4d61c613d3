// Stand-in for FML's net.neoforged.fml.ModList (the loader can't be had here): which mods are loaded (only the mod itself here).
package net.neoforged.fml;

import java.util.LinkedHashSet;
import java.util.Set;

public final class ModList {
    private static final ModList INSTANCE = new ModList();

    private final Set<String> loaded = new LinkedHashSet<>(Set.of("minecraft", "neoforge"));

    private ModList() {}

    public static ModList get() { return INSTANCE; }

    public boolean isLoaded(String modId) { return loaded.contains(modId); }

    void add(String modId) { loaded.add(modId); }
}
