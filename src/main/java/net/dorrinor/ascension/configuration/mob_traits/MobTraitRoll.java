/*
 * Result of rolling a trait: the chosen paths, each with a major and minor realm, and the chosen
 * skill ids.
 */
package net.dorrinor.ascension.configuration.mob_traits;

import java.util.List;

import net.minecraft.resources.Identifier;

public record MobTraitRoll(List<PathRoll> paths, List<Identifier> skills) {
    public static final MobTraitRoll EMPTY = new MobTraitRoll(List.of(), List.of());

    public record PathRoll(Identifier path, int majorRealm, int minorRealm) {
    }

    /**
     * Copying makes the record unaffected by later changes to the caller's lists; List.copyOf also
     * rejects null elements.
     */
    public MobTraitRoll {
        paths = List.copyOf(paths);
        skills = List.copyOf(skills);
    }

    public boolean isEmpty() {
        return paths.isEmpty() && skills.isEmpty();
    }
}
