// Stand-in for NeoForge's net.neoforged.neoforge.client.event.RegisterGuiLayersEvent (NeoForge can't be had here): places HUD layers among the vanilla ones, recorded in order.
package net.neoforged.neoforge.client.event;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.Identifier;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;
import net.neoforged.neoforge.client.gui.GuiLayer;
import net.neoforged.neoforge.client.gui.VanillaGuiLayers;

public class RegisterGuiLayersEvent extends Event implements IModBusEvent {
    private final List<Identifier> order = new ArrayList<>(VanillaGuiLayers.ALL);
    private final Map<Identifier, GuiLayer> layers = new LinkedHashMap<>();

    public void registerAboveAll(Identifier id, GuiLayer layer) {
        add(order.size(), id, layer);
    }

    public void registerBelowAll(Identifier id, GuiLayer layer) {
        add(0, id, layer);
    }

    public void registerAbove(Identifier other, Identifier id, GuiLayer layer) {
        add(indexOf(other) + 1, id, layer);
    }

    public void registerBelow(Identifier other, Identifier id, GuiLayer layer) {
        add(indexOf(other), id, layer);
    }

    private int indexOf(Identifier other) {
        int index = order.indexOf(other);
        if (index < 0) throw new IllegalArgumentException("No GUI layer " + other);
        return index;
    }

    private void add(int index, Identifier id, GuiLayer layer) {
        if (order.contains(id)) throw new IllegalArgumentException("Duplicate GUI layer " + id);
        order.add(index, id);
        layers.put(id, layer);
    }

    /** Every layer id, vanilla and registered, in drawing order. */
    public List<Identifier> order() {
        // This read-back getter exists only in this stub; NeoForge's event has no such method.
        return List.copyOf(order);
    }

    /** The registered layers. */
    public Map<Identifier, GuiLayer> layers() {
        return Map.copyOf(layers);
    }
}
