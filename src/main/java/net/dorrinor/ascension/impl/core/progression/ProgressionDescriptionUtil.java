/*
 * Builds the text used to describe progress actions. Stat and path-bonus names become translation
 * keys taken from identifiers, and numbers become signed strings that drop the decimals when a
 * value is whole.
 */
package net.dorrinor.ascension.impl.core.progression;

import java.util.Locale;

import net.minecraft.core.RegistryAccess;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.dorrinor.ascension.api.ascension.core.CoreRegistries;
import net.dorrinor.ascension.api.ascension.core.path.Path;

/**
 * Text pieces for the descriptions of progress actions.
 */
public final class ProgressionDescriptionUtil {

    private ProgressionDescriptionUtil() {}

    /**
     * "stat.<namespace>.<path>", translated where a lang entry exists.
     */
    public static Component statName(Identifier stat) {
        // Identifier "a:b" gives the key "stat.a.b". If no lang entry exists, the key itself is
        // shown.
        return Component.translatable("stat." + stat.getNamespace() + "." + stat.getPath());
    }

    /**
     * The path's name followed by the translated bonus category, e.g. "Sword Path affinity".
     */
    public static Component pathBonusName(Identifier category, Identifier path, RegistryAccess access) {
        // An id missing from the path registry falls back to showing the raw id as literal text.
        Path<?> definition = CoreRegistries.safeAccess(CoreRegistries.PATH_REGISTRY, path, access);
        // Passing null asks for the name with no instance data.
        Component pathName = definition == null ? Component.literal(path.toString()) : definition.getName(null);
        return Component.empty().append(pathName).append(" ")
                .append(Component.translatable("path_bonus." + category.getNamespace() + "." + category.getPath()));
    }

    /**
     * "+2" or "-1.5".
     */
    public static String signedNumber(double value) {
        // Zero counts as positive, so 0 gives "+0". Negatives get no prefix because format already
        // writes their minus sign.
        return (value >= 0 ? "+" : "") + format(value);
    }

    /**
     * A multiplier as a percent: 0.25 gives "+25%".
     */
    public static String signedPercent(double value) {
        // 0.125 becomes 12.5, which prints as "+12.50%".
        return signedNumber(value * 100.0D) + "%";
    }

    private static String format(double value) {
        // Whole values print as integers, so 2.0 gives "2". Other values print with two decimals,
        // so 1.25 gives "1.25". Locale.ROOT keeps the separator a dot in every locale.
        return value == Math.rint(value) ? Long.toString((long) value) : String.format(Locale.ROOT, "%.2f", value);
    }
}
