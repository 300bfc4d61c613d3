/*
 * Holds a bloodline's mutable purity as a plain int; the no-arg constructor starts it at 1, and
 * setPurity stores any value, including zero or negative, without checking.
 */
package net.dorrinor.ascension.impl.core.bloodline;

import net.dorrinor.ascension.api.ascension.core.bloodline.BloodlineData;

/**
 * Getter and setter for a bloodline's purity, defaulting to 1.
 */
public class SimpleBloodlineData implements BloodlineData {
    private int purity;

    public SimpleBloodlineData(int purity) {
        this.purity = purity;
    }

    public SimpleBloodlineData() {
        this.purity = 1;
    }

    @Override
    public int getPurity() {
        return this.purity;
    }

    @Override
    public void setPurity(int newPurity) {
        this.purity = newPurity;
    }
}
