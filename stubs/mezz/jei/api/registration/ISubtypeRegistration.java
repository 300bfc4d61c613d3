// Stand-in for JEI's mezz.jei.api.registration.ISubtypeRegistration (the library can't be had here).
package mezz.jei.api.registration;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.world.item.Item;

public interface ISubtypeRegistration {
    void registerFromDataComponentTypes(Item item, DataComponentType<?>... types);
}
