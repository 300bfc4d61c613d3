// Stand-in for Minecraft's net.minecraft.client.KeyMapping (the game can't be had here): a named key that keeps its state.
package net.minecraft.client;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.resources.Identifier;

public class KeyMapping implements Comparable<KeyMapping> {
    private static final Map<String, KeyMapping> ALL = new LinkedHashMap<>();

    private final String name;
    private final InputConstants.Key defaultKey;
    private final Category category;
    private InputConstants.Key key;
    private boolean down;
    private int clickCount;

    public KeyMapping(String name, int keyCode, Category category) {
        this(name, InputConstants.Type.KEYSYM, keyCode, category);
    }

    public KeyMapping(String name, InputConstants.Type type, int keyCode, Category category) {
        this.name = name;
        this.defaultKey = type.getOrCreate(keyCode);
        this.key = defaultKey;
        this.category = category;
        ALL.put(name, this);
    }

    public static Collection<KeyMapping> all() {
        return Collections.unmodifiableCollection(ALL.values());
    }

    public static void set(InputConstants.Key key, boolean down) {
        for (KeyMapping mapping : ALL.values()) {
            if (mapping.key.equals(key)) mapping.setDown(down);
        }
    }

    public static void click(InputConstants.Key key) {
        for (KeyMapping mapping : ALL.values()) {
            if (mapping.key.equals(key)) mapping.clickCount++;
        }
    }

    public String getName() {
        return name;
    }

    public Category getCategory() {
        return category;
    }

    public InputConstants.Key getKey() {
        return key;
    }

    public InputConstants.Key getDefaultKey() {
        return defaultKey;
    }

    public void setKey(InputConstants.Key key) {
        this.key = key;
    }

    public boolean isDown() {
        return down;
    }

    public void setDown(boolean down) {
        // A press also counts a click here, whereas the game's setDown only records whether the
        // key is held.
        if (down && !this.down) clickCount++;
        this.down = down;
    }

    public boolean consumeClick() {
        if (clickCount == 0) return false;
        clickCount--;
        return true;
    }

    @Override
    public int compareTo(KeyMapping other) {
        // Orders by name alone, whereas the game sorts by category first.
        return name.compareTo(other.name);
    }

    @Override
    public String toString() {
        return "KeyMapping[" + name + " = " + key + "]";
    }

    public record Category(Identifier id) {
        public static final Category MOVEMENT = new Category(Identifier.withDefaultNamespace("movement"));
        public static final Category GAMEPLAY = new Category(Identifier.withDefaultNamespace("gameplay"));
        public static final Category INVENTORY = new Category(Identifier.withDefaultNamespace("inventory"));
        public static final Category MISC = new Category(Identifier.withDefaultNamespace("misc"));

        public static Category register(Identifier id) {
            return new Category(id);
        }
    }
}
