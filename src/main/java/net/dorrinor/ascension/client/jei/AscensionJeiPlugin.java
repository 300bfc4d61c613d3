/*
 * Registers a JEI plugin that makes JEI tell apart variants of three mod items by the value of
 * their registry id holder component. Each distinct value then shows as its own entry instead of
 * being merged into one item.
 */
package net.dorrinor.ascension.client.jei;

import mezz.jei.api.IModPlugin;
import mezz.jei.api.JeiPlugin;
import mezz.jei.api.registration.ISubtypeRegistration;

import net.minecraft.resources.Identifier;
import net.dorrinor.ascension.common.item.ModItems;
import net.dorrinor.ascension.common.item.components.AscensionComponents;

@JeiPlugin
public class AscensionJeiPlugin implements IModPlugin {
    /**
     * JEI uses this id to identify the plugin.
     */
    private static final Identifier UID = Identifier.fromNamespaceAndPath("ascension", "jei_plugin");

    @Override
    public Identifier getPluginUid() {
        return UID;
    }

    @Override
    public void registerItemSubtypes(ISubtypeRegistration registration) {
        // The same component type is used for the technique manual, bloodline essence and physique
        // essence alike.
        registration.registerFromDataComponentTypes(ModItems.TECHNIQUE_MANUAL.get(),
                AscensionComponents.REGISTRY_ID_HOLDER.get());
        registration.registerFromDataComponentTypes(ModItems.BLOODLINE_ESSENCE.get(),
                AscensionComponents.REGISTRY_ID_HOLDER.get());
        registration.registerFromDataComponentTypes(ModItems.PHYSIQUE_ESSENCE.get(),
                AscensionComponents.REGISTRY_ID_HOLDER.get());
    }
}
