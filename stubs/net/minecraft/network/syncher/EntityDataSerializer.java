// Stand-in for Minecraft's net.minecraft.network.syncher.EntityDataSerializer (the game can't be had here): only the members the mod calls.
package net.minecraft.network.syncher;

import java.util.function.UnaryOperator;

/** How one kind of synched value is copied (values are kept, not sent: there is no client connection). */
public interface EntityDataSerializer<T> {
    T copy(T value);

    static <T> EntityDataSerializer<T> of(UnaryOperator<T> copier) { return copier::apply; }

    static <T> EntityDataSerializer<T> immutable() { return value -> value; }
}
