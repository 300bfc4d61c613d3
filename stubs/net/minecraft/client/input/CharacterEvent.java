// Stand-in for Minecraft's net.minecraft.client.input.CharacterEvent (the game can't be had here): a typed character.
package net.minecraft.client.input;

public record CharacterEvent(int codepoint, int modifiers) {
    public boolean isAllowedChatCharacter() {
        return codepoint >= 32 && codepoint != 127 && codepoint != 167 && Character.isValidCodePoint(codepoint);
    }

    public String codepointAsString() {
        return Character.toString(codepoint);
    }
}
