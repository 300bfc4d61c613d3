// Stand-in for FML's net.neoforged.fml.event.IModBusEvent (the loader can't be had here): marks events posted on the mod bus.
package net.neoforged.fml.event;

public interface IModBusEvent {
}
