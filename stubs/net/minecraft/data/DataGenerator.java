// Stand-in for Minecraft's net.minecraft.data.DataGenerator (the game can't be had here): runs the providers added to it, in order.
package net.minecraft.data;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DataGenerator {
    private static final Logger LOGGER = LoggerFactory.getLogger("DataGenerator");
    private final PackOutput output;
    private final List<DataProvider> providers = new ArrayList<>();

    public DataGenerator(Path outputFolder) { this.output = new PackOutput(outputFolder); }

    public PackOutput getPackOutput() { return output; }

    public <T extends DataProvider> T addProvider(boolean run, T provider) {
        if (run) providers.add(provider);
        return provider;
    }

    public void run() {
        for (DataProvider provider : providers) {
            // Uses NO_CACHE, so every file is rewritten; Minecraft's run goes through a hash cache
            // and skips unchanged files.
            provider.run(CachedOutput.NO_CACHE).join();
            LOGGER.info("{} finished", provider.getName());
        }
    }
}
