/*
 * Defines a datapack-configured castable skill that, while the caster keeps the cast input held,
 * hands the player and this skill to AbsorptionCultivationService on each tickCast call. Releasing
 * the input completes the cast, stops the service and applies the configured cooldown. The codec
 * reads block-based ("environment") and item-based absorption settings, each given as one object
 * or a list. It merges the parts in order into Environment and ItemAbsorption, then validates the
 * result. Both merged records resolve a value for a block or item by checking direct id entries
 * first, then the best matching tag.
 */
package net.dorrinor.ascension.impl.core.skill.cultivation;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.OptionalDouble;

import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentSerialization;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.TagKey;
import net.minecraft.util.StringRepresentable;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.dorrinor.ascension.AscensionCraft;
import net.dorrinor.ascension.api.ascension.core.skill.SkillData;
import net.dorrinor.ascension.api.ascension.core.skill.SkillInstance;
import net.dorrinor.ascension.api.ascension.core.skill.castable.ActiveCastVisualState;
import net.dorrinor.ascension.api.ascension.core.skill.castable.CastData;
import net.dorrinor.ascension.api.ascension.core.skill.castable.CastableSkill;
import net.dorrinor.ascension.api.ascension.core.skill.castable.CastingSkillInstance;
import net.dorrinor.ascension.api.ascension.core.skill.castable.EquipSkillData;
import net.dorrinor.ascension.api.ascension.core.skill.castable.data.CastResult;
import net.dorrinor.ascension.api.ascension.core.skill.castable.data.CastStatus;
import net.dorrinor.ascension.api.ascension.core.source.AscensionOriginSourceHelper;
import net.dorrinor.ascension.api.ascension.datapack.skill.SkillType;
import net.dorrinor.ascension.api.ascension.value.ScaledValue;
import net.dorrinor.ascension.api.rpg_engine.source.OriginSource;
import net.dorrinor.ascension.api.rpg_engine.source.data_source.util.SerializerHandler;
import net.dorrinor.ascension.api.rpg_engine.source.data_source.util.SyncHandler;
import net.dorrinor.ascension.impl.datapack.skill.AscensionSkillTypes;
import net.dorrinor.zenithlib.common.ZenithAttachments;
import net.dorrinor.zenithlib.cooldown.EntityCooldownHandler;

import org.jspecify.annotations.Nullable;

/**
 * Per-skill Data and Cast carry no state and equip data is empty, so everything a running
 * absorption needs comes from this skill's merged configuration and from
 * AbsorptionCultivationService.
 */
public final class AbsorptionCultivationSkill
        implements CastableSkill<AbsorptionCultivationSkill.Data, AbsorptionCultivationSkill.Cast, EquipSkillData.Empty> {
    /**
     * Phase id set in startCast and required by tickCast; a cast found in any other phase is ended
     * as INVALIDATED rather than completed, so it gets no cooldown.
     */
    public static final Identifier ABSORBING = AscensionCraft.prefix("absorbing");

    /**
     * Data holds nothing, so the serializer reads back a fresh Data and writes no fields.
     */
    private static final SerializerHandler<Data> SERIALIZER_HANDLER = new DataSerializerHandler();

    private static final SyncHandler<Data> SYNC_HANDLER = new SyncHandler.UnitSyncHandler<>();

    private static final SyncHandler<Cast> CAST_SYNC_HANDLER = new SyncHandler.UnitSyncHandler<>();

    /**
     * Both spellings of the environment key are decoded and concatenated, correct key first, so
     * when both set the same scalar the alternate-key part wins because later parts override.
     * Encoding writes the merged Environment or ItemAbsorption as a one-element list, and the
     * alternate key always gets an empty list. flatXmap runs validate only when decoding; encoding
     * passes the skill through unchanged.
     */
    public static final MapCodec<AbsorptionCultivationSkill> CODEC = RecordCodecBuilder.<AbsorptionCultivationSkill>mapCodec(instance -> instance.group(
            ComponentSerialization.CODEC.fieldOf("name").forGetter(AbsorptionCultivationSkill::getName),
            ComponentSerialization.CODEC.fieldOf("description").forGetter(AbsorptionCultivationSkill::getDescription),
            Identifier.CODEC.fieldOf("path").forGetter(AbsorptionCultivationSkill::path),
            ScaledValue.COMPACT_CODEC.optionalFieldOf("cooldown", ScaledValue.constant(0.0)).forGetter(AbsorptionCultivationSkill::cooldown),
            EnvironmentPart.LIST.optionalFieldOf("environment_absorption_type", List.of())
                    .forGetter(skill -> skill.environment.map(environment -> List.of(environment.toPart())).orElse(List.of())),
            // Alternate spelling of the key above; only read, and merged with it
            EnvironmentPart.LIST.optionalFieldOf("enviroment_absorption_type", List.of()).forGetter(skill -> List.of()),
            ItemPart.LIST.optionalFieldOf("item_absorption_type", List.of())
                    .forGetter(skill -> skill.items.map(items -> List.of(items.toPart())).orElse(List.of())))
            .apply(instance, (name, description, path, cooldown, environmentParts, legacyEnvironmentParts, itemParts) -> {
                // Copied into an ArrayList because the decoded list may be immutable (the default
                // is List.of()), and addAll on it would throw.
                List<EnvironmentPart> environment = new ArrayList<>(environmentParts);
                environment.addAll(legacyEnvironmentParts);
                // Each merge returns an empty Optional when it got no parts, which validate then
                // turns into an error if both are empty.
                return new AbsorptionCultivationSkill(
                        name,
                        description,
                        path,
                        cooldown,
                        Environment.merge(environment),
                        ItemAbsorption.merge(itemParts));
            }))
            .flatXmap(AbsorptionCultivationSkill::validate, DataResult::success);

    private final Component name;
    private final Component description;
    private final Identifier path;
    private final ScaledValue cooldown;
    private final Optional<Environment> environment;
    private final Optional<ItemAbsorption> items;

    public AbsorptionCultivationSkill(Component name, Component description, Identifier path,
                                      ScaledValue cooldown, Optional<Environment> environment,
                                      Optional<ItemAbsorption> items) {
        this.name = name;
        this.description = description;
        this.path = path;
        // Null guards serve direct construction; the codec always supplies a cooldown (default
        // constant 0) and Optionals.
        this.cooldown = cooldown == null ? ScaledValue.constant(0.0) : cooldown;
        this.environment = environment == null ? Optional.empty() : environment;
        this.items = items == null ? Optional.empty() : items;
    }

    /**
     * Rejects a skill with neither absorption kind. Item absorption must have cultivation_type set
     * explicitly in at least one part, because the merged Optional stays empty otherwise; for
     * example {"items": ["minecraft:apple"]} alone fails here.
     */
    private static DataResult<AbsorptionCultivationSkill> validate(AbsorptionCultivationSkill skill) {
        if (skill.environment.isEmpty() && skill.items.isEmpty())
            return DataResult.error(() -> "An absorption_cultivation skill needs environment_absorption_type or item_absorption_type");
        if (skill.items.isPresent() && skill.items.get().cultivationType().isEmpty())
            return DataResult.error(() -> "item_absorption_type needs cultivation_type (true or false)");
        return DataResult.success(skill);
    }

    public Identifier path() { return this.path; }
    public ScaledValue cooldown() { return this.cooldown; }
    public Optional<Environment> environment() { return this.environment; }
    public Optional<ItemAbsorption> items() { return this.items; }

    /**
     * Writes entries into the given map in order, so a repeated id keeps the last value, also
     * across merged parts: "a, 2" then "a, 5" leaves a = 5. LinkedHashMap keeps a's original
     * position.
     */
    static Map<Identifier, Double> toMap(List<ValueEntry> entries, Map<Identifier, Double> into) {
        for (ValueEntry entry : entries) into.put(entry.id(), entry.value());
        return into;
    }

    /**
     * Rebuilds entries in map iteration order, which for the LinkedHashMaps built by merge is
     * first-insertion order.
     */
    static List<ValueEntry> toEntries(Map<Identifier, Double> map) {
        List<ValueEntry> entries = new ArrayList<>();
        map.forEach((id, value) -> entries.add(new ValueEntry(id, value)));
        return entries;
    }

    @Override
    public CastResult tryCast(CastingSkillInstance<Data, Cast, EquipSkillData.Empty> instance) {
        // Remaining cooldown is in ticks and divided by 20 for the message, so 50 ticks shows
        // "2.5s".
        EntityCooldownHandler cooldownHandler = instance.getCaster().getData(ZenithAttachments.COOLDOWN_HANDLER);
        if (cooldownHandler.isOnCooldown(instance.getSkillId())) {
            return CastResult.fail(Component.literal("On Cooldown (" + cooldownHandler.getCooldown(instance.getSkillId()) / 20.0 + "s)"));
        }
        // The caster must have an origin source that holds an instance of this skill's configured
        // path; otherwise the cast fails before starting.
        OriginSource source = AscensionOriginSourceHelper.getEntitySource(instance.getCaster());
        if (source == null || AscensionOriginSourceHelper.getPathInstance(source, this.path) == null)
            return CastResult.fail(Component.translatable("ascension.absorption.fail.no_path"));
        return CastResult.success();
    }

    @Override
    public void startCast(CastingSkillInstance<Data, Cast, EquipSkillData.Empty> instance) {
        instance.setPhase(ABSORBING);
    }

    @Override
    public void tickCast(CastingSkillInstance<Data, Cast, EquipSkillData.Empty> instance) {
        if (!instance.isPhase(ABSORBING)) {
            instance.end(CastStatus.Reason.INVALIDATED);
            return;
        }
        // Releasing the input is the normal way to finish, and only this COMPLETED end leads to a
        // cooldown in endCast.
        if (!instance.isInputHeld()) {
            instance.end(CastStatus.Reason.COMPLETED);
            return;
        }
        // Non-player casters keep the cast alive while holding input, but no absorption tick runs
        // for them.
        if (instance.getCaster() instanceof ServerPlayer player)
            AbsorptionCultivationService.tick(player, instance.getSkillId(), this);
    }

    @Override
    public @Nullable ActiveCastVisualState visualState(CastingSkillInstance<Data, Cast, EquipSkillData.Empty> instance) {
        return null;
    }

    @Override
    public void endCast(CastingSkillInstance<Data, Cast, EquipSkillData.Empty> instance) {
        // The service is stopped for every end reason. The cooldown is applied only when the
        // status is completed, so an invalidated cast can be retried immediately.
        if (instance.getCaster() instanceof ServerPlayer player) {
            AbsorptionCultivationService.stop(player);
            if (instance.getStatus().isCompleted()) applyCooldown(player, instance.getSkillId());
        }
    }

    /**
     * Resolves the cooldown ScaledValue for this caster and skill, then rounds it to whole ticks.
     * For example, 39.6 becomes 40 ticks.
     */
    private void applyCooldown(ServerPlayer caster, Identifier skillId) {
        double value = this.cooldown.resolve(new ScaledValue.Context(
                AscensionOriginSourceHelper.getEntitySource(caster), skillId, caster, null, 0, Map.of()));
        // NaN, infinite, zero and negative results mean no cooldown.
        if (!Double.isFinite(value) || value <= 0) return;
        // Clamping keeps the long from Math.round inside int range before the cast.
        int ticks = (int)Math.clamp(Math.round(value), 0, Integer.MAX_VALUE);
        // Small positive values such as 0.4 round to 0 and are skipped here.
        if (ticks <= 0) return;
        caster.getData(ZenithAttachments.COOLDOWN_HANDLER).addCooldown(skillId, ticks);
    }

    @Override
    public Cast newCastData(RegistryAccess ra) { return new Cast(); }

    @Override
    public SyncHandler<Cast> castSyncHandler() { return CAST_SYNC_HANDLER; }

    @Override
    public EquipSkillData.Empty newEquipData(RegistryAccess ra) { return EquipSkillData.Empty.INSTANCE; }

    @Override
    public SerializerHandler<EquipSkillData.Empty> equipSerializerHandler() { return EquipSkillData.Empty.SERIALIZER_HANDLER; }

    @Override
    public SyncHandler<EquipSkillData.Empty> equipSyncHandler() { return EquipSkillData.Empty.SYNC_HANDLER; }

    @Override
    public SkillType getType() { return AscensionSkillTypes.ABSORPTION_CULTIVATION_SKILL_TYPE.get(); }

    @Override
    public Component getName() { return this.name; }

    @Override
    public Component getDescription() { return this.description; }

    @Override
    public void onAdded(OriginSource source, SkillInstance<Data> instance) { }

    @Override
    public void onRemoved(OriginSource source, SkillInstance<Data> instance) { }

    @Override
    public void applyToEntity(LivingEntity entity, SkillInstance<Data> instance) { }

    @Override
    public void removeFromEntity(LivingEntity entity, SkillInstance<Data> instance) { }

    @Override
    public Data newData(RegistryAccess ra) { return new Data(); }

    @Override
    public SerializerHandler<Data> serializerHandler() { return SERIALIZER_HANDLER; }

    @Override
    public SyncHandler<Data> syncHandler() { return SYNC_HANDLER; }

    /**
     * Tests whether a block offset from the centre lies inside a region of the given radius.
     * Sphere compares squared distance with radius squared: with radius 2, (1,1,1) gives 3 ≤ 4 and
     * is inside, while (2,1,0) gives 5 > 4 and is outside. Cube, which only bounds each axis,
     * includes (2,1,0).
     */
    public enum Shape implements StringRepresentable {
        SPHERE("sphere") {
            @Override public boolean contains(int dx, int dy, int dz, int radius) {
                return dx * dx + dy * dy + dz * dz <= radius * radius;
            }
        },
        CUBE("cube") {
            @Override public boolean contains(int dx, int dy, int dz, int radius) {
                return Math.abs(dx) <= radius && Math.abs(dy) <= radius && Math.abs(dz) <= radius;
            }
        };

        /**
         * Decodes from the serialized names "sphere" and "cube".
         */
        public static final Codec<Shape> CODEC = StringRepresentable.fromEnum(Shape::values);

        private final String serializedName;

        Shape(String serializedName) {
            this.serializedName = serializedName;
        }

        public abstract boolean contains(int dx, int dy, int dz, int radius);

        @Override
        public String getSerializedName() { return this.serializedName; }
    }

    public static final class Data implements SkillData { }

    private static final class DataSerializerHandler implements SerializerHandler<Data> {
        @Override public Data read(ValueInput input, RegistryAccess ra) { return new Data(); }
        @Override public void write(Data writable, ValueOutput output, RegistryAccess ra) { }
    }

    public static final class Cast implements CastData { }

    /**
     * One id with a non-negative weight, stored in datapacks as a single string.
     */
    public record ValueEntry(Identifier id, double value) {
        public static final Codec<ValueEntry> CODEC = Codec.STRING.comapFlatMap(ValueEntry::parse, ValueEntry::format);

        // Reads "id" or "id, value"; the value defaults to 1
        static DataResult<ValueEntry> parse(String text) {
            // Limit 2 keeps any further commas in the value part, so "a, 1, 2" fails number
            // parsing and is reported as an invalid value.
            String[] parts = text.split(",", 2);
            Identifier id = Identifier.tryParse(parts[0].trim());
            if (id == null) return DataResult.error(() -> "Invalid id in absorption entry: " + text);
            double value = 1.0;
            if (parts.length > 1) {
                try {
                    value = Double.parseDouble(parts[1].trim());
                } catch (NumberFormatException e) {
                    return DataResult.error(() -> "Invalid value in absorption entry: " + text);
                }
            }
            // Double.parseDouble accepts "NaN" and "Infinity", so these are rejected here along
            // with negatives; zero is allowed.
            if (!Double.isFinite(value) || value < 0.0)
                return DataResult.error(() -> "The value of an absorption entry has to be 0 or more: " + text);
            return DataResult.success(new ValueEntry(id, value));
        }

        /**
         * Always writes the value, as in "minecraft:stone, 1.0", which parse reads back to the
         * same entry.
         */
        String format() { return this.id + ", " + this.value; }
    }

    /**
     * Every scalar is optional so a later part can override only what it sets. Radius is limited
     * to 1..8 and time_needed to 1..12000 when decoding.
     */
    record EnvironmentPart(Optional<Integer> radius, Optional<Shape> shape, Optional<Boolean> breakingAnimation,
                           Optional<Integer> timeNeeded, Optional<Boolean> evolutionType,
                           List<ValueEntry> blocks, List<ValueEntry> blockTags) {
        static final Codec<EnvironmentPart> CODEC = RecordCodecBuilder.create(instance -> instance.group(
                Codec.intRange(1, 8).optionalFieldOf("radius").forGetter(EnvironmentPart::radius),
                Shape.CODEC.optionalFieldOf("shape").forGetter(EnvironmentPart::shape),
                Codec.BOOL.optionalFieldOf("breaking_animation").forGetter(EnvironmentPart::breakingAnimation),
                Codec.intRange(1, 12_000).optionalFieldOf("time_needed").forGetter(EnvironmentPart::timeNeeded),
                Codec.BOOL.optionalFieldOf("evolution_type").forGetter(EnvironmentPart::evolutionType),
                ValueEntry.CODEC.listOf().optionalFieldOf("blocks", List.of()).forGetter(EnvironmentPart::blocks),
                ValueEntry.CODEC.listOf().optionalFieldOf("block_tags", List.of()).forGetter(EnvironmentPart::blockTags))
                .apply(instance, EnvironmentPart::new));
        /**
         * Accepts either a list of parts or a single part object, which List::of wraps into a
         * one-element list.
         */
        static final Codec<List<EnvironmentPart>> LIST = Codec.withAlternative(EnvironmentPart.CODEC.listOf(), EnvironmentPart.CODEC, List::of);
    }

    record ItemPart(Optional<Boolean> evolutionType, Optional<Boolean> cultivationType,
                    Optional<Integer> timeNeeded, List<ValueEntry> items, List<ValueEntry> itemTags) {
        static final Codec<ItemPart> CODEC = RecordCodecBuilder.create(instance -> instance.group(
                Codec.BOOL.optionalFieldOf("evolution_type").forGetter(ItemPart::evolutionType),
                Codec.BOOL.optionalFieldOf("cultivation_type").forGetter(ItemPart::cultivationType),
                Codec.intRange(1, 12_000).optionalFieldOf("time_needed").forGetter(ItemPart::timeNeeded),
                ValueEntry.CODEC.listOf().optionalFieldOf("items", List.of()).forGetter(ItemPart::items),
                ValueEntry.CODEC.listOf().optionalFieldOf("item_tags", List.of()).forGetter(ItemPart::itemTags))
                .apply(instance, ItemPart::new));
        /**
         * Same list-or-single-object form as the environment parts.
         */
        static final Codec<List<ItemPart>> LIST = Codec.withAlternative(ItemPart.CODEC.listOf(), ItemPart.CODEC, List::of);
    }

    public record Environment(int radius, Shape shape, boolean breakingAnimation, int timeNeeded, boolean evolutionType, Map<Identifier, Double> blocks, Map<Identifier, Double> blockTags) {
        /**
         * Starts from defaults of radius 2, sphere, breaking animation on, time 20 and evolution
         * off, and lets each part override what it sets. For example, parts {radius: 4} then
         * {shape: cube} merge to radius 4, cube. Block and tag maps are unioned with
         * last-value-wins.
         */
        static Optional<Environment> merge(List<EnvironmentPart> parts) {
            if (parts.isEmpty()) return Optional.empty();
            int radius = 2;
            Shape shape = Shape.SPHERE;
            boolean breakingAnimation = true;
            int timeNeeded = 20;
            boolean evolutionType = false;
            Map<Identifier, Double> blocks = new LinkedHashMap<>();
            Map<Identifier, Double> blockTags = new LinkedHashMap<>();
            for (EnvironmentPart part : parts) {
                radius = part.radius().orElse(radius);
                shape = part.shape().orElse(shape);
                breakingAnimation = part.breakingAnimation().orElse(breakingAnimation);
                timeNeeded = part.timeNeeded().orElse(timeNeeded);
                evolutionType = part.evolutionType().orElse(evolutionType);
                toMap(part.blocks(), blocks);
                toMap(part.blockTags(), blockTags);
            }
            return Optional.of(new Environment(radius, shape, breakingAnimation, timeNeeded, evolutionType, blocks, blockTags));
        }

        /**
         * Writes every scalar explicitly, so decoding the encoded form reproduces the merged
         * values without relying on defaults.
         */
        EnvironmentPart toPart() {
            return new EnvironmentPart(Optional.of(this.radius), Optional.of(this.shape),
                    Optional.of(this.breakingAnimation), Optional.of(this.timeNeeded), Optional.of(this.evolutionType),
                    AbsorptionCultivationSkill.toEntries(this.blocks), AbsorptionCultivationSkill.toEntries(this.blockTags));
        }

        /**
         * Extra widens the configured radius, so radius 2 with extra 1 tests against 3.
         */
        public boolean covers(int dx, int dy, int dz, int extra) {
            return this.shape.contains(dx, dy, dz, this.radius + extra);
        }

        public Identifier id(BlockState state) { return BuiltInRegistries.BLOCK.getKey(state.getBlock()); }

        /**
         * A direct block entry wins even over a higher tag value. Otherwise the highest value
         * among matching tags is used. The -1 start works as "none found" because parse only
         * admits values of 0 or more, so a matched entry of 0 still yields a present 0.
         */
        public OptionalDouble value(BlockState state) {
            Double direct = this.blocks.get(id(state));
            if (direct != null) return OptionalDouble.of(direct);
            double best = -1.0;
            for (Map.Entry<Identifier, Double> tag : this.blockTags.entrySet()) {
                if (state.is(TagKey.create(Registries.BLOCK, tag.getKey()))) best = Math.max(best, tag.getValue());
            }
            return best < 0 ? OptionalDouble.empty() : OptionalDouble.of(best);
        }
    }

    /**
     * cultivationType stays an Optional so validate can tell "unset" from an explicit false.
     */
    public record ItemAbsorption(boolean evolutionType, Optional<Boolean> cultivationType, int timeNeeded, Map<Identifier, Double> items, Map<Identifier, Double> itemTags) {
        static Optional<ItemAbsorption> merge(List<ItemPart> parts) {
            if (parts.isEmpty()) return Optional.empty();
            boolean evolutionType = false;
            Optional<Boolean> cultivationType = Optional.empty();
            int timeNeeded = 20;
            Map<Identifier, Double> items = new LinkedHashMap<>();
            Map<Identifier, Double> itemTags = new LinkedHashMap<>();
            for (ItemPart part : parts) {
                evolutionType = part.evolutionType().orElse(evolutionType);
                // The last part that sets cultivation_type decides it; parts without it leave the
                // earlier choice.
                if (part.cultivationType().isPresent()) cultivationType = part.cultivationType();
                timeNeeded = part.timeNeeded().orElse(timeNeeded);
                toMap(part.items(), items);
                toMap(part.itemTags(), itemTags);
            }
            return Optional.of(new ItemAbsorption(evolutionType, cultivationType, timeNeeded, items, itemTags));
        }

        ItemPart toPart() {
            // The Optional is passed through as is, so an explicitly set value survives a round
            // trip.
            return new ItemPart(Optional.of(this.evolutionType), this.cultivationType, Optional.of(this.timeNeeded),
                    AbsorptionCultivationSkill.toEntries(this.items), AbsorptionCultivationSkill.toEntries(this.itemTags));
        }

        /**
         * Falls back to false when unset, though decoded skills always have it set because of
         * validate.
         */
        public boolean cultivates() { return this.cultivationType.orElse(false); }

        public Identifier id(ItemStack stack) { return BuiltInRegistries.ITEM.getKey(stack.getItem()); }

        /**
         * An empty stack never has a value. Otherwise it uses the same precedence as blocks:
         * direct item id first, then the best matching item tag.
         */
        public OptionalDouble value(ItemStack stack) {
            if (stack.isEmpty()) return OptionalDouble.empty();
            Double direct = this.items.get(id(stack));
            if (direct != null) return OptionalDouble.of(direct);
            double best = -1.0;
            for (Map.Entry<Identifier, Double> tag : this.itemTags.entrySet()) {
                if (stack.is(TagKey.create(Registries.ITEM, tag.getKey()))) best = Math.max(best, tag.getValue());
            }
            return best < 0 ? OptionalDouble.empty() : OptionalDouble.of(best);
        }
    }
}
