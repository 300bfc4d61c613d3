// Stand-in for Brigadier's com.mojang.brigadier.Message (Brigadier can't be had here): a text that an error or tooltip carries.
package com.mojang.brigadier;

public interface Message {
    String getString();
}
