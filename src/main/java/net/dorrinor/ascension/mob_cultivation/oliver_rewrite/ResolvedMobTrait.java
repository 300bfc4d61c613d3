/*
 * Pairs a mob trait reference with its rolled paths and skills. It grants or revokes that roll on
 * an OriginSource under an owner identifier, and saves or loads it through ValueOutput and
 * ValueInput. The static roll methods do the work, and the instance methods pass this record's
 * roll to them, so a bare MobTraitRoll can be handled without a trait. Writing stores paths and
 * skills as child lists, and reading rebuilds them while dropping bad or duplicate entries.
 */
package net.dorrinor.ascension.mob_cultivation.oliver_rewrite;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.resources.Identifier;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.dorrinor.ascension.api.ascension.core.path.PathInstance;
import net.dorrinor.ascension.api.ascension.core.path.realm.Realm;
import net.dorrinor.ascension.api.ascension.core.source.AscensionOriginSourceHelper;
import net.dorrinor.ascension.api.rpg_engine.source.OriginSource;
import net.dorrinor.ascension.configuration.mob_traits.MobTraitReference;
import net.dorrinor.ascension.configuration.mob_traits.MobTraitRoll;

public record ResolvedMobTrait(MobTraitReference trait, MobTraitRoll roll) {
    public void applyToSource(OriginSource source, Identifier owner) {
        applyRollToSource(source, owner, roll);
    }

    /**
     * A null source is a no-op. A path's rolled realm is applied only when this call newly added
     * the path. If the path was already present, or addPath reports it was not added, its realm is
     * left as is. The realm is only ever raised: a current realm below Realm.of(major, minor)
     * triggers handleRealmChange, while an equal or higher realm is kept.
     */
    public static void applyRollToSource(OriginSource source, Identifier owner, MobTraitRoll roll) {
        if (source == null) {
            return;
        }
        for (MobTraitRoll.PathRoll p : roll.paths()) {
            // This is checked before addPath, because after a successful add hasPath could no
            // longer tell a new path from one that was already there.
            boolean existed = AscensionOriginSourceHelper.hasPath(source, p.path());
            boolean added = AscensionOriginSourceHelper.addPath(source, p.path(), owner);
            if (!added || existed) {
                continue;
            }
            PathInstance<?> instance = AscensionOriginSourceHelper.getPathInstance(source, p.path());
            Realm trait = Realm.of(p.majorRealm(), p.minorRealm());
            if (instance != null && instance.getCurrentRealm().compareTo(trait) < 0) {
                instance.handleRealmChange(trait, source);
            }
        }
        for (Identifier s : roll.skills()) {
            AscensionOriginSourceHelper.addSkill(source, s, owner);
        }
    }

    public void removeFromSource(OriginSource source, Identifier owner) {
        removeRollFromSource(source, owner, roll);
    }

    /**
     * Undoes a roll for the given owner, removing skills first and then paths, in the opposite
     * order from applyRollToSource. A null source is a no-op.
     */
    public static void removeRollFromSource(OriginSource source, Identifier owner, MobTraitRoll roll) {
        if (source == null) {
            return;
        }
        for (Identifier s : roll.skills()) {
            AscensionOriginSourceHelper.removeSkill(source, s, owner);
        }
        for (MobTraitRoll.PathRoll p : roll.paths()) {
            AscensionOriginSourceHelper.removePath(source, p.path(), owner);
        }
    }

    public void write(ValueOutput out) {
        // Only the trait id is stored, under "trait". The roll follows in the same output as the
        // "paths" and "skills" child lists.
        out.putString("trait", this.trait.id().toString());
        writeRoll(out, this.roll);
    }

    public static void writeRoll(ValueOutput out, MobTraitRoll roll) {
        ValueOutput.ValueOutputList paths = out.childrenList("paths");
        for (MobTraitRoll.PathRoll p : roll.paths()) {
            ValueOutput t = paths.addChild();
            t.putString("id", p.path().toString());
            t.putInt("major", p.majorRealm());
            t.putInt("minor", p.minorRealm());
        }
        ValueOutput.ValueOutputList skills = out.childrenList("skills");
        for (Identifier s : roll.skills()) {
            ValueOutput child = skills.addChild();
            child.putString("id", s.toString());
        }
    }

    public static ResolvedMobTrait read(ValueInput in) {
        // A missing "trait" key falls back to "none" and is parsed like any other id, so a record
        // is still built.
        Identifier id = Identifier.parse(in.getStringOr("trait", "none"));
        MobTraitReference trait = new MobTraitReference(id);
        MobTraitRoll roll = readRoll(in);
        return new ResolvedMobTrait(trait, roll);
    }

    /**
     * A path entry is kept only if both realm numbers are non-negative and its id path is not
     * "none". A later entry with a path id already seen is dropped, so for entries a:x (major 2)
     * then a:x (major 3), only the major 2 roll survives. Skills are deduplicated the same way. An
     * exception while reading one entry skips just that entry.
     */
    public static MobTraitRoll readRoll(ValueInput in) {
        List<MobTraitRoll.PathRoll> paths = new ArrayList<>();
        for (ValueInput t : in.childrenListOrEmpty("paths")) {
            try {
                Identifier path = Identifier.parse(t.getStringOr("id", "none"));
                int major = t.getIntOr("major", 0);
                int minor = t.getIntOr("minor", 0);
                if (major >= 0 && minor >= 0 && !path.getPath().equals("none")) {
                    MobTraitRoll.PathRoll r = new MobTraitRoll.PathRoll(path, major, minor);
                    if (paths.stream().noneMatch(x -> x.path().equals(path))) {
                        paths.add(r);
                    }
                }
            } catch (Exception ignored) {
            }
        }
        List<Identifier> skills = new ArrayList<>();
        for (ValueInput t : in.childrenListOrEmpty("skills")) {
            try {
                Identifier id = Identifier.parse(t.getStringOr("id", "none"));
                if (!id.getPath().equals("none") && !skills.contains(id)) {
                    skills.add(id);
                }
            } catch (Exception ignored) {
            }
        }
        return new MobTraitRoll(paths, skills);
    }
}
