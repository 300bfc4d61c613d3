// Stand-in for the maker's library net.dorrinor.zenithlib.nbt.NbtHelpers (the library can't be had here): written from the mod's calls.
package net.dorrinor.zenithlib.nbt;

import net.minecraft.resources.Identifier;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import org.jspecify.annotations.Nullable;

/** Ids saved as their {@code namespace:path} text. */
public final class NbtHelpers {
    private NbtHelpers() {
    }

    public static void writeIdentifier(ValueOutput output, String key, Identifier id) {
        output.putString(key, id.toString());
    }

    /** The id under {@code key}, or null when it is missing or not a valid id. */
    public static @Nullable Identifier readIdentifier(ValueInput input, String key) {
        return input.getString(key).map(Identifier::tryParse).orElse(null);
    }
}
