/*
 * Declares the skill wheel key mapping and its category, and registers both in the key mapping
 * event.
 */
package net.dorrinor.ascension.client.keybind;

import net.minecraft.client.KeyMapping;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.dorrinor.ascension.AscensionCraft;

import org.lwjgl.glfw.GLFW;

/**
 * The mod's key mappings, all under one category.
 */
@EventBusSubscriber(modid = "ascension", value = Dist.CLIENT)
public final class ModKeybinds {
    public static final KeyMapping.Category CATEGORY = new KeyMapping.Category(AscensionCraft.prefix("ascension"));

    /**
     * Held to open the skill wheel; held with sneak it opens the qi coating element wheel.
     */
    public static final KeyMapping OPEN_SKILL_WHEEL =
            new KeyMapping("key.ascension.open_skill_wheel", GLFW.GLFW_KEY_R, CATEGORY);

    private ModKeybinds() {
    }

    @SubscribeEvent
    public static void register(RegisterKeyMappingsEvent event) {
        // The category is registered before the mapping that uses it.
        event.registerCategory(CATEGORY);
        // R is only the default; players can rebind it in the controls screen.
        event.register(OPEN_SKILL_WHEEL);
    }
}
