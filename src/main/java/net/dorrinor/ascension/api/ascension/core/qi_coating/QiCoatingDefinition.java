/*
 * Describes a qi coating as datapack data: a coverage, optional shell, skin and sword looks,
 * timing values, reaction triggers, effect ids and optional gather settings. CODEC decodes each
 * nested record through its own codec and fills absent optional fields with defaults. It then runs
 * validate to check the looks and gather against the coverage. The compact constructors copy every
 * list, so decoded definitions hold unmodifiable lists.
 */
package net.dorrinor.ascension.api.ascension.core.qi_coating;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.List;
import java.util.Optional;

import net.minecraft.resources.Identifier;
import net.minecraft.util.StringRepresentable;
import net.dorrinor.ascension.api.ascension.value.HexColorCodec;

import org.jspecify.annotations.NullMarked;

/// The definition of a qi coating.
public record QiCoatingDefinition(
        Coverage coverage,
        Optional<Shells> shells,
        Optional<Skin> skin,
        Optional<Sword> sword,
        int growMillis,
        boolean echoes,
        List<Reaction> reactsTo,
        List<Identifier> effects, Optional<Gather> gather, int foliageMillis, boolean foliageLocked) {

    /**
     * One colour codec shared by Layer, Body and Gather; colours are kept as packed ARGB ints.
     */
    public static final Codec<Integer> ARGB_CODEC = HexColorCodec.ARGB_CODEC;

    /**
     * grow_millis is capped at 60000 and foliage_millis at 600000, and both default to 0. validate
     * only sees a definition whose Shells and Gather have already passed their own checks, since
     * those checks run while the fields decode.
     */
    public static final Codec<QiCoatingDefinition> CODEC = RecordCodecBuilder.<QiCoatingDefinition>create(instance -> instance.group(
            Coverage.CODEC.fieldOf("coverage").forGetter(QiCoatingDefinition::coverage),
            Shells.CODEC.optionalFieldOf("shells")
                    .forGetter(QiCoatingDefinition::shells),
            Skin.CODEC.optionalFieldOf("skin")
                    .forGetter(QiCoatingDefinition::skin),
            Sword.CODEC.optionalFieldOf("sword")
                    .forGetter(QiCoatingDefinition::sword),
            Codec.intRange(0, 60000).optionalFieldOf("grow_millis", 0)
                    .forGetter(QiCoatingDefinition::growMillis),
            Codec.BOOL.optionalFieldOf("echoes", false)
                    .forGetter(QiCoatingDefinition::echoes),
            Reaction.CODEC.listOf().optionalFieldOf("reacts_to", List.of())
                    .forGetter(QiCoatingDefinition::reactsTo),
            Identifier.CODEC.listOf().optionalFieldOf("effects", List.of())
                    .forGetter(QiCoatingDefinition::effects),
            Gather.CODEC.optionalFieldOf("gather").forGetter(QiCoatingDefinition::gather),
            Codec.intRange(0, 600000).optionalFieldOf("foliage_millis", 0).forGetter(QiCoatingDefinition::foliageMillis),
            Codec.BOOL.optionalFieldOf("foliage_locked", false).forGetter(QiCoatingDefinition::foliageLocked)
    ).apply(instance, QiCoatingDefinition::new)).validate(QiCoatingDefinition::validate);

    /**
     * List.copyOf gives unmodifiable lists and throws on a null list or a null element, so direct
     * callers must pass non-null lists; the codec always supplies at least List.of().
     */
    public QiCoatingDefinition {
        reactsTo = List.copyOf(reactsTo);
        effects = List.copyOf(effects);
    }

    /// Checks that the looks and the gather settings fit the coverage.
    private static DataResult<QiCoatingDefinition> validate(QiCoatingDefinition definition) {
        boolean weapon = definition.coverage() == Coverage.WEAPON;
        // A sword look and weapon coverage must come together: weapon coverage with no sword look
        // fails, and so does a sword look on hands, body or whole_skin.
        if (weapon != definition.sword().isPresent()) {
            return DataResult.error(() -> "A qi coating has a \"sword\" look exactly when its coverage is \"weapon\"");
        }

        // Non-weapon coatings need something to draw, meaning shells, a skin or both. Weapon
        // coatings skip this check because their sword look is already required.
        if (!weapon && definition.shells().isEmpty() && definition.skin().isEmpty()) {
            return DataResult.error(() -> "A qi coating needs \"shells\" or a \"skin\" look (or both)");
        }

        // Gather is allowed only on hands or weapon coverage with a positive grow time. For
        // example, hands with grow_millis 500 passes, hands with 0 fails, and body with 500 fails.
        // Since && binds tighter than ||, either missing condition alone rejects the definition.
        if (definition.gather().isPresent()
                && (definition.coverage() != Coverage.HANDS && definition.coverage() != Coverage.WEAPON
                || definition.growMillis() <= 0)) {
            return DataResult.error(() -> "A qi coating's \"gather\" needs coverage \"hands\" or \"weapon\" and a \"grow_millis\" above 0");
        }

        return DataResult.success(definition);
    }

    /// Under what situations should a qi coating react.
    @NullMarked
    public enum Reaction implements StringRepresentable {
        HURT("hurt"),
        ATTACK("attack");

        public static final Codec<Reaction> CODEC = StringRepresentable.fromEnum(Reaction::values);

        private final String name;

        Reaction(String name) {
            this.name = name;
        }

        @Override
        public String getSerializedName() {
            return name;
        }
    }

    /// The coverage of the coating.
    @NullMarked
    public enum Coverage implements StringRepresentable {
        /**
         * HANDS and WEAPON are the only coverages that may carry gather. WEAPON alone requires a
         * sword look and puts the coating on the external channel, while BODY and WHOLE_SKIN both
         * count as whole-body for QiCoating.
         */
        HANDS("hands"),
        BODY("body"),
        WHOLE_SKIN("whole_skin"),
        WEAPON("weapon");

        public static final Codec<Coverage> CODEC = StringRepresentable.fromEnum(Coverage::values);

        private final String name;

        Coverage(String name) {
            this.name = name;
        }

        @Override
        public String getSerializedName() {
            return name;
        }
    }

    /// The shell look of the coating.
    public record Shells(
            Optional<Identifier> look,
            Optional<Identifier> quietLook,
            Optional<Texture> texture,
            List<Layer> layers,
            Optional<Body> body
    ) {
        /**
         * The check fails when look and texture are both present or both absent, so exactly one of
         * them is set: look plus texture fails, texture alone passes. quiet_look, layers and body
         * are not constrained.
         */
        public static final Codec<Shells> CODEC = RecordCodecBuilder.<Shells>create(instance -> instance.group(
                Identifier.CODEC.optionalFieldOf("look")
                        .forGetter(Shells::look),
                Identifier.CODEC.optionalFieldOf("quiet_look")
                        .forGetter(Shells::quietLook),
                Texture.CODEC.optionalFieldOf("texture").forGetter(Shells::texture),
                Layer.CODEC.listOf().optionalFieldOf("layers", List.of())
                        .forGetter(Shells::layers),
                Body.CODEC.optionalFieldOf("body").forGetter(Shells::body)
        ).apply(instance, Shells::new)).validate(shells -> shells.look().isPresent() == shells.texture().isPresent()
                ? DataResult.error(() -> "Qi coating shells need either a \"look\" or a \"texture\" (one of the two)")
                : DataResult.success(shells));

        public Shells {
            layers = List.copyOf(layers);
        }

        /// The quiet look when quiet and one is set, otherwise the regular look.
        public Optional<Identifier> look(boolean isQuiet) {
            // When quiet but no quiet look is set, this falls back to look, which for
            // texture-based shells is an empty Optional.
            return isQuiet && this.quietLook.isPresent() ? this.quietLook : this.look;
        }
    }

    /// Custom texture type shells.
    public record Texture(Identifier path, int frames, int frameMillis, boolean emissive) {
        /**
         * Only path is required. frames defaults to 1 within 1 to 256, frame_millis to 250 within
         * 1 to 60000, and emissive to true, so a bare path gives a single-frame emissive texture.
         */
        public static final Codec<Texture> CODEC = RecordCodecBuilder.create(instance -> instance.group(
                Identifier.CODEC.fieldOf("path")
                        .forGetter(Texture::path),
                Codec.intRange(1, 256).optionalFieldOf("frames", 1).forGetter(Texture::frames),
                Codec.intRange(1, 60000).optionalFieldOf("frame_millis", 250).forGetter(Texture::frameMillis),
                Codec.BOOL.optionalFieldOf("emissive", true).forGetter(Texture::emissive)).apply(instance, Texture::new));
    }

    /// A single shell layer.
    public record Layer(
            float inflate,

            float reach,

            float overhang,

            /// ARGB colour of the layer.
            int color,

            boolean squareCap) {
        /**
         * inflate (0 to 8) and reach (0 to 16) are required. overhang defaults to 0 within 0 to 8,
         * color to 0xFFFFFFFF (opaque white) and square_cap to false. Values out of range fail
         * decoding rather than being clamped.
         */
        public static final Codec<Layer> CODEC = RecordCodecBuilder.<Layer>create(instance -> instance.group(
                Codec.floatRange(0.0F, 8.0F)
                        .fieldOf("inflate")
                        .forGetter(Layer::inflate),
                Codec.floatRange(0.0F, 16.0F)
                        .fieldOf("reach")
                        .forGetter(Layer::reach),
                Codec.floatRange(0.0F, 8.0F)
                        .optionalFieldOf("overhang", 0.0F)
                        .forGetter(Layer::overhang),
                ARGB_CODEC.optionalFieldOf("color", 0xFFFFFFFF)
                        .forGetter(Layer::color),
                Codec.BOOL.optionalFieldOf("square_cap", false)
                        .forGetter(Layer::squareCap)
        ).apply(instance, Layer::new));
    }

    /// How the body part of the shells is rendered.
    @NullMarked
    public enum BodyMode implements StringRepresentable {
        FILM("film"),
        LIMBS("limbs");

        public static final Codec<BodyMode> CODEC = StringRepresentable.fromEnum(BodyMode::values);

        private final String name;

        BodyMode(String name) {
            this.name = name;
        }

        @Override
        public String getSerializedName() {
            return name;
        }
    }

    /// The body part of the shells.
    public record Body(
            BodyMode mode,
            float inflate,
            boolean legsOnly,
            int color) {
        /**
         * Only mode is required. inflate defaults to 0.4 within 0 to 4, legs_only to false, and
         * color to opaque white.
         */
        public static final Codec<Body> CODEC = RecordCodecBuilder.<Body>create(instance -> instance.group(
                BodyMode.CODEC.fieldOf("mode")
                        .forGetter(Body::mode),
                Codec.floatRange(0.0F, 4.0F)
                        .optionalFieldOf("inflate", 0.4F)
                        .forGetter(Body::inflate),
                Codec.BOOL.optionalFieldOf("legs_only", false)
                        .forGetter(Body::legsOnly),
                ARGB_CODEC.optionalFieldOf("color", 0xFFFFFFFF)
                        .forGetter(Body::color)
        ).apply(instance, Body::new));
    }

    /**
     * A skin holds one required look id and, unlike shells and sword, no quiet variant.
     */
    public record Skin(Identifier look) {
        public static final Codec<Skin> CODEC = RecordCodecBuilder.create(instance -> instance.group(
                Identifier.CODEC.fieldOf("look").forGetter(Skin::look)
        ).apply(instance, Skin::new));
    }

    /**
     * A sword look is required on weapon coverage and allowed nowhere else; quiet_look is
     * optional.
     */
    public record Sword(Identifier look, Optional<Identifier> quietLook) {
        public static final Codec<Sword> CODEC = RecordCodecBuilder.create(instance -> instance.group(
                Identifier.CODEC.fieldOf("look").forGetter(Sword::look),
                Identifier.CODEC.optionalFieldOf("quiet_look")
                        .forGetter(Sword::quietLook)
        ).apply(instance, Sword::new));
    }

    /**
     * Serialized as patches, fade or specks, and chosen through Gather.style.
     */
    @NullMarked
    public enum GatherStyle implements StringRepresentable {
        PATCHES("patches"),
        FADE("fade"),
        SPECKS("specks");

        public static final Codec<GatherStyle> CODEC = StringRepresentable.fromEnum(GatherStyle::values);

        private final String name;

        GatherStyle(String name) {
            this.name = name;
        }

        @Override
        public String getSerializedName() {
            return name;
        }
    }

    /// How the qi gathers; needs at least one colour.
    public record Gather(
            GatherStyle style,
            List<Integer> colors,
            int landings,
            int specksPerLanding,
            float speckSize,
            float glow) {
        /**
         * style and colors are required. landings defaults to 9 (1 to 32), specks_per_landing to 3
         * (1 to 8), speck_size to 0.18 (0.05 to 2) and glow to 0.10 (0 to 1). The validate step
         * then rejects an empty colors list, which the field codec alone would accept.
         */
        public static final Codec<Gather> CODEC = RecordCodecBuilder.<Gather>create(instance -> instance.group(
                GatherStyle.CODEC.fieldOf("style")
                        .forGetter(Gather::style),
                ARGB_CODEC.listOf().fieldOf("colors")
                        .forGetter(Gather::colors),
                Codec.intRange(1, 32).optionalFieldOf("landings", 9)
                        .forGetter(Gather::landings),
                Codec.intRange(1, 8).optionalFieldOf("specks_per_landing", 3)
                        .forGetter(Gather::specksPerLanding),
                Codec.floatRange(0.05F, 2.0F).optionalFieldOf("speck_size", 0.18F)
                        .forGetter(Gather::speckSize),
                Codec.floatRange(0.0F, 1.0F).optionalFieldOf("glow", 0.10F)
                        .forGetter(Gather::glow)
        ).apply(instance, Gather::new))
                .validate(gather -> gather.colors().isEmpty()
                        ? DataResult.error(() -> "A qi coating's \"gather\" needs at least one colour in \"colors\"")
                        : DataResult.success(gather));

        /**
         * Copies colors into an unmodifiable list; a null element would throw here.
         */
        public Gather {
            colors = List.copyOf(colors);
        }
    }
}
