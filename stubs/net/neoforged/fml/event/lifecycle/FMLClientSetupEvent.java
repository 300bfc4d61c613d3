// Stand-in for FML's net.neoforged.fml.event.lifecycle.FMLClientSetupEvent (the loader can't be had here): posted on the mod bus when the client side boots.
package net.neoforged.fml.event.lifecycle;

public class FMLClientSetupEvent extends ParallelDispatchEvent {
}
