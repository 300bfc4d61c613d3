package net.dorrinor.ascension.impl.core.progression.modifier;

import com.mojang.logging.LogUtils;
import com.mojang.serialization.Codec;

import java.util.Locale;
import java.util.function.UnaryOperator;

import net.minecraft.resources.Identifier;
import net.minecraft.util.StringRepresentable;
import net.dorrinor.zenithlib.value_containers.typed.Modifier;
import net.dorrinor.zenithlib.value_containers.typed.ModifierHolder;

import org.slf4j.Logger;

/**
 * How a {@link Modifier} contribution composes with a modifier already present under the same id when
 * it is applied to a {@link ModifierSlot}.
 *
 * <p>The action is <em>direction aware</em>: {@code +1} means "apply", {@code -1} means "remove"
 * (undoing the matching application).</p>
 */
public enum ModifierConflictAction implements StringRepresentable {
    /** Add the modifier under its id with a per-entry salt appended, so several same-id contributions
     * coexist; each entry removes only its own salted id. */
    SALT("salt") {
        @Override
        public <T extends Number> void apply(ModifierSlot<T> target, Modifier<T> modifier, int dir, String salt) {
            // The salt must be the same on add and on remove, or the remove addresses a different
            // id and the added entry stays.
            Identifier saltedId = ModifierConflictAction.saltId(modifier.id(), salt);
            // Any entry under the salted id is dropped first. Re-applying with the same salt
            // therefore leaves one entry, and for dir <= 0 this drop is the whole undo.
            if (target.hasAny(saltedId)) target.remove(saltedId);
            if (dir > 0) target.add(ModifierConflictAction.withId(modifier, saltedId));
        }
    },
    /** Sum with the existing modifier of the same id; a zero net value removes the modifier entirely. */
    MERGE("merge") {
        @Override
        public <T extends Number> void apply(ModifierSlot<T> target, Modifier<T> modifier, int dir, String salt) {
            // A present id that get() cannot return as this type belongs to a modifier of a different type.
            Modifier<T> existing = target.get(modifier.id());
            if (existing == null && target.hasAny(modifier.id())) {
                LOGGER.error("Cannot merge modifier {}: an existing modifier with this id is of a different type", modifier.id());
                return;
            }
            // A missing modifier counts as zero. Example: existing 3.0, incoming 2.0, dir -1 gives
            // 1.0; existing 2.0 minus 2.0 gives 0, and nothing is re-added.
            T current = existing == null ? target.zero() : existing.value();
            T next = target.combine(current, modifier.value(), dir);
            // The old entry goes before the add, so the slot never holds two modifiers under one
            // id.
            if (existing != null) target.remove(modifier.id());
            // The merged entry keeps the incoming modifier's type, group and operation group, not
            // those of the existing one.
            if (!target.isZero(next)) target.add(ModifierConflictAction.withValue(modifier, next));
        }
    },
    /** Replace any existing modifier of the same id with this one; removal drops whatever modifier holds
     * that id. */
    REPLACE("replace") {
        @Override
        public <T extends Number> void apply(ModifierSlot<T> target, Modifier<T> modifier, int dir, String salt) {
            if (target.hasAny(modifier.id())) target.remove(modifier.id());
            if (dir > 0) target.add(modifier);
        }
    },
    /** Remove a matching same-id modifier instead of adding, and restore it on removal. */
    REMOVE("remove") {
        @Override
        public <T extends Number> void apply(ModifierSlot<T> target, Modifier<T> modifier, int dir, String salt) {
            if (dir > 0) {
                // Only remove a modifier equal to this one; a different modifier under the same id is left alone.
                if (modifier.equals(target.get(modifier.id()))) {
                    target.remove(modifier.id());
                }
            } else {
                // Restore the modifier unless one with this id is already present.
                if (!target.hasAny(modifier.id())) {
                    target.add(modifier);
                }
            }
        }
    };

    /**
     * The codec reads and writes the serialized names ("salt", "merge", "replace", "remove").
     */
    public static final Codec<ModifierConflictAction> CODEC = StringRepresentable.fromEnum(ModifierConflictAction::values);

    private static final Logger LOGGER = LogUtils.getLogger();
    private final String serializedName;

    ModifierConflictAction(String serializedName) {
        this.serializedName = serializedName;
    }

    /**
     * Compose {@code modifier} onto {@code target} in the given direction.
     *
     * @param target   the slot to compose into
     * @param modifier the contribution to apply or remove
     * @param dir      {@code +1} to apply, {@code -1} to remove (undo the matching {@code +1})
     * @param saltId   the entry's salt, stable across add and remove so both address the same id
     */
    public abstract <T extends Number> void apply(ModifierSlot<T> target, Modifier<T> modifier, int dir, String saltId);

    /** Apply all of a holder's flat and multiplier contributions in a direction, passing each through its transform first. */
    public <T extends Number> void applyAll(ModifierHolder<T> holder,
                                            ModifierSlot<T> flatSlot, ModifierSlot<Double> multSlot,
                                            UnaryOperator<Modifier<T>> flatTransform,
                                            UnaryOperator<Modifier<Double>> multTransform,
                                            int dir, String saltId) {
        // Flat contributions go before multipliers. Each one is composed after its transform, so
        // the conflict rule sees the transformed modifier. All of them share one salt.
        for (Modifier<T> m : holder.flat()) apply(flatSlot, flatTransform.apply(m), dir, saltId);
        for (Modifier<Double> m : holder.multiplier()) apply(multSlot, multTransform.apply(m), dir, saltId);
    }

    @Override
    public String getSerializedName() {
        return serializedName;
    }

    public static <T extends Number> Modifier<T> withValue(Modifier<T> m, T value) {
        return new Modifier<>(m.type(), m.id(), m.group(), m.operationGroup(), value);
    }

    private static <T extends Number> Modifier<T> withId(Modifier<T> m, Identifier id) {
        return new Modifier<>(m.type(), id, m.group(), m.operationGroup(), m.value());
    }

    /** {@code <path>_<salt>} in the base id's namespace, with characters not allowed in a path replaced by {@code _}. */
    private static Identifier saltId(Identifier base, String unique) {
        // Example: base path "speed" with salt "Skill:A 1" gives "speed_skill_a_1". The namespace
        // is kept.
        StringBuilder path = new StringBuilder(base.getPath()).append('_');
        // Lowercasing with Locale.ROOT keeps the result independent of the default locale.
        for (char ch : unique.toLowerCase(Locale.ROOT).toCharArray()) {
            boolean allowed = (ch >= 'a' && ch <= 'z') || (ch >= '0' && ch <= '9')
                    || ch == '_' || ch == '-' || ch == '.' || ch == '/';
            path.append(allowed ? ch : '_');
        }
        return Identifier.fromNamespaceAndPath(base.getNamespace(), path.toString());
    }
}
