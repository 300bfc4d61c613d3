/*
 * Keeps a client-side list of block positions in a static field that set replaces, get returns and
 * clear empties.
 */
package net.dorrinor.ascension.client.innerworld;

import java.util.List;

import net.minecraft.core.BlockPos;

public final class InnerWorldVeinClientState {
    private InnerWorldVeinClientState() {
    }

    private static List<BlockPos> veins = List.of();

    public static void set(List<BlockPos> positions) {
        // copyOf stores an unmodifiable snapshot, so later edits to the caller's list do not show
        // through.
        veins = List.copyOf(positions);
    }

    public static List<BlockPos> get() {
        return veins;
    }

    public static void clear() {
        veins = List.of();
    }
}
