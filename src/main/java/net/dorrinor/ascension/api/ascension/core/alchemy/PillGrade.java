/*
 * Maps a pill's final quality to one of four ordered grades, each with a minimum quality. The
 * minimums rise with declaration order, and both the lookup scan and step() rely on that order.
 */
package net.dorrinor.ascension.api.ascension.core.alchemy;

/** A pill's grade, from its final quality (0..1). Each grade penalty drops one step. */
public enum PillGrade {
    LOW(0.0),
    MIDDLE(0.25),
    HIGH(0.45),
    PEAK(0.7);

    private final double minimumQuality;

    PillGrade(double minimumQuality) {
        this.minimumQuality = minimumQuality;
    }

    /** The highest grade whose minimum the quality reaches. */
    public static PillGrade fromQuality(double quality) {
        PillGrade grade = LOW;
        // Scans from LOW upward and keeps the last grade whose minimum is met. For example, 0.5
        // passes LOW, MIDDLE and HIGH but not PEAK (0.7), giving HIGH. Negative or NaN quality
        // meets no minimum and stays LOW.
        for (PillGrade candidate : values()) {
            if (quality >= candidate.minimumQuality) grade = candidate;
        }
        return grade;
    }

    /** The grade's position, counted from LOW at 0. */
    public int step() {
        // Comes straight from declaration order, so reordering or inserting constants changes
        // every step.
        return ordinal();
    }
}
