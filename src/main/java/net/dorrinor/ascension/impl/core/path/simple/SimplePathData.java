/*
 * Holds one player's progress on a path: the major realms reached, with the current one last, the
 * completed tribulations keyed by realm, a progress amount and the id of any active tribulation.
 * The current realm comes from the realm list. Its size minus one gives the major index, and its
 * last entry gives the minor index and the limit-broken flag. An empty list stands for no realm
 * yet: major -1, minor 0, and the limit is not broken.
 */
package net.dorrinor.ascension.impl.core.path.simple;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.dorrinor.ascension.api.ascension.core.path.PathData;
import net.dorrinor.ascension.api.ascension.core.path.realm.Realm;
import net.dorrinor.ascension.impl.core.path.CompletedTribulation;
import net.dorrinor.ascension.impl.core.path.realms.MajorRealm;

import org.jspecify.annotations.Nullable;

/**
 * A simple implementation for {@link PathData}. Represent the player's
 * progress on current path.
 */
public final class SimplePathData implements PathData {
    /**
     * Entry i is major realm i, so the last entry is always the current one.
     */
    final List<MajorRealm>                          realms;
    final List<MajorRealm>                          cachedRealms;
    final Map<Realm, CompletedTribulation<?>>       completedTribulations;
    double                                          progress;
    @Nullable UUID                                  activeTribulationId;
    
    SimplePathData () {
        realms = new ArrayList<>();
        cachedRealms = new ArrayList<>();
        completedTribulations = new HashMap<>();
    }

    /**
     * Sets progress from a command.
     * @param amount the amount to set.
     * @param maxProgress the max progress for calculating progress amount.
     */
    public void setProgressFromCommand (double amount, double maxProgress) {
        // Clamps the amount into 0..maxProgress, or resets it to 0 when the maximum is not a
        // positive finite number. For example, 150 with max 100 gives 100, and anything with max 0
        // or NaN gives 0.
        progress = (Double.isFinite(maxProgress) && maxProgress > 0) ? Math.clamp(amount, 0.0, maxProgress) : 0.0;
    }

    @Override
    public double getProgress() {
        return progress;
    }

    @Override
    public int getCurrentMajorRealm() {
        // Gives -1 when no major realm has been reached.
        return realms.size() - 1;
    }

    @Override
    public int getCurrentMinorRealm() {
        return realms.isEmpty() ? 0 : realms.getLast().getCurrentRealm();
    }

    @Override
    public Realm getCurrentRealm() {
        // With no realm, returns Realm.of(-1, 0) directly.
        if (getCurrentMajorRealm() < 0) return Realm.of(-1, 0);
        return Realm.of(getCurrentMajorRealm(), getCurrentMinorRealm());
    }

    public boolean isLimitBroken() {
        // This guard keeps getLast from being called on an empty list, which would throw.
        if (getCurrentMajorRealm() < 0) return false;
        return realms.getLast().isLimitBroken();
    }

    public @Nullable UUID getActiveTribulationId() {
        return activeTribulationId;
    }
}
