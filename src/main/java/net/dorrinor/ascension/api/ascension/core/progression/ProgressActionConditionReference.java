/*
 * Wraps the condition of a listener so that ProgressActionHolder can resolve it. The wrapper
 * either holds a decoded condition or holds ALWAYS, the default used when data gives no condition.
 * CODEC simply wraps and unwraps ProgressActionCondition.CODEC.
 */
package net.dorrinor.ascension.api.ascension.core.progression;

import com.mojang.serialization.Codec;

import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.Identifier;
import net.dorrinor.ascension.api.ascension.datapack.CodecType;
import net.dorrinor.ascension.api.rpg_engine.source.OriginSource;

import org.jspecify.annotations.Nullable;

/**
 * The condition of a listener, written in place. A listener written with no condition gets
 * {@link #ALWAYS}, whose condition always passes.
 */
public record ProgressActionConditionReference(ProgressActionCondition condition) {

    /**
     * Passes every test. Its getType throws, so it must never reach the dispatch codec.
     * ProgressActionHolder's listener codec uses ALWAYS as the default of its optional "condition"
     * field.
     */
    private static final ProgressActionCondition ALWAYS_CONDITION = new ProgressActionCondition() {
        @Override
        public boolean test(OriginSource source, Identifier contextIdentifier, Object contextData, ProgressDirection direction, String salt) {
            return true;
        }

        @Override
        public CodecType<ProgressActionCondition> getType() {
            throw new UnsupportedOperationException("The always condition is written as no condition");
        }
    };

    public static final ProgressActionConditionReference ALWAYS = new ProgressActionConditionReference(ALWAYS_CONDITION);

    public static final Codec<ProgressActionConditionReference> CODEC = ProgressActionCondition.CODEC
            .xmap(ProgressActionConditionReference::new, ProgressActionConditionReference::condition);

    /**
     * Returns the stored condition without looking anything up in access.
     */
    public @Nullable ProgressActionCondition resolve(RegistryAccess access) {
        return condition;
    }
}
