/*
 * Realm values are positions on a path, ordered first by major realm and then by minor realm.
 * getNext and getRange walk forward from one realm to the next, asking the Path for the highest
 * minor stage of each major realm. CODEC reads and writes a realm as data, and asSalt turns a
 * realm into a short text key. A realm holds no state of its own, and no call order is needed.
 */
package net.dorrinor.ascension.api.ascension.core.path.realm;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.List;

import net.dorrinor.ascension.api.ascension.core.path.Path;

/**
 * A position on a path: the major realm and the minor stage inside it. Ordered by major realm, then
 * minor realm. Major -1 stands for the mortal state.
 */
public record Realm(int majorRealm, int minorRealm) implements Comparable<Realm> {

    /**
     * {"major_realm": 1, "minor_realm": 2}; a missing minor realm is 0.
     */
    public static final Codec<Realm> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            Codec.INT.fieldOf("major_realm").forGetter(Realm::majorRealm),
            Codec.INT.optionalFieldOf("minor_realm", 0).forGetter(Realm::minorRealm)
    ).apply(instance, Realm::new));

    public static Realm of(int majorRealm, int minorRealm) {
        return new Realm(majorRealm, minorRealm);
    }

    /**
     * "major_minor", e.g. "2_1".
     */
    public String asSalt() {
        // Both parts are written in decimal, so Realm(-1, 0) gives "-1_0" and Realm(12, 3) gives
        // "12_3".
        return majorRealm + "_" + minorRealm;
    }

    @Override
    public int compareTo(Realm other) {
        // Compares the major realm first, and the minor realm only when the majors are equal, so
        // (1, 9) sorts before (2, 0).
        int major = Integer.compare(majorRealm, other.majorRealm);
        return major != 0 ? major : Integer.compare(minorRealm, other.minorRealm);
    }

    /**
     * The next minor stage, or the first stage of the next major realm after the last minor one.
     */
    public static Realm getNext(Realm realm, Path<?> path) {
        // Uses >= rather than ==, so a minor stage already past the path's maximum also moves on
        // to the next major. For example, with a maximum minor of 3 for major 1, (1, 3) becomes
        // (2, 0) and (1, 1) becomes (1, 2).
        return realm.minorRealm() >= path.getMaxMinorRealm(realm.majorRealm())
                ? of(realm.majorRealm() + 1, 0)
                : of(realm.majorRealm(), realm.minorRealm() + 1);
    }

    /**
     * Every realm from the lower to the higher of the two, both included, in ascending order, as a
     * mutable list. Minor stages run to the major's maximum before moving on, except inside the
     * higher realm's own major, where they run past it (a limit-broken realm).
     */
    public static List<Realm> getRange(Realm a, Realm b, Path<?> path) {
        // The arguments may come in either order; equal realms give a one-element list.
        Realm start = a.compareTo(b) <= 0 ? a : b;
        Realm end = a.compareTo(b) <= 0 ? b : a;
        List<Realm> range = new ArrayList<>();
        Realm current = start;
        range.add(current);
        while (current.compareTo(end) < 0) {
            // The walk moves to the next major only while it is below the end's major, so inside
            // the end's major the minor keeps climbing past the maximum. With a maximum minor of 3
            // for major 1, the range (1,2)..(2,1) gives (1,2),(1,3),(2,0),(2,1), and the range
            // (1,2)..(1,5) gives (1,2),(1,3),(1,4),(1,5).
            boolean nextMajor = current.majorRealm() != end.majorRealm()
                    && current.minorRealm() >= path.getMaxMinorRealm(current.majorRealm());
            current = nextMajor ? of(current.majorRealm() + 1, 0) : of(current.majorRealm(), current.minorRealm() + 1);
            range.add(current);
        }
        return range;
    }
}
