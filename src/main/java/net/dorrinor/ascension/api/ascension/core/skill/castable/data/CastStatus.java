/*
 * Mutable state of one cast. A null reason means it is still running, and setting any reason ends
 * it; only COMPLETED counts as completed.
 */
package net.dorrinor.ascension.api.ascension.core.skill.castable.data;

import org.jspecify.annotations.Nullable;

/**
 * Whether a cast still runs, and once it ended, why. The cast runs until a reason is set.
 */
public final class CastStatus {

    public enum Reason {
        COMPLETED,
        CANCELLED,
        INVALIDATED,
        INTERRUPTED
    }

    private @Nullable Reason reason;

    public boolean isCasting() {
        return reason == null;
    }

    public @Nullable Reason getReason() {
        return reason;
    }

    /**
     * Overwrites any earlier reason, so a later call replaces how the cast ended.
     */
    public void setReason(Reason reason) {
        this.reason = reason;
    }

    public void cancel() {
        setReason(Reason.CANCELLED);
    }

    /**
     * CANCELLED, INVALIDATED and INTERRUPTED also end the cast, but all three read as not
     * completed here.
     */
    public boolean isCompleted() {
        return reason == Reason.COMPLETED;
    }
}
