/*
 * Defines the server settings for mob cultivation inside a "mob_cultivation" section, registering
 * each key with its default value and, for numeric keys, its allowed range.
 */
package net.dorrinor.ascension;

import net.neoforged.neoforge.common.ModConfigSpec;

public final class MobCultivationServerConfig {
    
    public final ModConfigSpec.BooleanValue ENABLED;
    public final ModConfigSpec.DoubleValue EFFECTIVENESS;
    public final ModConfigSpec.DoubleValue BASE_PROGRESS_PER_SECOND;
    public final ModConfigSpec.IntValue UPDATE_INTERVAL;
    public final ModConfigSpec.BooleanValue CASTING_ENABLED;
    public final ModConfigSpec.DoubleValue CASTING_FREQUENCY_MULTIPLIER;
    
    public MobCultivationServerConfig(ModConfigSpec.Builder builder) {
        // push opens the section and the closing pop ends it, so every key defined between them is
        // nested inside; new keys must be added before the pop.
        builder.push("mob_cultivation");
        
        ENABLED = builder
            .define("enabled", true);
        
        EFFECTIVENESS = builder
            .defineInRange("effectiveness", 1.0, 0.0, 1000.0);
        
        BASE_PROGRESS_PER_SECOND = builder
            .defineInRange("base_progress_per_second", 12.0, 0.0, 1000000.0);
        
        UPDATE_INTERVAL = builder
            .defineInRange("update_interval_ticks", 100, 20, 1200);
        
        CASTING_ENABLED = builder
            .define("mob_skill_casting_enabled", true);
        
        CASTING_FREQUENCY_MULTIPLIER = builder
            .defineInRange("mob_skill_casting_frequency", 1.0, 0.0, 10.0);
        
        builder.pop();
    }
}
