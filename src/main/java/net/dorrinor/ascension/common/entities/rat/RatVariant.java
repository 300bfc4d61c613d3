/*
 * Maps each rat colour to a fixed int id and back, for saving and syncing.
 */
package net.dorrinor.ascension.common.entities.rat;

/**
 * The treasure rat's colours. The id is stored and synced, so the order must not change.
 */
public enum RatVariant {
    JADE(0),
    CYAN(1),
    GOLDEN(2),
    CRIMSON(3);

    private final int id;

    RatVariant(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    /** An unknown id gives JADE, never null. */
    public static RatVariant byId(int id) {
        // Searches the four values in turn, so byId(7) and byId(-1) both give JADE.
        for (RatVariant variant : values()) {
            if (variant.id == id) return variant;
        }
        return JADE;
    }
}
