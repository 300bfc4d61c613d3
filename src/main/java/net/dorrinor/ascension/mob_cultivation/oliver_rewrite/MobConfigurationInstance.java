/*
 * Immutable record of what one mob rolled: the entry picked in each pool, its resolved traits and
 * a single merged cultivation roll. MobSpawnHelper builds it, and MobConfigurationHolder holds,
 * applies and saves it. write and read use a child-list layout. read tolerates missing or
 * malformed parts and drops them rather than failing the whole load.
 */
package net.dorrinor.ascension.mob_cultivation.oliver_rewrite;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.resources.Identifier;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.dorrinor.ascension.configuration.mob_traits.MobTraitRoll;

/**
 * What one mob rolled from its configuration: the entry picked in each pool, the traits it got with
 * their rolls, and the cultivation roll (paths, realms and skills).
 */
public final class MobConfigurationInstance {
    /**
     * Shared empty instance, used as a holder's default before any roll.
     */
    public static final MobConfigurationInstance EMPTY = new MobConfigurationInstance(List.of(), List.of(), MobTraitRoll.EMPTY);

    /** The entry id picked from the pool with this id. */
    public record PoolSelection(Identifier pool, String entry) {
    }

    private final List<PoolSelection> selections;
    private final List<ResolvedMobTrait> traits;
    private final MobTraitRoll cultivation;

    public MobConfigurationInstance(List<PoolSelection> selections, List<ResolvedMobTrait> traits, MobTraitRoll cultivation) {
        // List.copyOf makes unmodifiable copies, so later changes to the builder's lists cannot
        // reach this instance; it throws on a null element.
        this.selections = List.copyOf(selections);
        this.traits = List.copyOf(traits);
        this.cultivation = cultivation;
    }

    public Iterable<PoolSelection> getSelections() {
        return selections;
    }

    public List<ResolvedMobTrait> getTraits() {
        return traits;
    }

    public MobTraitRoll getCultivation() {
        return cultivation;
    }

    /**
     * Layout: selections: [{pool, entry}], traits: [{trait, paths, skills}], cultivation: {paths, skills}.
     */
    public void write(ValueOutput out) {
        ValueOutput.ValueOutputList selected = out.childrenList("selections");
        for (PoolSelection selection : selections) {
            ValueOutput child = selected.addChild();
            // The pool id is stored as text and parsed back with tryParse on read.
            child.putString("pool", selection.pool().toString());
            child.putString("entry", selection.entry());
        }
        ValueOutput.ValueOutputList traitList = out.childrenList("traits");
        for (ResolvedMobTrait trait : traits) {
            trait.write(traitList.addChild());
        }
        ResolvedMobTrait.writeRoll(out.child("cultivation"), cultivation);
    }

    public static MobConfigurationInstance read(ValueInput in) {
        List<PoolSelection> selections = new ArrayList<>();
        for (ValueInput child : in.childrenListOrEmpty("selections")) {
            // An unparseable pool id makes tryParse return null, and that selection is skipped.
            Identifier pool = Identifier.tryParse(child.getStringOr("pool", ""));
            if (pool != null) selections.add(new PoolSelection(pool, child.getStringOr("entry", "")));
        }
        List<ResolvedMobTrait> traits = new ArrayList<>();
        for (ValueInput child : in.childrenListOrEmpty("traits")) {
            // Catching per entry means one bad trait drops only itself, and the rest of the
            // instance still loads.
            try {
                traits.add(ResolvedMobTrait.read(child));
            } catch (Exception ignored) {
                // A trait entry with a malformed id is dropped.
            }
        }
        // A missing "cultivation" child is passed on as empty input to readRoll.
        return new MobConfigurationInstance(selections, traits, ResolvedMobTrait.readRoll(in.childOrEmpty("cultivation")));
    }
}
