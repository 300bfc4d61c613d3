// Stand-in for Minecraft's com.mojang.blaze3d.platform.InputConstants (the game can't be had here): key identities.
package com.mojang.blaze3d.platform;

import java.util.Objects;

public final class InputConstants {
    public static final Key UNKNOWN = new Key(Type.KEYSYM, -1);

    private InputConstants() {
    }

    public enum Type {
        KEYSYM,
        SCANCODE,
        MOUSE;

        public Key getOrCreate(int value) {
            // Makes a new Key on each call, where the game caches one per value; equals and
            // hashCode still treat equal type and value as the same key.
            return new Key(this, value);
        }
    }

    public static final class Key {
        private final Type type;
        private final int value;

        public Key(Type type, int value) {
            this.type = type;
            this.value = value;
        }

        public Type getType() {
            return type;
        }

        public int getValue() {
            return value;
        }

        @Override
        public boolean equals(Object other) {
            return other instanceof Key key && key.type == type && key.value == value;
        }

        @Override
        public int hashCode() {
            return Objects.hash(type, value);
        }

        @Override
        public String toString() {
            return type + ":" + value;
        }
    }
}
