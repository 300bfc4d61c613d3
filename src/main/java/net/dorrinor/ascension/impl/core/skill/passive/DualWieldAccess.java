package net.dorrinor.ascension.impl.core.skill.passive;

import java.lang.reflect.Field;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.dorrinor.ascension.AscensionCraft;

/**
 * Reflective access to the vanilla attack cooldown and hurt-resistance fields used by {@link DualWielding}.
 * The attack ticker is swapped for the off-hand swing, and the target's i-frames can be cleared so that
 * alternating hands both land.
 */
final class DualWieldAccess {
    private DualWieldAccess() {}

    /** {@code LivingEntity#attackStrengthTicker}, int. */
    private static final Field ATTACK_TICKER = find(LivingEntity.class, "attackStrengthTicker");
    /** {@code Entity#invulnerableTime}, int, cleared when a peer swing registers on the same target. */
    private static final Field INVULNERABLE_TIME = find(Entity.class, "invulnerableTime");
    /** {@code LivingEntity#lastHurt}, cleared together with {@link #INVULNERABLE_TIME}. */
    private static final Field LAST_HURT = find(LivingEntity.class, "lastHurt");

    static {
        // A missing ticker disables the whole mechanic, because available() then returns false, so
        // it is logged as an error. Missing i-frame fields only stop alternating hits from
        // landing, so they get a warning.
        if (ATTACK_TICKER == null) {
            AscensionCraft.LOGGER.error("Dual wielding is DISABLED: cannot access LivingEntity.attackStrengthTicker");
        }
        if (INVULNERABLE_TIME == null || LAST_HURT == null) {
            AscensionCraft.LOGGER.warn("Dual wielding: i-frame fields unavailable, alternating hands will be eaten by vanilla hurt resistance");
        }
    }

    /**
     * Returns the accessible field, or null when it cannot be found or made accessible.
     */
    private static Field find(Class<?> owner, String name) {
        try {
            // getDeclaredField searches only the given class and not its superclasses, so each
            // field is looked up on the class that declares it.
            Field field = owner.getDeclaredField(name);
            field.setAccessible(true);
            return field;
        } catch (ReflectiveOperationException | RuntimeException e) {
            // Any lookup or setAccessible failure leaves the field null, so class initialisation
            // never fails because of it.
            return null;
        }
    }

    /** Ticker access, hence the whole mechanic is only live when this resolved. */
    static boolean available() {
        return ATTACK_TICKER != null;
    }

    /**
     * Only call this after available() is true. With an unresolved field, getInt is invoked on
     * null.
     */
    static int get(Player player) {
        try {
            return ATTACK_TICKER.getInt(player);
        } catch (IllegalAccessException e) {
            // Access was granted in find, so this failure is rethrown unchecked rather than
            // handled.
            throw new IllegalStateException(e);
        }
    }

    static void set(Player player, int ticks) {
        try {
            ATTACK_TICKER.setInt(player, ticks);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Drops the target's residual i-frames and last hurt amount so the alternating hand's follow-up hit lands.
     */
    static void clearIFrames(Entity target) {
        writeInvulnerableTime(target, 0);
        writeLastHurt(target, 0f);
    }

    /** Clears the target's i-frames until the returned handle is closed. */
    static IFrames bypassIFrames(Entity target) {
        return new IFrames(target);
    }

    /**
     * Clears an entity's invulnerability frames for the handle's lifetime. On close each value is set to the
     * larger of the saved one and the current one, via {@link Math#max}.
     */
    static final class IFrames implements AutoCloseable {
        private final Entity target;
        private final int invulnerableTime;
        private final float lastHurt;

        /**
         * The old values must be read before they are zeroed, or close() would restore zeros.
         */
        private IFrames(Entity target) {
            this.target = target;
            this.invulnerableTime = DualWieldAccess.readInvulnerableTime(target);
            this.lastHurt = DualWieldAccess.readLastHurt(target);
            DualWieldAccess.writeInvulnerableTime(target, 0);
            DualWieldAccess.writeLastHurt(target, 0f);
        }

        @Override
        public void close() {
            // An attack inside the handle may set fresh i-frames, and max keeps whichever is
            // longer. For example, saved 8 and attack set 20 gives 20. Saved 8 and no hit
            // registered (still 0) gives 8. The bypass never shortens the target's protection.
            DualWieldAccess.writeInvulnerableTime(target, Math.max(this.invulnerableTime, DualWieldAccess.readInvulnerableTime(target)));
            DualWieldAccess.writeLastHurt(target, Math.max(this.lastHurt, DualWieldAccess.readLastHurt(target)));
        }
    }

    /**
     * Both an unresolved field and a failed read count as 0, so callers never see an exception
     * from i-frame access.
     */
    private static int readInvulnerableTime(Entity target) {
        if (INVULNERABLE_TIME == null) return 0;
        try {
            return INVULNERABLE_TIME.getInt(target);
        } catch (IllegalAccessException e) {
            return 0;
        }
    }

    private static void writeInvulnerableTime(Entity target, int value) {
        if (INVULNERABLE_TIME == null) return;
        try {
            INVULNERABLE_TIME.setInt(target, value);
        } catch (IllegalAccessException ignored) {}
    }

    /**
     * lastHurt is declared on LivingEntity. Other entities read as 0 and are never written,
     * because reflective access on a non-instance would throw IllegalArgumentException.
     */
    private static float readLastHurt(Entity target) {
        if (LAST_HURT == null || !(target instanceof LivingEntity)) return 0f;
        try {
            return LAST_HURT.getFloat(target);
        } catch (IllegalAccessException e) {
            return 0f;
        }
    }

    private static void writeLastHurt(Entity target, float value) {
        if (LAST_HURT == null || !(target instanceof LivingEntity)) return;
        try {
            LAST_HURT.setFloat(target, value);
        } catch (IllegalAccessException ignored) {}
    }
}
