/*
 * Defines one cultivation path for data type D. It describes the realm layout (major realms, each
 * with minor realms, names, progress caps and tribulations) and the checks and actions that move
 * an entity's data through it. PathInstance pairs a path with its data and forwards most calls
 * here. PathDataSource calls simulateProgression when a holder is added and removeFromSource when
 * it is removed. Data is created with newData, then saved and synced through the two handlers.
 */
package net.dorrinor.ascension.api.ascension.core.path;

import java.util.function.Consumer;

import net.minecraft.core.RegistryAccess;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.LivingEntity;
import net.dorrinor.ascension.api.ascension.core.path.realm.CompositeRealmDefinition;
import net.dorrinor.ascension.api.ascension.core.path.realm.Realm;
import net.dorrinor.ascension.api.ascension.core.path.realm.TribulationMode;
import net.dorrinor.ascension.api.ascension.core.tribulation.Tribulation;
import net.dorrinor.ascension.api.ascension.core.tribulation.TribulationInstance;
import net.dorrinor.ascension.api.ascension.datapack.path.PathType;
import net.dorrinor.ascension.api.rpg_engine.source.OriginSource;
import net.dorrinor.ascension.api.rpg_engine.source.data_source.util.SerializerHandler;
import net.dorrinor.ascension.api.rpg_engine.source.data_source.util.SyncHandler;

import org.jspecify.annotations.Nullable;

/**
 * A cultivation path: its realms, how progress on it is made and how its realms change.
 *
 * @param <D> the data an entity holds on this path
 */
public interface Path<D extends PathData> {

    PathType getType();

    Component getName(@Nullable D data);

    Component getDescription(@Nullable D data);

    /**
     * The number of major realms.
     */
    int getMaxMajorRealm();

    /**
     * The highest minor realm index of the major realm.
     */
    int getMaxMinorRealm(int majorRealm);

    /**
     * Variant that also receives the entity's data when answering for a major realm.
     */
    int getMaxMinorRealm(D data, int majorRealm);

    Component getMajorRealmName(int majorRealm);

    Component getMinorRealmName(int majorRealm, int minorRealm);

    Component getRealmName(int majorRealm, int minorRealm);

    CompositeRealmDefinition getRealmDefinition(int majorRealm);

    /**
     * The progress needed to fill the given realm. The data overload below is the one
     * PathInstance.getMaxProgress uses.
     */
    double getMaxProgress(int majorRealm, int minorRealm);

    double getMaxProgress(D data);

    /**
     * Null when the realm has no tribulation id.
     */
    @Nullable Identifier getTribulationId(int majorRealm, int minorRealm);

    /**
     * Looks the tribulation up through the registry access; null when there is none to return.
     */
    @Nullable Tribulation<?> getTribulation(int majorRealm, int minorRealm, RegistryAccess access);

    boolean hasTribulation(int majorRealm, int minorRealm);

    TribulationMode getTribulationMode(int majorRealm, int minorRealm);

    boolean canProgress(D data);

    boolean canBreakthrough(D data);

    Realm getPreviousRealm(D data);

    /**
     * PathInstance only asks this while the major realm is 0 or more; from the mortal state it
     * answers 0_0 itself.
     */
    Realm getNextRealm(D data);

    /**
     * Null while no tribulation is running for this data.
     */
    @Nullable TribulationInstance<?> getActiveTribulation(D data);

    boolean canTriggerTribulation(D data, Identifier tribulation);

    /**
     * The beforeStart callback is optional and receives the tribulation instance; the method may
     * return null.
     */
    @Nullable TribulationInstance<?> triggerTribulation(OriginSource source, PathInstance<D> instance, Identifier tribulation,
                                                        LivingEntity target, @Nullable Consumer<TribulationInstance<?>> beforeStart);

    /**
     * Adds the amount of progress for the given instance; entitySource is the entity credited as
     * its cause.
     */
    void progress(OriginSource source, PathInstance<D> instance, double amount, LivingEntity entitySource);

    /**
     * Reached through PathInstance.handleRealmChange.
     */
    void changeRealm(OriginSource source, PathInstance<D> instance, Realm newRealm);

    /**
     * Replays the held realms from the start, running their actions and completed tribulations again.
     */
    void simulateProgression(OriginSource source, PathInstance<D> instance);

    /**
     * Undoes the effects of every held realm, leaving the data as it was.
     */
    void removeFromSource(OriginSource source, PathInstance<D> instance);

    /**
     * Used both for new instances and as the fallback when saved or synced data cannot be read.
     */
    D newData(RegistryAccess access);

    /**
     * Writes and reads the data under the instance's "data" child in NBT.
     */
    SerializerHandler<D> serializerHandler();

    /**
     * Its output is wrapped by PathInstance.encode in a length-prefixed segment.
     */
    SyncHandler<D> syncHandler();
}
