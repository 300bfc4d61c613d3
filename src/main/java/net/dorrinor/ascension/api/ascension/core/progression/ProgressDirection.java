/*
 * Two progress directions, each carrying a sign: UP is 1 and DOWN is -1.
 */
package net.dorrinor.ascension.api.ascension.core.progression;

public enum ProgressDirection {

    UP(1), DOWN(-1);

    public final int value;

    ProgressDirection(int value) {
        this.value = value;
    }
}
