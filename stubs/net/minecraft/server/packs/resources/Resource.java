// Stand-in for Minecraft's net.minecraft.server.packs.resources.Resource (the game can't be had here): an openable resource.
package net.minecraft.server.packs.resources;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

/**
 * Holds only the opener; Minecraft's Resource also records the pack it came from and its metadata.
 */
public class Resource {
    private final Opener opener;

    public Resource(Opener opener) {
        this.opener = opener;
    }

    public InputStream open() throws IOException {
        return opener.open();
    }

    public BufferedReader openAsReader() throws IOException {
        return new BufferedReader(new InputStreamReader(open(), StandardCharsets.UTF_8));
    }

    @FunctionalInterface
    public interface Opener {
        InputStream open() throws IOException;
    }
}
