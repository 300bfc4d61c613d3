/*
 * Codecs that read a colour either as a hex string or as a plain int, and always write it back as
 * a hex string. RGB and ARGB share one builder and differ only in the digit counts that parse
 * accepts and in the width that is written.
 */
package net.dorrinor.ascension.api.ascension.value;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;

/**
 * Colours written as hex strings in data: "#RRGGBB" for RGB_CODEC, "#AARRGGBB" (or "#RRGGBB",
 * read as opaque) for ARGB_CODEC. The leading '#' is optional. A plain number is accepted too.
 */
public final class HexColorCodec {

    public static final Codec<Integer> RGB_CODEC = create(false);
    public static final Codec<Integer> ARGB_CODEC = create(true);

    private HexColorCodec() {}

    private static Codec<Integer> create(boolean alpha) {
        // Writing an RGB colour drops any alpha bits, so 0xFF112233 is written as "#112233".
        Codec<Integer> hex = Codec.STRING.comapFlatMap(text -> parse(text, alpha),
                value -> alpha ? String.format("#%08X", value) : String.format("#%06X", value & 0xFFFFFF));
        // Decoding tries the hex string first and then an int; encoding uses only the hex form.
        return Codec.withAlternative(hex, Codec.INT);
    }

    private static DataResult<Integer> parse(String text, boolean alpha) {
        String digits = text.startsWith("#") ? text.substring(1) : text;
        if (digits.length() != 6 && !(alpha && digits.length() == 8)) {
            return DataResult.error(() -> "Not a hex colour: " + text);
        }
        try {
            // Parsing as a long lets eight digits above 7FFFFFFF fit, and the cast keeps the low
            // 32 bits. For example, "#80FF0000" parses to 2164195328 and becomes the int whose
            // bits are 0x80FF0000.
            int value = (int) Long.parseLong(digits, 16);
            // Six digits carry no alpha: an ARGB colour given that way is opaque.
            if (alpha && digits.length() == 6) value |= 0xFF000000;
            return DataResult.success(value);
        } catch (NumberFormatException e) {
            return DataResult.error(() -> "Not a hex colour: " + text);
        }
    }
}
