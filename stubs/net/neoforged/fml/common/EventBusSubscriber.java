// Stand-in for FML's net.neoforged.fml.common.EventBusSubscriber (the loader can't be had here): marks a class whose static @SubscribeEvent methods the host registers.
package net.neoforged.fml.common;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import net.neoforged.api.distmarker.Dist;

/**
 * The host registers such a class on the mod bus for its listeners of mod-bus events
 * ({@code IModBusEvent}) and on the game bus for the others, on the sides named by {@link #value()}.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface EventBusSubscriber {
    Dist[] value() default {Dist.CLIENT, Dist.DEDICATED_SERVER};

    String modid() default "";
}
