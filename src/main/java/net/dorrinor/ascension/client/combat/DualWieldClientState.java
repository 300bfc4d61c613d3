/*
 * The static counters are counted down by tick, which DualWieldClientEvents calls once per client
 * tick. set(false) and reset both zero them, so an inactive or logged-out state never carries a
 * leftover cooldown or swing.
 */
package net.dorrinor.ascension.client.combat;

import net.minecraft.util.Mth;

/**
 * Client-side dual-wield state: whether it is active, the off-hand cooldown
 * and the off-hand swing animation.
 */
public final class DualWieldClientState {
    public static final int SWING_DURATION = 6;

    private static boolean active;
    private static int offhandCooldown;
    private static int offhandCooldownTotal;
    private static int offhandSwing;

    private DualWieldClientState() {
    }

    public static boolean active() {
        return active;
    }

    /**
     * Only a real change does anything. Turning on keeps the counters, and turning off clears
     * them.
     */
    public static void set(boolean value) {
        if (active == value) return;
        active = value;
        if (!value) {
            offhandCooldown = 0;
            offhandCooldownTotal = 0;
            offhandSwing = 0;
        }
    }

    public static int offhandCooldown() {
        return offhandCooldown;
    }

    public static int offhandCooldownTotal() {
        return offhandCooldownTotal;
    }

    /**
     * Negative input clamps to 0. The total keeps the starting value so the overlay can show the
     * fraction left.
     */
    public static void setCooldown(int ticks) {
        offhandCooldown = Math.max(0, ticks);
        offhandCooldownTotal = offhandCooldown;
    }

    /** Starts the off-hand swing animation. */
    public static void startOffhandSwing() {
        offhandSwing = SWING_DURATION;
    }

    /**
     * 0 → 1 across the swing; 0 whenever no swing is animating.
     */
    public static float offhandSwingProgress(float partialTick) {
        if (offhandSwing <= 0) {
            return 0.0F;
        }
        // With offhandSwing 6 and partialTick 0.5 this gives 1 - 5.5/6 ≈ 0.08. With offhandSwing 1
        // it gives 1 - 0.5/6 ≈ 0.92.
        return Mth.clamp(1.0F - (offhandSwing - partialTick) / SWING_DURATION, 0.0F, 1.0F);
    }

    public static void tick() {
        if (offhandCooldown > 0) offhandCooldown--;
        if (offhandSwing > 0) offhandSwing--;
    }

    public static void reset() {
        active = false;
        offhandCooldown = 0;
        offhandCooldownTotal = 0;
        offhandSwing = 0;
    }
}
