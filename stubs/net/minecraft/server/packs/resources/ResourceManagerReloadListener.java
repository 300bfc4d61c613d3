// Stand-in for Minecraft's net.minecraft.server.packs.resources.ResourceManagerReloadListener (the game can't be had here): a reload run at once.
package net.minecraft.server.packs.resources;

@FunctionalInterface
public interface ResourceManagerReloadListener extends PreparableReloadListener {
    void onResourceManagerReload(ResourceManager manager);

    @Override
    default void reload(ResourceManager manager) {
        onResourceManagerReload(manager);
    }
}
