// Stand-in for JEI's start-up on the client (the library can't be had here): finds the @JeiPlugin classes, makes each
// plugin and calls the registration methods of the API stand-in on it, keeping what was registered. Nothing is shown.
package mezz.jei.library;

import java.util.ArrayList;
import java.util.List;
import mezz.jei.api.IModPlugin;
import mezz.jei.api.JeiPlugin;
import mezz.jei.api.registration.ISubtypeRegistration;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.Item;

public final class HostJei {
    private HostJei() {
    }

    /** Loads every plugin among {@code classes}; one line per plugin tells its id and the items it gave subtypes. */
    public static String load(List<Class<?>> classes) {
        StringBuilder out = new StringBuilder();
        for (Class<?> type : classes) {
            if (!type.isAnnotationPresent(JeiPlugin.class)) continue;
            IModPlugin plugin;
            try {
                plugin = (IModPlugin) type.getConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Could not make JEI plugin " + type, e);
            }
            List<String> subtypes = new ArrayList<>();
            // Only each item's registry id is kept here and the component types are ignored,
            // whereas JEI uses those types to tell the item's subtypes apart.
            ISubtypeRegistration registration = (Item item, net.minecraft.core.component.DataComponentType<?>... types) ->
                    subtypes.add(String.valueOf(BuiltInRegistries.ITEM.getKey(item)));
            plugin.registerItemSubtypes(registration);
            if (!out.isEmpty()) out.append('\n');
            out.append("JEI plugin ").append(plugin.getPluginUid()).append(" registered: ").append(subtypes.size())
                    .append(" item subtypes ").append(subtypes);
        }
        return out.toString();
    }
}
