/*
 * Exposes the progress and realm position an entity holds on a path.
 */
package net.dorrinor.ascension.api.ascension.core.path;

import net.dorrinor.ascension.api.ascension.core.path.realm.Realm;

/**
 * The progress an entity has made on a path.
 */
public interface PathData {
    double getProgress();

    /**
     * -1 while mortal.
     */
    int getCurrentMajorRealm();

    /**
     * Paired with the major realm; the mortal state reads 0 here.
     */
    int getCurrentMinorRealm();

    /**
     * (-1, 0) while mortal.
     */
    Realm getCurrentRealm();
}
