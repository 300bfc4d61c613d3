/*
 * An immutable answer to a cast attempt: every success shares one instance, and each failure gets
 * a fresh instance with an optional message.
 */
package net.dorrinor.ascension.api.ascension.core.skill.castable.data;

import net.minecraft.network.chat.Component;

import org.jspecify.annotations.Nullable;

/**
 * The answer of a skill's tryCast: success, or failure with an optional message shown to the
 * caster.
 */
public final class CastResult {

    /**
     * Shared because a success never carries a message, so success() allocates nothing.
     */
    private static final CastResult SUCCESS = new CastResult(true, null);

    private final boolean success;
    /**
     * Always null for a success; a failure may also have none.
     */
    public final @Nullable Component message;

    private CastResult(boolean success, @Nullable Component message) {
        this.success = success;
        this.message = message;
    }

    public static CastResult success() {
        return SUCCESS;
    }

    public static CastResult fail(@Nullable Component message) {
        return new CastResult(false, message);
    }

    public boolean isSuccess() {
        return success;
    }
}
