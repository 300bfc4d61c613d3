// Stand-in for FML's net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent (the loader can't be had here): posted on the mod bus after registration.
package net.neoforged.fml.event.lifecycle;

public class FMLCommonSetupEvent extends ParallelDispatchEvent {
}
