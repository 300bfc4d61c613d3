// Stand-in for NeoForge's net.neoforged.neoforge.common.ModConfigSpec (NeoForge can't be had here): only the members the mod calls; holds defaults and set values.
package net.neoforged.neoforge.common;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.function.DoubleSupplier;
import java.util.function.IntSupplier;
import java.util.function.LongSupplier;
import java.util.function.Predicate;
import java.util.function.Supplier;
import net.neoforged.fml.config.IConfigSpec;
import org.jspecify.annotations.Nullable;

/** A config's layout: each value has a dotted path, a default, an optional range and comment. */
public final class ModConfigSpec implements IConfigSpec {
    private final Map<String, ConfigValue<?>> values;

    private ModConfigSpec(Map<String, ConfigValue<?>> values) {
        this.values = Collections.unmodifiableMap(values);
    }

    /** Every value by dotted path ({@code mob_cultivation.enabled}). */
    public Map<String, ConfigValue<?>> getValues() { return values; }

    /** Puts every value back to its default. */
    public void resetToDefaults() { values.values().forEach(ConfigValue::reset); }

    public static final class Builder {
        private final List<String> currentPath = new ArrayList<>();
        private final Map<String, ConfigValue<?>> values = new LinkedHashMap<>();
        private @Nullable String comment;

        public Builder comment(String... comment) {
            this.comment = String.join("\n", comment);
            return this;
        }

        /**
         * The key is ignored here, while NeoForge records it as the translation key for the config
         * screen.
         */
        public Builder translation(String key) { return this; }

        /**
         * Ignored in this stub, as is gameRestart below, while NeoForge marks the next value as
         * needing a world or game restart to take effect.
         */
        public Builder worldRestart() { return this; }

        public Builder gameRestart() { return this; }

        public Builder push(String path) {
            currentPath.addAll(List.of(path.split("\\.")));
            // A comment given before push is dropped here, while NeoForge keeps it as the
            // section's comment.
            comment = null;
            return this;
        }

        public Builder push(List<String> path) {
            currentPath.addAll(path);
            comment = null;
            return this;
        }

        public Builder pop() { return pop(1); }

        public Builder pop(int count) {
            if (count > currentPath.size()) throw new IllegalArgumentException("Attempted to pop " + count + " elements when we only had: " + currentPath);
            for (int i = 0; i < count; i++) currentPath.remove(currentPath.size() - 1);
            return this;
        }

        private <V extends ConfigValue<?>> V add(String name, V value) {
            List<String> path = new ArrayList<>(currentPath);
            path.addAll(List.of(name.split("\\.")));
            String key = String.join(".", path);
            if (values.containsKey(key)) throw new IllegalArgumentException("Duplicate config value " + key);
            value.path = List.copyOf(path);
            value.comment = comment;
            comment = null;
            values.put(key, value);
            return value;
        }

        public <T> ConfigValue<T> define(String path, T defaultValue) {
            return add(path, new ConfigValue<>(defaultValue, v -> v != null && defaultValue.getClass().isInstance(v)));
        }

        public <T> ConfigValue<T> define(String path, T defaultValue, Predicate<Object> validator) {
            return add(path, new ConfigValue<>(defaultValue, validator));
        }

        public BooleanValue define(String path, boolean defaultValue) {
            return add(path, new BooleanValue(defaultValue));
        }

        public IntValue defineInRange(String path, int defaultValue, int min, int max) {
            return add(path, new IntValue(defaultValue, min, max));
        }

        public LongValue defineInRange(String path, long defaultValue, long min, long max) {
            return add(path, new LongValue(defaultValue, min, max));
        }

        public DoubleValue defineInRange(String path, double defaultValue, double min, double max) {
            return add(path, new DoubleValue(defaultValue, min, max));
        }

        public <V extends Enum<V>> EnumValue<V> defineEnum(String path, V defaultValue) {
            return add(path, new EnumValue<>(defaultValue));
        }

        public ModConfigSpec build() {
            if (!currentPath.isEmpty()) throw new IllegalStateException("Missing pop() for " + currentPath);
            return new ModConfigSpec(values);
        }
    }

    public static class ConfigValue<T> implements Supplier<T> {
        private final T defaultValue;
        private final Predicate<Object> validator;
        private T value;
        List<String> path = List.of();
        @Nullable String comment;

        ConfigValue(T defaultValue, Predicate<Object> validator) {
            this.defaultValue = defaultValue;
            this.validator = validator;
            this.value = defaultValue;
        }

        /**
         * Gives the held value, which is the default until set, even when no config file is
         * loaded, while NeoForge throws if a value is read before its config is loaded.
         */
        @Override
        public T get() { return value; }

        public T getDefault() { return defaultValue; }

        /** Sets the value; one the spec would reject (wrong type, out of range) is refused. */
        public void set(T value) {
            if (!validator.test(value)) throw new IllegalArgumentException("Invalid value " + value + " for config " + String.join(".", path));
            this.value = value;
        }

        /**
         * Writes nothing in this stub, while NeoForge saves the value to the config file.
         */
        public void save() {}

        /**
         * Does nothing here because values are held directly, while NeoForge drops its cached
         * value so that the next get reads the config again.
         */
        public void clearCache() {}

        void reset() { value = defaultValue; }

        public List<String> getPath() { return path; }

        public @Nullable String getComment() { return comment; }

        @Override
        public String toString() { return String.join(".", path) + "=" + value; }
    }

    public static class BooleanValue extends ConfigValue<Boolean> implements BooleanSupplier {
        BooleanValue(boolean defaultValue) { super(defaultValue, v -> v instanceof Boolean); }

        @Override public boolean getAsBoolean() { return get(); }

        public boolean isTrue() { return get(); }

        public boolean isFalse() { return !get(); }
    }

    public static class IntValue extends ConfigValue<Integer> implements IntSupplier {
        private final int min;
        private final int max;

        IntValue(int defaultValue, int min, int max) {
            super(defaultValue, v -> v instanceof Integer i && i >= min && i <= max);
            this.min = min;
            this.max = max;
        }

        @Override public int getAsInt() { return get(); }

        public int getMin() { return min; }

        public int getMax() { return max; }
    }

    public static class LongValue extends ConfigValue<Long> implements LongSupplier {
        LongValue(long defaultValue, long min, long max) {
            super(defaultValue, v -> v instanceof Long l && l >= min && l <= max);
        }

        @Override public long getAsLong() { return get(); }
    }

    public static class DoubleValue extends ConfigValue<Double> implements DoubleSupplier {
        private final double min;
        private final double max;

        DoubleValue(double defaultValue, double min, double max) {
            super(defaultValue, v -> v instanceof Double d && d >= min && d <= max);
            this.min = min;
            this.max = max;
        }

        @Override public double getAsDouble() { return get(); }

        public double getMin() { return min; }

        public double getMax() { return max; }
    }

    public static class EnumValue<T extends Enum<T>> extends ConfigValue<T> {
        EnumValue(T defaultValue) { super(defaultValue, v -> defaultValue.getDeclaringClass().isInstance(v)); }
    }
}
