// Stand-in for Minecraft's net.minecraft.client.DeltaTracker (the game can't be had here): the partial tick of a frame.
package net.minecraft.client;

public interface DeltaTracker {
    DeltaTracker ONE = new Fixed(1.0F);
    DeltaTracker ZERO = new Fixed(0.0F);

    float getGameTimeDeltaPartialTick(boolean runsNormally);

    /**
     * Always 1 here, whereas the game returns the ticks that passed since the last frame.
     */
    default float getGameTimeDeltaTicks() {
        return 1.0F;
    }

    record Fixed(float partialTick) implements DeltaTracker {
        @Override
        public float getGameTimeDeltaPartialTick(boolean runsNormally) {
            return partialTick;
        }
    }
}
