// Stand-in for FML's net.neoforged.fml.config.IConfigSpec (the loader can't be had here): a config layout a mod registers.
package net.neoforged.fml.config;

public interface IConfigSpec {
}
