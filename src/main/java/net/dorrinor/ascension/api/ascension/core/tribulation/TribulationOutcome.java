/*
 * The two ways a finished tribulation instance ends, success or failure.
 */
package net.dorrinor.ascension.api.ascension.core.tribulation;

/**
 * How a tribulation instance finished.
 */
public enum TribulationOutcome {
    SUCCESS,
    FAILURE
}
