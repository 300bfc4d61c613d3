// Stand-in for JEI's mezz.jei.api.IModPlugin (the library can't be had here).
package mezz.jei.api;

import mezz.jei.api.registration.ISubtypeRegistration;
import net.minecraft.resources.Identifier;

/**
 * JEI's interface also has default hooks for recipe categories, recipes and more; in this stub
 * only item subtypes can be registered.
 */
public interface IModPlugin {
    Identifier getPluginUid();

    default void registerItemSubtypes(ISubtypeRegistration registration) {
    }
}
