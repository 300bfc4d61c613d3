/*
 * Registers the mod's menu types in a single deferred register. Each type is created through
 * IMenuTypeExtension.create, so the client-side constructor receives the buffer the server wrote
 * when it opened the menu. The server side, such as JadeBottleItem, must therefore write exactly
 * what that constructor reads.
 */
package net.dorrinor.ascension.common.gui.menus;

import java.util.function.Supplier;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.inventory.MenuType;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.common.extensions.IMenuTypeExtension;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.dorrinor.ascension.common.gui.menus.alchemy.AlchemyFurnaceMenu;
import net.dorrinor.ascension.common.gui.menus.jade_bottle.JadeBottleMenu;

/** The mod's menu types; the client builds each menu from the extra data the server writes. */
public class AscMenuTypes {
    public static final DeferredRegister<MenuType<?>> MENUS = DeferredRegister.create(Registries.MENU, "ascension");

    /** Extra data: the furnace's position. */
    public static final Supplier<MenuType<AlchemyFurnaceMenu>> ALCHEMY_FURNACE =
            MENUS.register("alchemy_furnace", () -> IMenuTypeExtension.create(AlchemyFurnaceMenu::new));
    /** Extra data: the hand holding the bottle. */
    public static final Supplier<MenuType<JadeBottleMenu>> JADE_BOTTLE =
            MENUS.register("jade_bottle", () -> IMenuTypeExtension.create(JadeBottleMenu::new));

    /**
     * Must run before any of the types is resolved, because menu constructors such as
     * JadeBottleMenu's call get() on their type.
     */
    public static void register(IEventBus modEventBus) {
        MENUS.register(modEventBus);
    }
}
