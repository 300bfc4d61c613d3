/*
 * Wraps a 24-bit RGB colour, read and written as hex through its codec, and exposes each channel
 * as a value from 0 to 255.
 */
package net.dorrinor.ascension.api.ascension.core.skill.particle_field;

import com.mojang.serialization.Codec;

import net.dorrinor.ascension.api.ascension.value.HexColorCodec;

public record ParticleFieldColour(int rgb) {
    public static final Codec<ParticleFieldColour> CODEC = HexColorCodec.RGB_CODEC.xmap(ParticleFieldColour::new, ParticleFieldColour::rgb);

    public ParticleFieldColour {
        // Bits above the low 24 are dropped, so 0x12345678 is stored as 0x345678 and red() then
        // returns 0x34.
        rgb &= 0xFF_FF_FF;
    }

    public int red() {
        return (rgb >> 16) & 0xFF;
    }

    public int green() {
        return (rgb >> 8) & 0xFF;
    }

    public int blue() {
        return rgb & 0xFF;
    }
}
