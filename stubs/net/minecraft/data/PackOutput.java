// Stand-in for Minecraft's net.minecraft.data.PackOutput (the game can't be had here): only the members the mod calls.
package net.minecraft.data;

import java.nio.file.Path;

/** Where data generation writes (data generation doesn't run here). */
public class PackOutput {
    private final Path outputFolder;

    public PackOutput(Path outputFolder) { this.outputFolder = outputFolder; }

    public Path getOutputFolder() { return outputFolder; }
}
