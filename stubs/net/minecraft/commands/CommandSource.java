// Stand-in for Minecraft's net.minecraft.commands.CommandSource (the game can't be had here): where a command's feedback goes (a player's chat or the console).
package net.minecraft.commands;

import net.minecraft.network.chat.Component;

@FunctionalInterface
public interface CommandSource {
    CommandSource NULL = message -> {
    };

    void sendSystemMessage(Component message);
}
