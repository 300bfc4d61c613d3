/*
 * A data-driven major realm whose stages are a non-empty list of minor realm definitions. Each
 * stage has its own name, progress cap, optional tribulation, tribulation mode and breakthrough
 * behaviour. Every per-stage lookup goes through one clamping helper, so any index, whether
 * negative or beyond the list, reads a real stage. Asked about itself as a single realm, the major
 * realm answers with its last stage's values.
 */
package net.dorrinor.ascension.impl.core.path.realms;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.List;
import java.util.Optional;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentSerialization;
import net.minecraft.resources.Identifier;
import net.dorrinor.ascension.api.ascension.core.path.realm.CompositeRealmDefinition;
import net.dorrinor.ascension.api.ascension.core.path.realm.RealmDefinition;
import net.dorrinor.ascension.api.ascension.core.path.realm.TribulationMode;

import org.jspecify.annotations.Nullable;

/**
 * A major realm of a simple path and its minor stages:
 * {"name": ..., "minor_realms": [{"name": ..., "max_progress": 100, "tribulation": id,
 * "tribulation_mode": "auto"|"manual", "breakthrough": "instant"|"none"}]}.
 * A minor index above the last stage (a limit-broken realm) reads the last stage's definition.
 * As a realm of its own, the major realm is the last stage: its tribulation crosses into the next
 * major realm.
 */
public record MajorRealmDefinition(Component name, List<Minor> minorRealms) implements CompositeRealmDefinition {

    /**
     * The list is checked as non-empty when decoded, which keeps size() - 1 at least 0 in minor()
     * and getMaxRealm and ensures getLast() never throws.
     */
    public static final Codec<MajorRealmDefinition> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            ComponentSerialization.CODEC.fieldOf("name").forGetter(MajorRealmDefinition::name),
            Minor.CODEC.listOf().validate(list -> list.isEmpty()
                    ? com.mojang.serialization.DataResult.error(() -> "A major realm needs at least one minor realm")
                    : com.mojang.serialization.DataResult.success(list)).fieldOf("minor_realms").forGetter(MajorRealmDefinition::minorRealms)
    ).apply(instance, MajorRealmDefinition::new));

    public record Minor(Component name, double maxProgress, Optional<Identifier> tribulation, TribulationMode tribulationMode,
                        BreakthroughBehaviour breakthrough) implements RealmDefinition {

        /**
         * name and max_progress are required. A missing tribulation_mode reads as AUTO, a missing
         * breakthrough as INSTANT, and a missing tribulation makes getTribulationId return null.
         */
        public static final Codec<Minor> CODEC = RecordCodecBuilder.create(instance -> instance.group(
                ComponentSerialization.CODEC.fieldOf("name").forGetter(Minor::name),
                Codec.DOUBLE.fieldOf("max_progress").forGetter(Minor::maxProgress),
                Identifier.CODEC.optionalFieldOf("tribulation").forGetter(Minor::tribulation),
                TribulationMode.CODEC.optionalFieldOf("tribulation_mode", TribulationMode.AUTO).forGetter(Minor::tribulationMode),
                BreakthroughBehaviour.CODEC.optionalFieldOf("breakthrough", BreakthroughBehaviour.INSTANT).forGetter(Minor::breakthrough)
        ).apply(instance, Minor::new));

        @Override
        public Component getName() {return name;}

        @Override
        public @Nullable Identifier getTribulationId() {return tribulation.orElse(null);}

        @Override
        public double getMaxProgression() {return maxProgress;}

        @Override
        public TribulationMode getTribulationMode() {return tribulationMode;}
    }

    private Minor minor(int realm) {
        // Clamps the index into the list: with three stages, realm 5 reads stage 2 and realm -1
        // reads stage 0.
        return minorRealms.get(Math.clamp(realm, 0, minorRealms.size() - 1));
    }

    @Override
    public Component getName() {return name;}

    @Override
    public @Nullable Identifier getTribulationId() {return minorRealms.getLast().getTribulationId();}

    @Override
    public double getMaxProgression() {return minorRealms.getLast().maxProgress();}

    @Override
    public TribulationMode getTribulationMode() {return minorRealms.getLast().tribulationMode();}

    /**
     * "<major name> <minor name>", e.g. "Qi Condensation Early".
     */
    @Override
    public Component getCompositeRealmName(int realm) {
        // Built from the major name, one space, then the name of the clamped minor stage.
        return Component.empty().append(name).append(" ").append(minor(realm).name());
    }

    @Override
    public Component getMinorRealmName(int realm) {return minor(realm).name();}

    @Override
    public @Nullable Identifier getRealmTribulationId(int realm) {return minor(realm).getTribulationId();}

    @Override
    public TribulationMode getRealmTribulationMode(int realm) {return minor(realm).tribulationMode();}

    @Override
    public double getMaxProgress(int realm) {return minor(realm).maxProgress();}

    @Override
    public RealmDefinition realmDefinition(int realm) {return minor(realm);}

    /**
     * The highest stage index in the data, so three stages give 2; a limit-broken realm's current
     * stage can be higher.
     */
    @Override
    public int getMaxRealm() {return minorRealms.size() - 1;}

    /**
     * Not part of the composite interface, but read per stage with the same clamping.
     */
    public BreakthroughBehaviour getBreakthroughBehaviour(int realm) {return minor(realm).breakthrough();}
}
