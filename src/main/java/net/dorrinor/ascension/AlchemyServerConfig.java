/*
 * Declares the alchemy section of the server config. Each field is a range-checked value added to
 * the builder the caller passes in, between a push and a pop, so every key sits under "alchemy".
 * Config runs this constructor on its shared builder before it builds the spec, and the values can
 * only be read once that spec is loaded.
 */
package net.dorrinor.ascension;

import net.neoforged.neoforge.common.ModConfigSpec;

/** Server settings of alchemy: pill shelf life, the jade bottle, impurities and cultivation pills. */
public final class AlchemyServerConfig {

    /**
     * Default 1.0, allowed 0 to 100; a value outside the range in the file is replaced by the
     * default.
     */
    public final ModConfigSpec.DoubleValue DECAY_SPEED;
    /**
     * Default 0.1, held between 0 and 1.
     */
    public final ModConfigSpec.DoubleValue JADE_BOTTLE_RATE;
    public final ModConfigSpec.DoubleValue BASE_LIFESPAN_DAYS;
    public final ModConfigSpec.DoubleValue IMPURITY_GAIN_MULTIPLIER;
    public final ModConfigSpec.DoubleValue IMPURITY_DECAY_PER_DAY;
    public final ModConfigSpec.DoubleValue CULTIVATION_PILL_MINIMUM_EFFECTIVENESS;
    public final ModConfigSpec.DoubleValue CULTIVATION_PILL_REALM_MULTIPLIER;
    public final ModConfigSpec.IntValue ORDINARY_PILL_MAX_REALM;
    public final ModConfigSpec.IntValue PROFOUND_PILL_MAX_REALM;
    public final ModConfigSpec.IntValue HEAVEN_PILL_MAX_REALM;
    public final ModConfigSpec.IntValue SAINT_PILL_MAX_REALM;
    public final ModConfigSpec.IntValue GOD_PILL_MAX_REALM;
    public final ModConfigSpec.IntValue HEAVENS_PATH_PILL_MAX_REALM;

    public AlchemyServerConfig(ModConfigSpec.Builder builder) {
        // Every key below is nested under the "alchemy" section.
        builder.push("alchemy");

        DECAY_SPEED = builder
            .defineInRange("pill_decay_speed", 1.0, 0.0, 100.0);

        JADE_BOTTLE_RATE = builder
            .defineInRange("jade_bottle_decay_rate", 0.1, 0.0, 1.0);

        // The lower bound of 0.01 rather than 0 keeps the lifespan strictly positive.
        BASE_LIFESPAN_DAYS = builder
            .defineInRange("pill_base_lifespan_days", 7.0, 0.01, 10000.0);

        IMPURITY_GAIN_MULTIPLIER = builder
            .defineInRange("impurity_gain_multiplier", 1.0, 0.0, 100.0);

        IMPURITY_DECAY_PER_DAY = builder
            .defineInRange("impurity_decay_per_day", 10.0, 0.0, 100.0);

        // Default 0.1; both this and the realm multiplier below are held to the range 0 to 1.
        CULTIVATION_PILL_MINIMUM_EFFECTIVENESS = builder
            .defineInRange("cultivation_pill_minimum_effectiveness", 0.1, 0.0, 1.0);

        CULTIVATION_PILL_REALM_MULTIPLIER = builder
            .defineInRange("cultivation_pill_realm_multiplier", 0.5, 0.0, 1.0);

        // The six max-realm values default to 1 through 6 in order, but each has its own 0 to 100
        // range, so nothing keeps them ascending.
        ORDINARY_PILL_MAX_REALM = builder
            .defineInRange("ordinary_pill_max_realm", 1, 0, 100);

        PROFOUND_PILL_MAX_REALM = builder
            .defineInRange("profound_pill_max_realm", 2, 0, 100);

        HEAVEN_PILL_MAX_REALM = builder
            .defineInRange("heaven_pill_max_realm", 3, 0, 100);

        SAINT_PILL_MAX_REALM = builder
            .defineInRange("saint_pill_max_realm", 4, 0, 100);

        GOD_PILL_MAX_REALM = builder
            .defineInRange("god_pill_max_realm", 5, 0, 100);

        HEAVENS_PATH_PILL_MAX_REALM = builder
            .defineInRange("heavens_path_pill_max_realm", 6, 0, 100);

        // Must match the push above; without it, keys defined later on the same builder would nest
        // inside "alchemy".
        builder.pop();
    }
}
