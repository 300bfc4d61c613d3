// Stand-in for FML's net.neoforged.fml.ModContainer (the loader can't be had here): the loaded mod as the host sees it.
package net.neoforged.fml;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.config.IConfigSpec;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.config.ModConfigEvent;
import net.neoforged.neoforge.common.ModConfigSpec;

/** Built by the host main with the mod id and its mod bus, then passed to the {@code @Mod} constructor. */
public class ModContainer {
    private final String modId;
    private final IEventBus eventBus;
    private final List<ModConfig> configs = new ArrayList<>();

    public ModContainer(String modId, IEventBus eventBus) {
        this.modId = modId;
        this.eventBus = eventBus;
        ModList.get().add(modId);
    }

    public String getModId() { return modId; }

    public IEventBus getEventBus() { return eventBus; }

    public void registerConfig(ModConfig.Type type, IConfigSpec spec) {
        registerConfig(type, spec, modId + "-" + type.extension() + ".toml");
    }

    public void registerConfig(ModConfig.Type type, IConfigSpec spec, String fileName) {
        configs.add(new ModConfig(type, spec, this, fileName));
    }

    public List<ModConfig> getConfigs() { return Collections.unmodifiableList(configs); }

    /**
     * Host side: loads the configs of one type (SERVER at server start, COMMON/CLIENT at boot): resets
     * their values to the defaults and posts {@link ModConfigEvent.Loading} on the mod bus for each.
     */
    public void loadConfigs(ModConfig.Type type) {
        for (ModConfig config : configs) {
            if (config.getType() != type) continue;
            // Values always restart from the defaults and no config file is read, unlike NeoForge,
            // which loads the saved TOML file before posting Loading.
            if (config.getSpec() instanceof ModConfigSpec spec) spec.resetToDefaults();
            eventBus.post(new ModConfigEvent.Loading(config));
        }
    }
}
