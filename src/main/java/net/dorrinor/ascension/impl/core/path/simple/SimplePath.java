/*
 * Drives per-holder SimplePathData through an ordered list of major realm definitions, each with
 * its own minor realms. progress fills the current realm's bar. When the bar is full, the holder
 * either steps straight to the next realm or gets a tribulation started through
 * TribulationManager, with resolution actions registered for its success and failure. changeRealm
 * walks between realms one step at a time, and at each step it records or removes completed
 * tribulations, runs the progress actions and posts NeoForge realm change events.
 * simulateProgression and removeFromSource replay or unwind that walk, using data.cachedRealms as
 * scratch space. Two inner handlers save the data to storage and sync it over the network.
 */
package net.dorrinor.ascension.impl.core.path.simple;

import io.netty.buffer.ByteBuf;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.function.Consumer;

import net.minecraft.core.RegistryAccess;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.neoforged.neoforge.common.NeoForge;
import net.dorrinor.ascension.AscensionCraft;
import net.dorrinor.ascension.api.ascension.core.CoreRegistries;
import net.dorrinor.ascension.api.ascension.core.path.Path;
import net.dorrinor.ascension.api.ascension.core.path.PathInstance;
import net.dorrinor.ascension.api.ascension.core.path.realm.Realm;
import net.dorrinor.ascension.api.ascension.core.path.realm.TribulationMode;
import net.dorrinor.ascension.api.ascension.core.progression.ProgressActionHolder;
import net.dorrinor.ascension.api.ascension.core.progression.ProgressDirection;
import net.dorrinor.ascension.api.ascension.core.tribulation.Tribulation;
import net.dorrinor.ascension.api.ascension.core.tribulation.TribulationInstance;
import net.dorrinor.ascension.api.ascension.core.tribulation.TribulationManager;
import net.dorrinor.ascension.api.ascension.datapack.path.PathType;
import net.dorrinor.ascension.api.ascension.datapack.path.realm.PathRealmChangeEvent;
import net.dorrinor.ascension.api.rpg_engine.source.OriginSource;
import net.dorrinor.ascension.api.rpg_engine.source.data_source.util.SerializerHandler;
import net.dorrinor.ascension.api.rpg_engine.source.data_source.util.SyncHandler;
import net.dorrinor.ascension.impl.core.path.CompletedTribulation;
import net.dorrinor.ascension.impl.core.path.realms.BreakthroughBehaviour;
import net.dorrinor.ascension.impl.core.path.realms.MajorRealm;
import net.dorrinor.ascension.impl.core.path.realms.MajorRealmDefinition;
import net.dorrinor.ascension.impl.core.tribulation.action.ClearRealmProgressResolutionAction;
import net.dorrinor.ascension.impl.core.tribulation.action.EndBreakthroughResolutionAction;
import net.dorrinor.ascension.impl.core.tribulation.action.RealmChangeResolutionAction;
import net.dorrinor.ascension.impl.datapack.path.AscensionPathTypes;

import org.jspecify.annotations.Nullable;

/**
 * Holds only definition data; per-holder state is passed in as SimplePathData or PathInstance on
 * each call.
 */
public class SimplePath implements Path<SimplePathData> {

    /**
     * The handlers are inner classes so they can resolve MajorRealmDefinitions from this path when
     * they rebuild data.
     */
    private final SerializerHandler<SimplePathData> serializerHandler = new DataSerializerHandler();
    private final SyncHandler<SimplePathData> syncHandler = new DataSyncHandler();



    private final Component name;
    private final Component description;

    /**
     * Indexed by major realm number; its size is the major realm count that getMaxMajorRealm
     * reports.
     */
    private final List<MajorRealmDefinition> realmDefinitions;

    /**
     * Run with a direction and a realm salt at every step of changeRealm, and once more by
     * removeFromSource.
     */
    private final ProgressActionHolder actions;

    public SimplePath(Component name, Component description, List<MajorRealmDefinition> realmDefinitions, ProgressActionHolder actions) {
        this.name = name;
        this.description = description;
        this.realmDefinitions = realmDefinitions;
        this.actions = actions;
    }

    public List<MajorRealmDefinition> getMajorRealmDefinitions() {
        return this.realmDefinitions;
    }

    public ProgressActionHolder getProgressActionHolder() {
        return this.actions;
    }

    @Override
    public PathType getType() {
        return AscensionPathTypes.SIMPLE_PATH_TYPE.get();
    }

    @Override
    public Component getName(@Nullable SimplePathData data) {
        return name;
    }
    @Override
    public Component getDescription(@Nullable SimplePathData data) {
        return description;
    }

    @Override
    public int getMaxMajorRealm() {
        // This is a count, not an index, so the last major realm is size minus one, which is what
        // canProgress and canBreakthrough compare against.
        return realmDefinitions.size();
    }

    @Override
    public int getMaxMinorRealm(int majorRealm) {
        return getRealmDefinition(majorRealm).getMaxRealm();
    }

    @Override
    public Component getMajorRealmName(int majorRealm) {
        return getRealmDefinition(majorRealm).getName();
    }

    @Override
    public Component getMinorRealmName(int majorRealm, int minorRealm) {
        return getRealmDefinition(majorRealm).getMinorRealmName(minorRealm);
    }

    @Override
    public Component getRealmName(int majorRealm, int minorRealm) {
        // A negative major realm means no realm has been reached yet, so the literal name is shown
        // instead of indexing the list.
        return majorRealm < 0 ? Component.literal("Mortal") : getRealmDefinition(majorRealm).getCompositeRealmName(minorRealm);
    }

    @Override
    public MajorRealmDefinition getRealmDefinition(int majorRealm) {
        // Returns null only for an empty definition list; an out-of-range index still makes
        // List.get throw IndexOutOfBoundsException.
        return realmDefinitions.isEmpty() ? null : realmDefinitions.get(majorRealm);
    }

    @Override
    public double getMaxProgress(int majorRealm, int minorRealm) {
        return getRealmDefinition(majorRealm).getMaxProgress(minorRealm);
    }

    @Override
    public Identifier getTribulationId(int majorRealm, int minorRealm) {
        return getRealmDefinition(majorRealm).getRealmTribulationId(minorRealm);
    }

    @Override
    public Tribulation<?> getTribulation(int majorRealm, int minorRealm, RegistryAccess access) {
        return CoreRegistries.safeAccess(CoreRegistries.TRIBULATION_REGISTRY, getTribulationId(majorRealm, minorRealm), access);
    }

    @Override
    public boolean hasTribulation(int majorRealm, int minorRealm) {
        // A realm with no configured tribulation id breaks through by a plain realm change in
        // tryBreakthrough.
        return getTribulationId(majorRealm, minorRealm) != null;
    }

    @Override
    public TribulationMode getTribulationMode(int majorRealm, int minorRealm) {
        return getRealmDefinition(majorRealm).getRealmTribulationMode(minorRealm);
    }

    @Override
    public void progress(OriginSource source, PathInstance<SimplePathData> instance, double amount, LivingEntity entitySource) {
        var data = instance.getData();
        // Progress is capped at the current minor realm's maximum, so any surplus is dropped
        // rather than carried into the next realm. Example: 90 of max 100 plus 25 stores 100.
        data.progress = Math.min(data.progress + amount, getMaxProgress(data));
        if (!canBreakthrough(data)) {
            return;
        }

        // Only INSTANT behaviour advances here; any other behaviour leaves the full bar waiting,
        // for example for triggerTribulation.
        BreakthroughBehaviour behaviour = currentRealm(data).definition().getBreakthroughBehaviour(currentMinorRealm(data));
        if (behaviour == BreakthroughBehaviour.INSTANT) {
            tryBreakthrough(source, instance, entitySource);
        }
        else if (behaviour == BreakthroughBehaviour.NONE) {

        }
    }

    @Override
    public double getMaxProgress(SimplePathData data) {
        return currentRealm(data).definition().getMaxProgress(currentMinorRealm(data));
    }
    @Override
    public boolean canProgress(SimplePathData data) {

        // Progress may grow only while the bar is below the maximum, no tribulation is active, and
        // the holder is not at the last minor realm of the last major realm. canBreakthrough
        // differs only in requiring a full bar.
        MajorRealm currentRealm = currentRealm(data);
        int minorRealm = currentRealm.getCurrentRealm();
        boolean isProgressFull = currentRealm.definition().getMaxProgress(minorRealm) <= data.progress;

        boolean maxMajorRealm = getMaxMajorRealm() - 1 == data.getCurrentMajorRealm();
        boolean maxMinorRealm = getMaxMinorRealm(data, data.getCurrentMajorRealm()) == currentMinorRealm(data);

        return !isProgressFull && !isBreakingThrough(data) && !(maxMinorRealm && maxMajorRealm);

    }
    @Override
    public boolean canBreakthrough(SimplePathData data) {
        MajorRealm currentRealm = currentRealm(data);
        int minorRealm = currentRealm.getCurrentRealm();
        boolean isProgressFull = currentRealm.definition().getMaxProgress(minorRealm) <= data.progress;
        boolean maxMajorRealm = getMaxMajorRealm() - 1 == data.getCurrentMajorRealm();
        boolean maxMinorRealm = getMaxMinorRealm(data, data.getCurrentMajorRealm()) == currentMinorRealm(data);

        return isProgressFull && !isBreakingThrough(data) && !(maxMinorRealm && maxMajorRealm);

    }

    @Override
    public int getMaxMinorRealm(SimplePathData data, int majorRealm) {
        // With no major realm reached yet there are no minor realms to climb, so 0 is returned
        // whatever majorRealm is.
        return data.getCurrentMajorRealm() < 0 ? 0 : getMaxMinorRealm(majorRealm);
    }

    @Override
    public Realm getPreviousRealm(SimplePathData data) {
        int majorRealm = data.getCurrentMajorRealm();
        int minorRealm = currentMinorRealm(data);
        // At 0_0 there is nothing below, so the current realm itself is returned.
        if (minorRealm == 0 && majorRealm == 0) {
            return data.getCurrentRealm();
        }
        // Stepping down from minor 0 lands on the top minor realm of the previous major realm; for
        // example, 2_0 with major 1 having max 3 gives 1_3.
        return minorRealm == 0 ? Realm.of(majorRealm - 1, getMaxMinorRealm(data, majorRealm - 1)) : Realm.of(majorRealm, minorRealm - 1);
    }

    @Override
    public Realm getNextRealm(SimplePathData data) {
        int majorRealm = data.getCurrentMajorRealm();
        int minorRealm = currentMinorRealm(data);
        // A limit break lets the minor realm rise past its definition's maximum instead of moving
        // on to the next major realm. With max 3 at 1_3, the result is 2_0 normally and 1_4 when
        // limit broken.
        return minorRealm ==  getMaxMinorRealm(data, majorRealm) && !data.isLimitBroken() ? Realm.of(majorRealm + 1, 0) : Realm.of(majorRealm, minorRealm + 1);
    }

    private MajorRealm currentRealm(SimplePathData data) {
        if (data.realms.isEmpty()) {
            // Lazily seeds the first major realm, so realms is non-empty after any call, which
            // newData relies on. The last entry is treated as the current major realm.
            data.realms.add(MajorRealm.of(getRealmDefinition(0)));
        }
        return data.realms.getLast();
    }

    private int currentMinorRealm(SimplePathData data) {
        return currentRealm(data).getCurrentRealm();
    }

    private @Nullable UUID getActiveTribulationId(SimplePathData data) {
        if (data.activeTribulationId == null) {
            return null;
        }

        // An id the manager no longer knows is cleared, so isBreakingThrough stops reporting it;
        // with no manager available, the stored id is kept.
        TribulationManager manager = TribulationManager.getInstance();
        if (manager != null && !manager.has(data.activeTribulationId)) {
            data.activeTribulationId = null;
        }

        return data.activeTribulationId;
    }

    @Override
    public @Nullable TribulationInstance<?> getActiveTribulation(SimplePathData data) {
        UUID id = getActiveTribulationId(data);
        TribulationManager manager = TribulationManager.getInstance();
        return id != null && manager != null ? manager.get(id) : null;
    }

    public boolean isBreakingThrough(SimplePathData data) {
        return getActiveTribulationId(data) != null;
    }

    @Override
    public boolean canTriggerTribulation(SimplePathData data, Identifier tribulation) {
        // Manual triggering is allowed only for the exact tribulation configured for the current
        // realm, in MANUAL mode, with a full bar.
        if(data.getCurrentMajorRealm()<0||tribulation==null){return false;}
        int majorRealm=data.getCurrentMajorRealm();
        int minorRealm=currentMinorRealm(data);
        return tribulation.equals(getTribulationId(majorRealm,minorRealm))
                &&getTribulationMode(majorRealm,minorRealm)==TribulationMode.MANUAL
                &&canBreakthrough(data);
    }

    @Override
    public @Nullable TribulationInstance<?> triggerTribulation(
            OriginSource source,
            PathInstance<SimplePathData> instance,
            Identifier tribulation,
            LivingEntity target,
            @Nullable Consumer<TribulationInstance<?>> beforeStart) {
        SimplePathData data = instance.getData();
        if (!canTriggerTribulation(data,tribulation)) { return null; }
        return startTribulation(source,instance,tribulation,target,beforeStart);
    }

    private @Nullable TribulationInstance<?> startTribulation(
            OriginSource source,
            PathInstance<SimplePathData> instance,
            Identifier tribulationId,
            LivingEntity target,
            @Nullable Consumer<TribulationInstance<?>> beforeStart) {
        SimplePathData data = instance.getData();
        // Only one tribulation runs per path data; a second request, or one made with no manager,
        // yields null and changes nothing.
        if (getActiveTribulationId(data) != null) { return null; }
        TribulationManager manager = TribulationManager.getInstance();
        if (manager == null) { return null; }
        Identifier pathId = instance.getPathId();
        // On success the action gets the realm held at start and a change of 1. On failure both
        // actions get the path id, and the progress-clearing one also gets that same starting
        // realm.
        TribulationInstance<?> started = manager
                .create(tribulationId)
                .targeting(target)
                .onSuccess(new RealmChangeResolutionAction(pathId,data.getCurrentRealm(),1))
                .onFailure(
                        new EndBreakthroughResolutionAction(pathId),
                        new ClearRealmProgressResolutionAction(pathId,data.getCurrentRealm()))
                .beforeStart(beforeStart)
                .startInstance();
        // A null result from startInstance leaves no active id, so another attempt can be made
        // later.
        data.activeTribulationId = started == null ? null : started.getId();
        return started;
    }

    public void completeBreakthrough(
            OriginSource source,
            PathInstance<SimplePathData> instance,
            Realm realm,
            TribulationInstance<?> tribulation,
            int realmChange) {
        SimplePathData data = instance.getData();
        // The active id is released before the checks, so even a stale or mismatched result no
        // longer blocks new breakthroughs.
        endBreakthrough(instance,tribulation.getId());
        // The result is applied only if the holder is still in the realm the tribulation started
        // from and that realm's configured tribulation is still this one.
        if (!data.getCurrentRealm().equals(realm)) { return; }
        if (!tribulation.getTribulationId().equals(getTribulationId(realm.majorRealm(),realm.minorRealm()))) {
            return;
        }

        // The record is keyed by the realm broken through from; the changeRealm step out of that
        // realm then revalidates it via completeTribulationForRealm.
        data.completedTribulations.put(realm,CompletedTribulation.of(tribulation));
        Realm target = realm;
        // Builds the destination one step per realmChange. While the target stays in the current
        // limit-broken major realm, the minor number simply rises; otherwise Realm.getNext
        // decides. Example: 1_3, max 3, limit broken, change 2 gives 1_5.
        for (int i = 0; i < realmChange; i++) {
            target = target.majorRealm() == data.getCurrentMajorRealm() && currentRealm(data).isLimitBroken()
                    ? Realm.of(target.majorRealm(),target.minorRealm()+1)
                    : Realm.getNext(target,this);
        }
        changeRealm(source,instance,target);
        // changeRealm already zeroes progress at every step; this line also covers a realmChange
        // of 0, where no step is taken.
        data.progress=0;
    }

    public void endBreakthrough(PathInstance<SimplePathData> instance, UUID tribulation) {
        SimplePathData data = instance.getData();
        // Only the matching id is cleared, so a late callback from an older tribulation cannot end
        // a newer one.
        if (tribulation.equals(data.activeTribulationId)) {
            data.activeTribulationId = null;
        }
    }

    public void clearRealmProgress(PathInstance<SimplePathData> instance, Realm realm) {
        SimplePathData data = instance.getData();
        // Ignored once the holder has left that realm, so a late failure does not wipe progress in
        // another realm.
        if (data.getCurrentRealm().equals(realm)) {
            data.progress = 0;
        }
    }

    private void completeTribulationForRealm(SimplePathData data,Realm realm,OriginSource source) {
        // previousRealm is -1_0 when the first realm is entered from nothing, and no tribulation
        // belongs to it.
        if (realm.majorRealm() < 0) { return; }
        CompletedTribulation<?> completedTribulation = data.completedTribulations.get(realm);
        Identifier tribulationId = getTribulationId(realm.majorRealm(),realm.minorRealm());
        Tribulation<?> tribulation = CoreRegistries.safeAccess(CoreRegistries.TRIBULATION_REGISTRY,tribulationId,source.getRegistryAccess());
        // If the lookup yields no tribulation, any stale record for the realm is dropped and
        // nothing is added.
        if (tribulation == null) {
            data.completedTribulations.remove(realm);
            return;
        }

        // A stored record for the same tribulation is revalidated against the current registries;
        // otherwise a fresh record replaces it. onAdded runs in both cases, on every step up out
        // of this realm.
        if (completedTribulation != null && completedTribulation.id().equals(tribulationId)) {
            completedTribulation = completedTribulation.revalidate(source.getRegistryAccess());
        }else {
            completedTribulation = CompletedTribulation.fresh(tribulationId,tribulation);
        }
        data.completedTribulations.put(realm,completedTribulation);
        completedTribulation.onAdded(source);
    }

    private void removeTribulationForRealm(SimplePathData data,Realm realm,OriginSource source) {
        // onRemoved runs only when a record existed, so walking down through realms without
        // tribulations does nothing here.
        CompletedTribulation<?> completedTribulation = data.completedTribulations.remove(realm);
        if (completedTribulation == null) { return; }
        completedTribulation.onRemoved(source);
    }

    public void limitBreakRealm(OriginSource source, PathInstance<SimplePathData> instance, int realm, Identifier limitBreakSource) {
        SimplePathData data = instance.getData();
        // The index is a position in data.realms; a major realm that has not been reached yet is
        // ignored.
        if (realm >= data.realms.size()) {
            return;
        }
        data.realms.get(realm).setLimitBroken(true,limitBreakSource);
    }

    public void removeRealmLimitBreak(OriginSource source, PathInstance<SimplePathData> instance, int realm, Identifier limitBreakSource) {
        SimplePathData data = instance.getData();
        if (realm >= data.realms.size()) {
            return;
        }
        // When setLimitBroken reports true nothing more happens; otherwise the holder is walked
        // down to minor 0 of the current major realm.
        if (data.realms.get(realm).setLimitBroken(false,limitBreakSource)) {
            return;
        }
        changeRealm(source,instance,Realm.of(data.getCurrentMajorRealm(),0));
    }

    private void tryBreakthrough(OriginSource source, PathInstance<SimplePathData> instance, LivingEntity entitySource) {
        SimplePathData data = instance.getData();
        int majorRealm = data.getCurrentMajorRealm();
        int minorRealm = currentMinorRealm(data);
        Identifier tribulation = getTribulationId(majorRealm, minorRealm);

        // Without a tribulation the full bar is enough: a limit-broken major realm climbs one
        // minor realm, and otherwise Realm.getNext may cross into the next major realm.
        if (tribulation == null) {
            if (currentRealm(data).isLimitBroken()) {
                changeRealm(source,instance,Realm.of(majorRealm,minorRealm+1));
            }else {
                changeRealm(source,instance,Realm.getNext(Realm.of(majorRealm,minorRealm),this));
            }
        }
        else if (getTribulationMode(majorRealm,minorRealm) == TribulationMode.AUTO) {
            // AUTO tribulations start at once against the progressing entity; MANUAL ones wait for
            // triggerTribulation, which also requires a full bar.
            startTribulation(source, instance, tribulation, entitySource, null);
        }

    }

    private void onRealmUp(OriginSource source, PathInstance<SimplePathData> instance) {
        // The salt names the realm just entered, so actions can differ per realm.
        this.actions.run(source,instance.getPathId(),instance, ProgressDirection.UP,instance.getData().getCurrentRealm().asSalt());
    }

    private void broadcastRealmUp(OriginSource source,PathInstance<SimplePathData> instance,Realm oldRealm) {
        SimplePathData data = instance.getData();
        // The event pairs the realm now held with oldRealm, so it has to be posted after the state
        // change.
        PathRealmChangeEvent.PathRealmUpEvent event = new PathRealmChangeEvent.PathRealmUpEvent(source,
                Realm.of(data.getCurrentMajorRealm(), currentMinorRealm(data)),
                oldRealm,
                instance.getPathId(),
                instance);
        NeoForge.EVENT_BUS.post(event);
    }

    private void onRealmDown(OriginSource source, PathInstance<SimplePathData> instance) {
        // Going down, getNextRealm from the new current realm gives the realm just left, so DOWN
        // actions use the salt that UP actions used on entering it. Example: dropping from 1_2 to
        // 1_1 uses the salt of 1_2.
        this.actions.run(source,instance.getPathId(),instance, ProgressDirection.DOWN,getNextRealm(instance.getData()).asSalt());
    }

    private void broadcastRealmDown(OriginSource source,PathInstance<SimplePathData> instance,Realm oldRealm) {
        SimplePathData data = instance.getData();
        PathRealmChangeEvent.PathRealmDownEvent event = new PathRealmChangeEvent.PathRealmDownEvent(source,
                Realm.of(data.getCurrentMajorRealm(), currentMinorRealm(data)),
                oldRealm,
                instance.getPathId(),
                instance);
        NeoForge.EVENT_BUS.post(event);
    }

    private void addNewMajorRealm(SimplePathData data) {
        // Cached realms filled by simulateProgression or removeFromSource are reused front first,
        // keeping their stored state; otherwise a fresh realm is built from the next definition.
        if (data.cachedRealms.isEmpty()) {
            data.realms.add(MajorRealm.of(getRealmDefinition(data.getCurrentMajorRealm()+1)));
        }else {
            data.realms.add(data.cachedRealms.removeFirst());
        }
    }

    @Override
    public void changeRealm(OriginSource source, PathInstance<SimplePathData> instance, Realm newRealm) {
        SimplePathData data = instance.getData();
        // A negative major realm means nothing has been reached yet; the walk then starts at 0_0
        // and keeps that first entry, so the first realm is actually entered.
        boolean fromStart = data.getCurrentMajorRealm() < 0;
        var oldRealm = fromStart ? Realm.of(0, 0) : Realm.of(data.getCurrentMajorRealm(), currentMinorRealm(data));
        var traversedRealms = Realm.getRange(oldRealm,newRealm,this);
        var direction = ProgressDirection.UP;
        // Walking down uses the reversed range so the steps run from the old realm toward the new
        // one.
        if (oldRealm.compareTo(newRealm) > 0) {
            direction = ProgressDirection.DOWN;
            traversedRealms = traversedRealms.reversed();
        }
        if (!fromStart) {
            // Otherwise the first entry is the realm already held, and it is skipped.
            traversedRealms.removeFirst();
        }

        while (!traversedRealms.isEmpty()) {
            Realm realm = traversedRealms.removeFirst();

            // Recomputed before each step; it is the realm being left, which is also the key for
            // the tribulation completed when stepping up.
            Realm previousRealm = data.getCurrentMajorRealm() < 0
                    ? Realm.of(-1,0)
                    : Realm.of(data.getCurrentMajorRealm(),currentMinorRealm(data));

            if (direction == ProgressDirection.UP) {
                // Going up within the same major realm records the tribulation of the realm left,
                // then moves the minor number.
                if (realm.majorRealm() == data.getCurrentMajorRealm()) {
                    completeTribulationForRealm(data,previousRealm,source);
                    currentRealm(data).setCurrentRealm(realm.minorRealm());
                    onRealmUp(source, instance);
                    broadcastRealmUp(source,instance,previousRealm);
                }
                else {
                    completeTribulationForRealm(data,previousRealm,source);
                    // Crossing into a new major realm appends it, possibly taken from the cache.
                    addNewMajorRealm(data);
                    if (currentRealm(data).isLimitBroken()) {
                        // A restored limit-broken realm may sit above its maximum. index finds the
                        // end of the leading queue entries for this major realm, and minor realms
                        // max+1 up to the stored one are inserted there so the walk climbs back.
                        // Example: queue 2_1, 2_2, 2_3, 3_0 with max 3 and stored 5 becomes 2_1
                        // through 2_5, then 3_0.
                        int index = 0;
                        for (int i = 0; i <= traversedRealms.size();i++) {
                            index = i;
                            if (i >= traversedRealms.size()) {
                                break;
                            }
                            Realm maybeRealm = traversedRealms.get(i);
                            if (maybeRealm.majorRealm() != data.getCurrentMajorRealm()) {
                                break;
                            }
                        }
                        for (int minorRealm = currentRealm(data).definition().getMaxRealm() + 1; minorRealm <= currentRealm(data).getCurrentRealm(); minorRealm++) {
                            traversedRealms.add(index,Realm.of(data.getCurrentMajorRealm(),minorRealm));
                            index++;
                        }
                    }

                    // Every new major realm is entered at minor 0; the queued steps then climb
                    // through it.
                    if (currentRealm(data).getCurrentRealm() != 0) {
                        currentRealm(data).setCurrentRealm(0);
                    }
                    onRealmUp(source, instance);
                    broadcastRealmUp(source,instance,previousRealm);
                }
            }
            else {
                if (realm.majorRealm() == data.getCurrentMajorRealm()) {
                    // Going down removes the record keyed by the destination realm, since that
                    // realm's tribulation was what led out of it.
                    removeTribulationForRealm(data,realm,source);
                    currentRealm(data).setCurrentRealm(realm.minorRealm());
                    onRealmDown(source, instance);
                    broadcastRealmDown(source,instance,previousRealm);
                }
                else {
                    removeTribulationForRealm(data,realm,source);
                    // Leaving a major realm drops it entirely; the previous major realm keeps the
                    // minor number it had.
                    data.realms.removeLast();
                    // After stepping back into a limit-broken major realm above its max, the minor
                    // realms below its current one, down to its max, are pushed to the front in
                    // descending order. For example, max 3 and current 5 queue x_4, then x_3, ahead
                    // of the rest, so they are left one by one.
                    if (currentRealm(data).isLimitBroken() && currentRealm(data).getCurrentRealm() > currentRealm(data).definition().getMaxRealm()) {
                        for (int minorRealm = currentRealm(data).definition().getMaxRealm(); minorRealm < currentRealm(data).getCurrentRealm(); minorRealm++) {
                            traversedRealms.addFirst(Realm.of(data.getCurrentMajorRealm(),minorRealm));
                        }
                    }
                    onRealmDown(source, instance);
                    broadcastRealmDown(source,instance,previousRealm);
                }
            }
            // Every step, up or down, starts the new realm with an empty bar.
            data.progress = 0;

        }
    }

    @Override
    public void simulateProgression(OriginSource source, PathInstance<SimplePathData> instance) {
        SimplePathData data = instance.getData();
        boolean realmsDiscarded = false;
        // Moves every realm into cachedRealms in order. A realm above its maximum without a limit
        // break is kept at minor 0, and everything after it is discarded, along with progress.
        while (!data.realms.isEmpty()) {
            MajorRealm realm = data.realms.removeFirst();

            data.cachedRealms.add(realm);

            if (realm.definition().getMaxRealm() < realm.getCurrentRealm() && !realm.isLimitBroken()) {
                data.realms.clear();
                realm.setCurrentRealm(0);
                data.progress = 0;
                realmsDiscarded = true;
            }
        }

        // Progress is saved here because each changeRealm step zeroes it.
        double cachedProgress = data.progress;
        if (data.cachedRealms.isEmpty()) { return;}
        MajorRealm finalRealm = data.cachedRealms.getLast();

        // The target is clamped to the definition maximum, and changeRealm's limit-break insertion
        // climbs any higher stored minor realm. Example: max 4 with stored 6 and limit broken
        // targets x_4, then x_5 and x_6 are walked.
        int minorRealm = finalRealm.definition().getMaxRealm() < finalRealm.getCurrentRealm() ? finalRealm.definition().getMaxRealm() : finalRealm.getCurrentRealm();
        // changeRealm re-walks to the target, re-running actions, events and tribulation records
        // for each step, while addNewMajorRealm pulls the cached realms back in order.
        changeRealm(source,instance,Realm.of(data.cachedRealms.size()-1,minorRealm));
        data.cachedRealms.clear();
        data.progress = cachedProgress;
        UUID activeTribulation = getActiveTribulationId(data);
        // If any realms were discarded, a running tribulation is cancelled and its id released.
        if (realmsDiscarded && activeTribulation != null) {
            TribulationManager manager = TribulationManager.getInstance();
            if (manager != null) { manager.cancel(activeTribulation); }
            data.activeTribulationId = null;
        }
    }

    @Override
    public void removeFromSource(OriginSource source, PathInstance<SimplePathData> instance) {
        SimplePathData data = instance.getData();
        // There is nothing to undo if no major realm has been reached.
        if (data.getCurrentMajorRealm() < 0) { return; }

        // The full state is saved first, because walking down to 0_0 removes completed
        // tribulations and later major realms.
        for(MajorRealm realm : data.realms) {
            data.cachedRealms.add(MajorRealm.of(realm));
        }
        Map<Realm,CompletedTribulation<?>> cachedTribulations = new HashMap<>(data.completedTribulations);

        double cachedProgress = data.progress;
        // Walking to 0_0 fires DOWN actions and events for every realm above it; the first realm
        // is then dropped and its DOWN actions are run directly with the 0_0 salt.
        changeRealm(source,instance,Realm.of(0, 0));
        data.realms.removeFirst();
        this.actions.run(source,instance.getPathId(),instance,ProgressDirection.DOWN,"0_0");
        // The saved realms, tribulation records and progress are then put back, so only the
        // effects are undone.
        data.realms.clear();
        data.realms.addAll(data.cachedRealms);
        data.cachedRealms.clear();
        data.completedTribulations.clear();
        data.completedTribulations.putAll(cachedTribulations);
        data.progress = cachedProgress;
    }

    @Override
    public SimplePathData newData(RegistryAccess access) {
        SimplePathData data = new SimplePathData();
        // Seeds the first major realm so that fresh data already has a current realm.
        currentRealm(data);
        return data;
    }

    @Override
    public SerializerHandler<SimplePathData> serializerHandler() {
        return this.serializerHandler;
    }

    @Override
    public SyncHandler<SimplePathData> syncHandler() {
        return this.syncHandler;
    }



    private final class DataSerializerHandler implements SerializerHandler<SimplePathData> {

        @Override
        public SimplePathData read(ValueInput input, RegistryAccess access) {
            SimplePathData data = new SimplePathData();
            data.progress = input.getDoubleOr("progress",0.0);

            ValueInput.ValueInputList realmsInput = input.childrenListOrEmpty("realms");
            for (ValueInput realmInput : realmsInput) {
                // Each saved entry keeps only its minor realm; the definition is chosen from
                // data.getCurrentMajorRealm() + 1 before the entry is added.
                MajorRealm realm = MajorRealm.of(SimplePath.this.getRealmDefinition(data.getCurrentMajorRealm() + 1));
                realm.setCurrentRealm(realmInput.getIntOr("minor_realm",0));
                data.realms.add(realm);
            }

            ValueInput.ValueInputList completedTribulationsInput = input.childrenListOrEmpty("completed_tribulations");
            for (ValueInput completedTribulationInput : completedTribulationsInput) {
                // Entries whose tribulation no longer resolves, or whose read returns null, are
                // skipped with a debug log instead of failing the whole read.
                Realm realm = Realm.of(completedTribulationInput.getIntOr("major_realm",0),completedTribulationInput.getIntOr("minor_realm",0));
                Identifier tribulationId = completedTribulationInput.read("tribulation", Identifier.CODEC).orElse(null);
                Tribulation<?> tribulation = CoreRegistries.safeAccess(CoreRegistries.TRIBULATION_REGISTRY,tribulationId,access);
                CompletedTribulation<?> completedTribulation = tribulation == null ? null : CompletedTribulation.read(tribulationId,tribulation,completedTribulationInput,access);
                if (completedTribulation == null) {
                    AscensionCraft.LOGGER.debug("Invalid completed tribulation {} discarding", tribulationId);
                    continue;
                }
                data.completedTribulations.put(realm,completedTribulation);
            }

            // The active tribulation is stored as a UUID string; an absent key leaves no
            // tribulation active, while a malformed string makes UUID.fromString throw.
            Optional<String> tribulationId = input.getString("tribulation");
            tribulationId.ifPresent(s -> data.activeTribulationId = UUID.fromString(s));
            return data;
        }

        @Override
        public void write(SimplePathData data, ValueOutput output, RegistryAccess access) {
            // Must mirror read in keys and nesting; each realm entry carries only its minor
            // number.
            output.putDouble("progress",data.getProgress());
            ValueOutput.ValueOutputList realmsOutput =  output.childrenList("realms");

            for (MajorRealm majorRealm : data.realms) {
                ValueOutput majorRealmOutput = realmsOutput.addChild();
                majorRealmOutput.putInt("minor_realm",majorRealm.getCurrentRealm());
            }
            ValueOutput.ValueOutputList completedTribulationsOutput = output.childrenList("completed_tribulations");
            // Each completed tribulation writes its realm coordinates next to its own data so read
            // can rebuild the map key.
            for (Realm realm : data.completedTribulations.keySet()) {
                ValueOutput completedTribulationOutput = completedTribulationsOutput.addChild();
                completedTribulationOutput.putInt("major_realm",realm.majorRealm());
                completedTribulationOutput.putInt("minor_realm",realm.minorRealm());
                data.completedTribulations.get(realm).write(completedTribulationOutput);
            }
            if (data.activeTribulationId != null) {
                output.putString("tribulation",data.activeTribulationId.toString());
            }
        }
    }

    private final class DataSyncHandler implements SyncHandler<SimplePathData> {
        @Override
        public void decode(SimplePathData data, ByteBuf buf, RegistryAccess access) {
            // Replaces the realm list wholesale, and entry i takes definition i. The field order
            // must match encode: count, realms, then progress.
            data.realms.clear();
            int size = buf.readInt();
            for(int i = 0; i < size; i++) {
                data.realms.add(MajorRealm.of(buf,SimplePath.this.getRealmDefinition(i)));
            }
            data.progress = buf.readDouble();
        }

        @Override
        public void encode(SimplePathData data, ByteBuf buf, RegistryAccess access) {
            // Only realms and progress are sent; completed tribulations, the active tribulation id
            // and cached realms stay on this side.
            buf.writeInt(data.realms.size());
            for(MajorRealm realm : data.realms) {
                realm.encode(buf);
            }
            buf.writeDouble(data.progress);
        }
    }

}
