// Stand-in for Minecraft's net.minecraft.world.level.block.state.StateDefinition (the game can't be had here): the properties a block's states have.
package net.minecraft.world.level.block.state;

import net.minecraft.world.level.block.state.properties.Property;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class StateDefinition<O, S> {
    private final List<Property<?>> properties;

    private StateDefinition(List<Property<?>> properties) { this.properties = List.copyOf(properties); }

    public Collection<Property<?>> getProperties() { return properties; }

    public static class Builder<O, S> {
        private final O owner;
        private final List<Property<?>> properties = new ArrayList<>();

        public Builder(O owner) { this.owner = owner; }

        public Builder<O, S> add(Property<?>... added) {
            // A repeated property is skipped silently here, whereas the game's builder throws on a
            // duplicate property name.
            for (Property<?> property : added) if (!properties.contains(property)) properties.add(property);
            return this;
        }

        public StateDefinition<O, S> create() { return new StateDefinition<>(properties); }
    }
}
