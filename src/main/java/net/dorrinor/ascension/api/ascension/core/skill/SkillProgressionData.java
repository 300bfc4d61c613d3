/*
 * Stores a holder's training in one skill and works out which level counts. The setters clamp
 * their input. read and decode go through the setters, so saved or received values get the same
 * clamping. Caps are passed in by the caller rather than stored, and snapshot combines stored and
 * derived values.
 */
package net.dorrinor.ascension.api.ascension.core.skill;

import io.netty.buffer.ByteBuf;

import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

/**
 * How far a holder has trained a skill: the trained progression level and the experience toward
 * the next one. The level counts only up to the accessible cap.
 */
public class SkillProgressionData {

    private int trainedProgression;
    private double experience;

    public int getTrainedProgression() {
        return trainedProgression;
    }

    public void setTrainedProgression(int trainedProgression) {
        // Negative levels are stored as 0.
        this.trainedProgression = Math.max(0, trainedProgression);
    }

    public double getExperience() {
        return experience;
    }

    public void setExperience(double experience) {
        // Negative experience is stored as 0.0.
        this.experience = Math.max(0.0, experience);
    }

    /**
     * The highest level this holder can reach now: the skill's default cap, never above its
     * maximum and never below 0.
     */
    public int getAccessibleCap(int defaultCap, int maximumProgression) {
        // For example, default cap 5 and maximum 3 give 3, and default cap -2 gives 0.
        return Math.max(0, Math.min(defaultCap, maximumProgression));
    }

    /**
     * The level that counts: the trained level, cut down to the accessible cap.
     */
    public int getEffectiveProgression(int defaultCap, int maximumProgression) {
        // For example, trained 7 with an accessible cap of 5 gives 5; training above the cap is
        // kept but does not count.
        return Math.min(trainedProgression, getAccessibleCap(defaultCap, maximumProgression));
    }

    public SkillProgressionSnapshot snapshot(int defaultCap, int maximumProgression) {
        return new SkillProgressionSnapshot(trainedProgression, experience,
                getAccessibleCap(defaultCap, maximumProgression), trainedProgression,
                getEffectiveProgression(defaultCap, maximumProgression));
    }

    public void write(ValueOutput output) {
        // Save keys: "trained" and "experience".
        output.putInt("trained", trainedProgression);
        output.putDouble("experience", experience);
    }

    public void read(ValueInput input) {
        // Missing keys read as 0, and the setters clamp any negative saved value.
        setTrainedProgression(input.getIntOr("trained", 0));
        setExperience(input.getDoubleOr("experience", 0.0));
    }

    public void encode(ByteBuf buf) {
        // Buffer order is int then double, and decode must read in the same order.
        buf.writeInt(trainedProgression);
        buf.writeDouble(experience);
    }

    public void decode(ByteBuf buf) {
        setTrainedProgression(buf.readInt());
        setExperience(buf.readDouble());
    }
}
