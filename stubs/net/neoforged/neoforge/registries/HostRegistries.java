// Host-side part of the registry stand-in (no NeoForge counterpart; NeoForge does this inside the loader): posts registration and loads datapack registries, tags and data maps from the class path.
package net.neoforged.neoforge.registries;

/*
 * What the host main calls:
 *
 *   HostRegistries.postRegistration(IEventBus modBus)
 *       once, after the @Mod class is built: posts on the mod bus NewRegistryEvent, RegisterDataMapTypesEvent,
 *       one RegisterEvent per static registry (DeferredRegisters fill their holders here),
 *       DataPackRegistryEvent.NewRegistry and RegisterCapabilitiesEvent.
 *
 *   RegistryAccess HostRegistries.loadDatapacks()
 *       at server start: a RegistryAccess with a fresh registry per declared datapack registry, filled from
 *       data/<ns>/<registry dir>/**.json on the class path through the registered codec (an entry that fails to
 *       decode is logged with its file and skipped), plus the tags (data/<ns>/tags/<registry dir>/**.json) and
 *       data maps (data/<ns>/data_maps/<registry dir>/<map path>.json) of every registry. <registry dir> is the
 *       registry's path, prefixed by its namespace unless that is minecraft (ascension:alchemy/reactions ->
 *       ascension/alchemy/reactions). The game's own data (stubs/vanilla/data) is read first, as the game's
 *       built-in pack would be.
 *
 *   ResourceManager HostRegistries.serverResources()
 *       the server's ResourceManager: data/<ns>/<path> on the class path.
 *
 *   HostRegistries.reloadServerResources(IEventBus gameBus, RegistryAccess access, ResourceManager manager)
 *       at server start (after loadDatapacks) and on /reload: posts AddServerReloadListenersEvent on the game bus,
 *       runs every listener it collected with {@code manager}, then posts TagsUpdatedEvent.ServerDataLoad.
 */

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.JsonOps;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.JarURLConnection;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.packs.resources.PreparableReloadListener;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.tags.TagKey;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;
import net.neoforged.neoforge.event.AddServerReloadListenersEvent;
import net.neoforged.neoforge.event.TagsUpdatedEvent;
import net.neoforged.neoforge.registries.datamaps.DataMapType;
import net.neoforged.neoforge.registries.datamaps.RegisterDataMapTypesEvent;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class HostRegistries {
    private static final Logger LOGGER = LoggerFactory.getLogger("HostRegistries");
    /** Static registries filled first, in this order; the rest follow in creation order. */
    private static final List<ResourceKey<?>> REGISTER_ORDER = List.of(NeoForgeRegistries.Keys.ATTACHMENT_TYPES,
            Registries.SOUND_EVENT, Registries.DATA_COMPONENT_TYPE, Registries.MOB_EFFECT, Registries.ATTRIBUTE,
            Registries.PARTICLE_TYPE, NeoForgeRegistries.Keys.FLUID_TYPES, Registries.FLUID, Registries.BLOCK, Registries.ITEM, Registries.ENTITY_TYPE, Registries.BLOCK_ENTITY_TYPE);
    /** The game's own datapack registries: present (empty) in every RegistryAccess, as there is no vanilla data here. */
    private static final List<ResourceKey<? extends Registry<?>>> VANILLA_DATAPACK = List.of(Registries.ENCHANTMENT,
            Registries.DAMAGE_TYPE, Registries.BIOME, Registries.STRUCTURE, Registries.CONFIGURED_FEATURE);

    /** The game's datapack registries whose elements the host reads from data/ (through these codecs). */
    private static final Map<ResourceKey<?>, com.mojang.serialization.Codec<?>> VANILLA_CODECS =
            Map.of(Registries.DAMAGE_TYPE, net.minecraft.world.damagesource.DamageType.DIRECT_CODEC,
                    Registries.ENCHANTMENT, net.minecraft.world.item.enchantment.Enchantment.DIRECT_CODEC);

    private static final List<DataPackRegistryEvent.Entry<?>> DATAPACK_REGISTRIES = new ArrayList<>();
    private static final List<DataMapType<?, ?>> DATA_MAP_TYPES = new ArrayList<>();

    private HostRegistries() {}

    public static void postRegistration(IEventBus modBus) {
        BuiltInRegistries.addRegistry(NeoForgeRegistries.ATTACHMENT_TYPES);
        BuiltInRegistries.addRegistry(NeoForgeRegistries.FLUID_TYPES);
        modBus.post(new NewRegistryEvent());
        DATA_MAP_TYPES.addAll(modBus.post(new RegisterDataMapTypesEvent()).getTypes());
        // Registries named in REGISTER_ORDER sort by their index there, and all others get
        // REGISTER_ORDER.size(), which is 12. Because List.sort is stable, those others keep their
        // BuiltInRegistries.REGISTRY order after BLOCK_ENTITY_TYPE (index 11). For example, BLOCK
        // (8) is filled before ITEM (9).
        List<Registry<?>> registries = new ArrayList<>(BuiltInRegistries.REGISTRY.stream().toList());
        registries.sort(Comparator.comparingInt(r -> {
            int i = REGISTER_ORDER.indexOf(r.key());
            return i < 0 ? REGISTER_ORDER.size() : i;
        }));
        for (Registry<?> registry : registries) modBus.post(new RegisterEvent(registry.key(), registry));
        // This list and DATA_MAP_TYPES are filled only here, so loadDatapacks finds no mod
        // registries or data maps unless postRegistration has run first.
        DATAPACK_REGISTRIES.addAll(modBus.post(new DataPackRegistryEvent.NewRegistry()).getEntries());
        modBus.post(new RegisterCapabilitiesEvent());
    }

    /** The codec of one of the game's datapack registries, if the host reads it. */
    public static com.mojang.serialization.@org.jspecify.annotations.Nullable Codec<?> vanillaCodec(ResourceKey<?> key) { return VANILLA_CODECS.get(key); }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static DataPackRegistryEvent.Entry<?> vanillaEntry(ResourceKey<? extends Registry<?>> key) {
        return new DataPackRegistryEvent.Entry((ResourceKey) key, VANILLA_CODECS.get(key), null);
    }

    public static List<DataPackRegistryEvent.Entry<?>> dataPackRegistries() { return Collections.unmodifiableList(DATAPACK_REGISTRIES); }

    public static ResourceManager serverResources() { return ResourceManager.classpath("data"); }

    public static RegistryAccess loadDatapacks() {
        Map<String, List<URL>> files = scan("data");
        Map<ResourceKey<?>, Registry<?>> own = new LinkedHashMap<>();
        for (ResourceKey<? extends Registry<?>> key : VANILLA_DATAPACK) {
            // Game registries that have a codec in VANILLA_CODECS are read from data/. The rest
            // are kept empty so that lookups for them still succeed.
            own.put(key, VANILLA_CODECS.containsKey(key) ? loadRegistry(vanillaEntry(key), files) : emptyRegistry(key));
        }
        for (DataPackRegistryEvent.Entry<?> entry : DATAPACK_REGISTRIES) own.put(entry.key(), loadRegistry(entry, files));
        RegistryAccess access = new RegistryAccess.Frozen(own);
        // The cast holds because every registry in own comes from loadRegistry or emptyRegistry,
        // and both build a MappedRegistry.
        access.registries().forEach(registry -> loadTags((MappedRegistry<?>) registry, files));
        for (DataMapType<?, ?> type : DATA_MAP_TYPES) loadDataMap(access, type, files);
        return access;
    }

    /**
     * A level of the server for each {@code data/<ns>/dimension/<path>.json}; a {@code minecraft:flat} generator gets
     * its layers (each {@code {"block", "height"}}, from the bottom up).
     */
    public static void createDimensions(net.minecraft.server.MinecraftServer server) {
        forEachJson(scan("data"), "dimension", (id, file, json) -> {
            net.minecraft.server.level.ServerLevel level = server.createLevel(ResourceKey.create(Registries.DIMENSION, id));
            JsonObject generator = json.getAsJsonObject().getAsJsonObject("generator");
            // A dimension with no generator, or with a generator that isn't flat, still gets its
            // level; only its generator is left unset.
            if (generator == null || !"minecraft:flat".equals(generator.get("type").getAsString())) return;
            List<net.minecraft.world.level.block.state.BlockState> layers = new ArrayList<>();
            JsonObject settings = generator.getAsJsonObject("settings");
            if (settings != null && settings.has("layers")) {
                for (JsonElement layer : settings.getAsJsonArray("layers")) {
                    var block = BuiltInRegistries.BLOCK.getValue(Identifier.parse(layer.getAsJsonObject().get("block").getAsString()));
                    // Each layer adds its block's default state "height" times. For example,
                    // layers [{stone, 2}, {dirt, 1}] give stone, stone, dirt from the bottom up.
                    for (int i = 0; i < layer.getAsJsonObject().get("height").getAsInt(); i++) layers.add(block.defaultBlockState());
                }
            }
            level.getChunkSource().generator = new net.minecraft.world.level.levelgen.FlatLevelSource(
                    new net.minecraft.world.level.levelgen.flat.FlatLevelGeneratorSettings(layers));
        });
    }

    public static void reloadServerResources(IEventBus gameBus, RegistryAccess access, ResourceManager manager) {
        AddServerReloadListenersEvent event = gameBus.post(new AddServerReloadListenersEvent(access));
        for (Map.Entry<Identifier, PreparableReloadListener> listener : event.getListeners().entrySet()) {
            // A listener that throws is logged and skipped, so the others still run.
            // TagsUpdatedEvent is posted after all of them.
            try {
                listener.getValue().reload(manager);
            } catch (RuntimeException e) {
                LOGGER.error("Reload listener {} failed", listener.getKey(), e);
            }
        }
        gameBus.post(new TagsUpdatedEvent.ServerDataLoad(access));
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static MappedRegistry<?> emptyRegistry(ResourceKey<? extends Registry<?>> key) {
        return new MappedRegistry((ResourceKey) key);
    }

    private static <T> MappedRegistry<T> loadRegistry(DataPackRegistryEvent.Entry<T> entry, Map<String, List<URL>> files) {
        MappedRegistry<T> registry = new MappedRegistry<>(entry.key());
        String dir = Registries.elementsDirPath(entry.key());
        forEachJson(files, dir, (id, file, json) -> {
            DataResult<T> result = entry.codec().parse(JsonOps.INSTANCE, json);
            result.ifSuccess(value -> registry.register(ResourceKey.create(entry.key(), id), value))
                    .ifError(e -> LOGGER.error("Couldn't parse element {} of registry {} from {}: {}", id, entry.key().identifier(), file, e.message()));
        });
        LOGGER.info("Loaded {} entries of datapack registry {}", registry.size(), entry.key().identifier());
        return registry;
    }

    private static <T> void loadTags(MappedRegistry<T> registry, Map<String, List<URL>> files) {
        registry.clearTags();
        forEachJson(files, Registries.tagsDirPath(registry.key()), (id, file, json) -> {
            TagKey<T> tag = TagKey.create(registry.key(), id);
            JsonObject object = json.getAsJsonObject();
            List<String> values = new ArrayList<>();
            for (JsonElement value : object.getAsJsonArray("values")) {
                // A tag value may be a plain id string or an object carrying "id". A missing
                // "replace" counts as false.
                values.add(value.isJsonObject() ? value.getAsJsonObject().get("id").getAsString() : value.getAsString());
            }
            registry.addToTag(tag, values, object.has("replace") && object.get("replace").getAsBoolean());
        });
    }

    private static <R, A> void loadDataMap(RegistryAccess access, DataMapType<R, A> type, Map<String, List<URL>> files) {
        Registry<R> found = access.<R>lookup(type.registryKey()).orElse(null);
        if (!(found instanceof MappedRegistry<R> registry)) {
            LOGGER.warn("Data map {} names an unknown registry {}", type.id(), type.registryKey().identifier());
            return;
        }
        registry.clearData(type);
        String path = "data/" + type.id().getNamespace() + "/data_maps/" + Registries.elementsDirPath(type.registryKey()) + "/" + type.id().getPath() + ".json";
        for (URL url : files.getOrDefault(path, List.of())) {
            JsonObject object = read(url).getAsJsonObject();
            // A file with "replace": true drops the values that earlier files set for this map.
            // The game's own data comes first in each list, so such a file can override it.
            if (object.has("replace") && object.get("replace").getAsBoolean()) registry.clearData(type);
            for (Map.Entry<String, JsonElement> value : object.getAsJsonObject("values").entrySet()) {
                JsonElement json = value.getValue();
                DataResult<A> result = type.codec().parse(JsonOps.INSTANCE, json);
                // If the value fails to decode on its own, it is retried as the object's "value"
                // field, which accepts the wrapped form {"value": ...}.
                if (result.isError() && json.isJsonObject() && json.getAsJsonObject().has("value")) {
                    result = type.codec().parse(JsonOps.INSTANCE, json.getAsJsonObject().get("value"));
                }
                String key = value.getKey();
                result.ifSuccess(a -> {
                    if (key.startsWith("#")) {
                        registry.getOrThrow(TagKey.create(registry.key(), Identifier.parse(key.substring(1))))
                                .forEach(h -> h.unwrapKey().ifPresent(k -> registry.setData(type, k, a)));
                    } else {
                        registry.setData(type, ResourceKey.create(registry.key(), Identifier.parse(key)), a);
                    }
                }).ifError(e -> LOGGER.error("Couldn't parse data map {} entry {} from {}: {}", type.id(), key, url, e.message()));
            }
        }
    }

    private interface JsonFileConsumer {
        void accept(Identifier id, URL file, JsonElement json);
    }

    /** Every {@code data/<ns>/<dir>/<path>.json}, as id {@code ns:path}. */
    private static void forEachJson(Map<String, List<URL>> files, String dir, JsonFileConsumer consumer) {
        for (Map.Entry<String, List<URL>> file : files.entrySet()) {
            String name = file.getKey();
            if (!name.endsWith(".json")) continue;
            // Example: "data/ascension/damage_type/burn.json" with dir "damage_type" splits into
            // ["data", "ascension", "damage_type/burn.json"]. This yields path "burn" and id
            // ascension:burn.
            String[] parts = name.split("/", 3);
            if (parts.length < 3 || !parts[2].startsWith(dir + "/")) continue;
            String path = parts[2].substring(dir.length() + 1, parts[2].length() - ".json".length());
            Identifier id = Identifier.tryParse(parts[1] + ":" + path);
            if (id == null) {
                LOGGER.error("Invalid file name {}", name);
                continue;
            }
            for (URL url : file.getValue()) {
                try {
                    // Any RuntimeException from parsing or from the consumer skips only this one
                    // file.
                    consumer.accept(id, url, read(url));
                } catch (RuntimeException e) {
                    LOGGER.error("Couldn't read {}: {}", url, e.toString());
                }
            }
        }
    }

    private static JsonElement read(URL url) {
        try (Reader reader = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(reader);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Every file under {@code root/} on the class path, by relative name, in class path order; the game's own data
     * first (the host's stand-in for the game's built-in pack: {@code stubs/vanilla/<root>}, on the class path as
     * {@code vanilla/<root>}).
     */
    private static Map<String, List<URL>> scan(String root) {
        // The TreeMap visits names in sorted order. For each name, the URLs from vanilla/ are
        // added before those from the main root, each in class path order.
        Map<String, List<URL>> out = new java.util.TreeMap<>();
        scan("vanilla/" + root, root, out);
        scan(root, root, out);
        return out;
    }

    private static void scan(String path, String root, Map<String, List<URL>> out) {
        try {
            Enumeration<URL> roots = HostRegistries.class.getClassLoader().getResources(path);
            while (roots.hasMoreElements()) {
                URL url = roots.nextElement();
                if (url.getProtocol().equals("file")) {
                    Path base = Path.of(URI.create(url.toString()));
                    try (Stream<Path> walk = Files.walk(base)) {
                        for (Path p : walk.filter(Files::isRegularFile).toList()) {
                            // Backslashes become "/" so that names match the "data/<ns>/..." form
                            // on any file system.
                            String name = root + "/" + base.relativize(p).toString().replace('\\', '/');
                            out.computeIfAbsent(name, k -> new ArrayList<>()).add(p.toUri().toURL());
                        }
                    }
                } else if (url.getProtocol().equals("jar")) {
                    JarURLConnection connection = (JarURLConnection) url.openConnection();
                    try (JarFile jar = new JarFile(Path.of(URI.create(connection.getJarFileURL().toString())).toFile())) {
                        for (JarEntry entry : Collections.list(jar.entries())) {
                            if (entry.isDirectory() || !entry.getName().startsWith(path + "/")) continue;
                            // The entry name loses its path prefix and gains root. For example,
                            // "vanilla/data/x.json" is stored as "data/x.json".
                            out.computeIfAbsent(root + entry.getName().substring(path.length()), k -> new ArrayList<>())
                                    .add(URI.create("jar:" + connection.getJarFileURL() + "!/" + entry.getName()).toURL());
                        }
                    }
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException("Couldn't list " + path + " on the class path", e);
        }
    }
}
