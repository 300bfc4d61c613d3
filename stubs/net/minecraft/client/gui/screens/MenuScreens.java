// Stand-in for Minecraft's net.minecraft.client.gui.screens.MenuScreens (the game can't be had here): which screen opens for which menu type.
package net.minecraft.client.gui.screens;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;

import org.jetbrains.annotations.Nullable;

public final class MenuScreens {
    private static final Map<MenuType<?>, ScreenConstructor<?, ?>> SCREENS = new LinkedHashMap<>();

    private MenuScreens() {
    }

    public static <M extends AbstractContainerMenu, U extends Screen> void register(MenuType<? extends M> type, ScreenConstructor<M, U> constructor) {
        if (SCREENS.putIfAbsent(type, constructor) != null) throw new IllegalStateException("Duplicate screen for menu type " + type);
    }

    public static Map<MenuType<?>, ScreenConstructor<?, ?>> screens() {
        return Collections.unmodifiableMap(SCREENS);
    }

    /** The screen for an opened menu, or null when none is registered for its type. */
    @SuppressWarnings("unchecked")
    public static <M extends AbstractContainerMenu> @Nullable Screen create(MenuType<?> type, M menu, Inventory inventory, Component title) {
        // Returns the screen without opening it, whereas the game's create shows the screen and
        // logs a warning when none is registered.
        ScreenConstructor<M, ?> constructor = (ScreenConstructor<M, ?>) SCREENS.get(type);
        return constructor == null ? null : constructor.create(menu, inventory, title);
    }

    @FunctionalInterface
    public interface ScreenConstructor<M extends AbstractContainerMenu, U extends Screen> {
        U create(M menu, Inventory inventory, Component title);
    }
}
