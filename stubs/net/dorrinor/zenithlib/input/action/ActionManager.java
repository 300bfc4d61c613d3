// Stand-in for the maker's library net.dorrinor.zenithlib.input.action.ActionManager (the library can't be had here): written from the mod's calls.
package net.dorrinor.zenithlib.input.action;

import java.util.HashSet;
import java.util.Set;
import net.minecraft.resources.Identifier;

/** The input actions an entity holds down, by id; set by the client's key handling (or the host's {@code hold}). */
public class ActionManager {
    private final Set<Identifier> active = new HashSet<>();

    public boolean isActive(Identifier action) {
        return active.contains(action);
    }

    public void setActive(Identifier action, boolean held) {
        if (held) active.add(action);
        else active.remove(action);
    }
}
