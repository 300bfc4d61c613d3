// Stand-in for Minecraft's net.minecraft.server.packs.resources.PreparableReloadListener (the game can't be had here): something told when resources reload.
package net.minecraft.server.packs.resources;

public interface PreparableReloadListener {
    /**
     * This runs at once on the calling thread; the game's reload is asynchronous, returning a
     * CompletableFuture through a preparation barrier.
     */
    void reload(ResourceManager manager);
}
