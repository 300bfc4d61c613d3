// Stand-in for the maker's library net.dorrinor.zenithlib.value_containers.typed.ModifierHolder (the library can't be had here): written from the mod's calls.
package net.dorrinor.zenithlib.value_containers.typed;

import java.util.List;

/** The flat and multiplier modifiers that one data entry gives to one value. */
public record ModifierHolder<T extends Number>(List<Modifier<T>> flat, List<Modifier<Double>> multiplier) {
    public ModifierHolder {
        flat = List.copyOf(flat);
        multiplier = List.copyOf(multiplier);
    }
}
