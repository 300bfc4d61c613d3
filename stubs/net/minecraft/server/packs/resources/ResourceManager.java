// Stand-in for Minecraft's net.minecraft.server.packs.resources.ResourceManager (the game can't be had here): looks resources up by id.
package net.minecraft.server.packs.resources;

import java.io.InputStream;
import java.util.Optional;

import net.minecraft.resources.Identifier;

public interface ResourceManager {
    Optional<Resource> getResource(Identifier id);

    /** Resources on the class path under {@code <root>/<namespace>/<path>}, e.g. root "assets" for a client. */
    static ResourceManager classpath(String root) {
        return id -> {
            // Only this one class-path entry is looked up; the game searches a stack of resource
            // packs, where a later pack overrides an earlier one.
            String name = root + "/" + id.getNamespace() + "/" + id.getPath();
            ClassLoader loader = ResourceManager.class.getClassLoader();
            if (loader.getResource(name) == null) return Optional.empty();
            return Optional.of(new Resource(() -> {
                InputStream stream = loader.getResourceAsStream(name);
                if (stream == null) throw new java.io.FileNotFoundException(name);
                return stream;
            }));
        };
    }
}
