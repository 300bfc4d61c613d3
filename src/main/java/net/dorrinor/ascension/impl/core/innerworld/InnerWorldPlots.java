/*
 * Keeps every player's plot in one static Store, a SavedData attached to the overworld's data
 * storage when the server starts and replaced with an empty store when it stops. To encode, Gson
 * turns the store into a JSON tree for the saved-data codec; to decode, whatever form was saved is
 * converted back to JSON and read with Gson. Callers change Plot fields directly and then call
 * save() so the change is written with the next world save. New plots take grid indices from a
 * counter that only goes up.
 */
package net.dorrinor.ascension.impl.core.innerworld;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.mojang.serialization.Codec;
import com.mojang.serialization.Dynamic;
import com.mojang.serialization.JsonOps;

import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.server.ServerStartingEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.dorrinor.ascension.AscensionCraft;

/**
 * Every player's inner world plot, by owner. The plots are saved with the server (as the overworld's
 * saved data) and loaded again when it starts.
 */
@EventBusSubscriber(modid = "ascension")
public final class InnerWorldPlots {

    private InnerWorldPlots() {}

    private static final Gson GSON = new Gson();

    /** The saved form is the plots as plain JSON: their fields are public and plain. */
    private static final Codec<Store> CODEC = Codec.PASSTHROUGH.xmap(
            dynamic -> Store.of(GSON.fromJson(dynamic.convert(JsonOps.INSTANCE).getValue(), Saved.class)),
            store -> new Dynamic<>(JsonOps.INSTANCE, store.saved()));

    /**
     * Store::new supplies the empty store used when nothing has been saved under this id yet.
     */
    private static final SavedDataType<Store> TYPE =
            new SavedDataType<>(AscensionCraft.prefix("inner_world_plots"), Store::new, CODEC);

    /**
     * Until the server starts this is a detached empty store; onServerStarting swaps in the one
     * held by the overworld's storage.
     */
    private static Store store = new Store();

    /** One player's plot. */
    public static final class Plot {
        public UUID owner;
        /** Where on the plot grid it lies, see {@link InnerWorld#plotGrid}. */
        public int index;
        /** Tiers only go up. */
        public int tier;
        /** Complete chunk rings built around the centre chunk. */
        public int generatedRadius;
        /** 0 = legacy, 1 and up = seeded generator. */
        public int generatorVersion = InnerWorld.GENERATOR_VERSION;
        /** Null until the plot is first seeded from its owner's paths. */
        public InnerWorldSeed.Seed seed;
        public int lifeRealm;
        /** Structure grid cells already decided, as "gcx:gcz". */
        public Set<String> structureSites = new HashSet<>();
        /** Placed structures' boxes, {minX, minZ, maxX, maxZ} in world coordinates. */
        public List<int[]> structureBoxes = new ArrayList<>();
        /** Non-null while the owner is inside. */
        public Session session;
    }

    /** Where the owner came from, so they can be sent back, and the ghost left standing there. */
    public static final class Session {
        public String dimension;
        public double x, y, z;
        public float yRot, xRot;
        public UUID ghost;
    }

    /** Null when the player has no plot. */
    public static Plot get(UUID owner) {
        // Returns the live Plot object, and changes to it are written only after save() is called.
        return store.plots.get(owner);
    }

    /** The player's plot, made with the next free grid index when they have none. */
    public static Plot getOrCreate(UUID owner) {
        Plot plot = store.plots.get(owner);
        if (plot == null) {
            plot = new Plot();
            plot.owner = owner;
            // The index is read before the counter goes up, so the first plot gets the counter's
            // current value and the next plot the value after it.
            plot.index = store.nextIndex++;
            store.plots.put(owner, plot);
            // A new plot is marked for saving right away, so its index is kept with the saved
            // data.
            save();
        }
        return plot;
    }

    public static Map<UUID, Plot> entries() {
        // This is the store's own map, not a copy, and it iterates plots in the order they were
        // added.
        return store.plots;
    }

    /** Marks the plots to be written with the server's saved data. */
    public static void save() {
        // This only flags the store as dirty; the write happens when the server saves its data.
        store.setDirty();
    }

    @SubscribeEvent
    public static void onServerStarting(ServerStartingEvent event) {
        MinecraftServer server = event.getServer();
        // Loads the saved plots, or makes an empty store, attached to the overworld's storage so
        // that setDirty takes effect.
        store = server.overworld().getDataStorage().computeIfAbsent(TYPE);
    }

    @SubscribeEvent
    public static void onServerStopped(ServerStoppedEvent event) {
        store = new Store();
    }

    /** The JSON shape of the saved plots. */
    private static final class Saved {
        int nextIndex;
        List<Plot> plots = new ArrayList<>();
    }

    private static final class Store extends SavedData {
        private final Map<UUID, Plot> plots = new LinkedHashMap<>();
        private int nextIndex;

        private static Store of(Saved saved) {
            Store store = new Store();
            // A null result from Gson, such as from a JSON null, gives an empty store.
            if (saved == null) return store;
            store.nextIndex = saved.nextIndex;
            for (Plot plot : saved.plots) {
                // Entries without an owner cannot be keyed and are dropped, and a later entry with
                // the same owner replaces an earlier one.
                if (plot.owner == null) continue;
                store.plots.put(plot.owner, plot);
                // The counter is raised past every loaded index, so a saved counter of 3 with a
                // plot at index 5 becomes 6 and no used index is handed out again.
                store.nextIndex = Math.max(store.nextIndex, plot.index + 1);
            }
            return store;
        }

        private JsonElement saved() {
            Saved saved = new Saved();
            saved.nextIndex = nextIndex;
            // The counter and all plots go into one Saved object, so they are always written
            // together.
            saved.plots.addAll(plots.values());
            return GSON.toJsonTree(saved);
        }
    }
}
