/*
 * Holds an entity's cultivation state and routes its changes to clients. Code changes the
 * OriginSource and then calls markDirty with a patch. Patches merge into pendingPatch, and the
 * attachment sync handler writes that patch and clears it, or sends everything on a first sync. Qi
 * is stored raw but always read and set clamped to the max_qi stat that the source computes.
 * Saving writes the source, qi and the suppression flag; syncing sends only the source.
 */
package net.dorrinor.ascension.impl.core.entity;

import net.dorrinor.zenithlib.common.ZenithRegistries;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.neoforged.neoforge.attachment.AttachmentSyncHandler;
import net.neoforged.neoforge.attachment.IAttachmentHolder;
import net.neoforged.neoforge.attachment.IAttachmentSerializer;
import net.dorrinor.ascension.AscensionCraft;
import net.dorrinor.ascension.api.ascension.capabilities.AscensionEntityDataProvider;
import net.dorrinor.ascension.api.ascension.capabilities.EntityQiProvider;
import net.dorrinor.ascension.api.ascension.core.CoreAttachments;
import net.dorrinor.ascension.api.ascension.core.entity.AscensionEntityData;
import net.dorrinor.ascension.api.rpg_engine.source.OriginSource;
import net.dorrinor.ascension.api.rpg_engine.source.OriginSourcePatch;
import net.dorrinor.zenithlib.stats.Stat;
import net.dorrinor.zenithlib.stats.ZenithStatHelper;

import org.jspecify.annotations.Nullable;

/**
 * The cultivation data the mod keeps on every living entity (the CoreAttachments.ENTITY_DATA
 * attachment): its origin source, its qi and whether its cultivation is suppressed. Saved with the
 * entity and synced to the clients that see it; it is also what the entity's capabilities hand out.
 */
public class LivingEntityData implements AscensionEntityData, AscensionEntityDataProvider, EntityQiProvider {

    /**
     * The stat that caps an entity's qi.
     */
    public static final net.minecraft.resources.Identifier MAX_QI_STAT = AscensionCraft.prefix("max_qi");

    /** The mod's own stats; paths, cores and techniques raise max qi through their stat actions. */
    public static final DeferredRegister<Stat> STATS = DeferredRegister.create(ZenithRegistries.STAT_REGISTRY, "ascension");

    static {
        // The stat defaults to 0, so an entity with nothing raising it has a max qi of 0 and holds
        // no qi.
        STATS.register(MAX_QI_STAT.getPath(), () -> new Stat(0));
    }

    private final LivingEntity entity;
    private final OriginSource source;
    private double qi;
    private boolean cultivationSuppressed;
    /**
     * Holds the patches queued since the last regular sync; null means nothing is pending.
     */
    private @Nullable OriginSourcePatch pendingPatch;
    /**
     * True while the serializer reads the source, so any markDirty call made during loading queues
     * its patch without sending a sync.
     */
    private boolean loading;

    public LivingEntityData(LivingEntity entity) {
        this.entity = entity;
        this.source = new OriginSource(entity);
    }

    @Override
    public LivingEntity getEntity() {return entity;}

    @Override
    public LivingEntity entity() {return entity;}

    @Override
    public OriginSource getSource() {return source;}

    @Override
    public boolean hasData() {return true;}

    @Override
    public AscensionEntityData getData() {return this;}

    @Override
    public void markDirty() {
        markDirty(OriginSourcePatch.full(), true);
    }

    /**
     * Queues the patch and, on the server, sends it to the clients that see the entity (propagate).
     */
    @Override
    public void markDirty(OriginSourcePatch patch, boolean propagate) {
        // Patches keep merging until a non-initial sync writes them out and clears the field.
        pendingPatch = pendingPatch == null ? patch : pendingPatch.merge(patch);
        // Nothing is sent while loading, when there is no level, or on the client, but the patch
        // is still queued.
        if (propagate && !loading && entity.level() != null && !entity.level().isClientSide()) {
            entity.syncData(CoreAttachments.ENTITY_DATA);
        }
    }

    @Override
    public boolean isCultivationSuppressed() {return cultivationSuppressed;}

    @Override
    public void setCultivationSuppressed(boolean suppressed) {this.cultivationSuppressed = suppressed;}

    // -----------------------------------
    // Qi
    // -----------------------------------

    @Override
    public double getQi() {return Math.min(qi, getMaxQi());}

    @Override
    public double getMaxQi() {
        Stat stat = ZenithStatHelper.stat(MAX_QI_STAT);
        // A negative stat reads as 0. With a max of 50, a stored qi of 80 reads as 50 from getQi.
        return stat == null ? 0.0D : Math.max(0.0D, source.getStat(stat));
    }

    @Override
    public void regenQi(double amount) {
        // Amounts of zero or less are ignored, and a rise past the max is clamped by setQi.
        if (amount > 0) setQi(getQi() + amount);
    }

    @Override
    public boolean reduceQi(double amount) {
        // Negative amounts and amounts above the available qi are refused and change nothing; with
        // qi 10, reducing by 12 returns false.
        if (amount < 0 || getQi() < amount) return false;
        setQi(getQi() - amount);
        return true;
    }

    @Override
    public void setQi(double qi) {
        // The clamp uses the max at the time of the call. If the max falls later, getQi handles
        // it.
        this.qi = Math.clamp(qi, 0.0D, Math.max(0.0D, getMaxQi()));
    }

    // -----------------------------------
    // Attachment handlers
    // -----------------------------------

    public static class Serializer implements IAttachmentSerializer<LivingEntityData> {
        @Override
        public LivingEntityData read(IAttachmentHolder holder, ValueInput input) {
            LivingEntityData data = new LivingEntityData((LivingEntity) holder);
            // The flag is cleared in finally, so a failed read cannot leave the entity unable to
            // sync.
            data.loading = true;
            try {
                data.source.read(input);
            } finally {
                data.loading = false;
            }
            data.qi = input.getDoubleOr("qi", 0.0D);
            data.cultivationSuppressed = input.getBooleanOr("cultivation_suppressed", false);
            return data;
        }

        @Override
        public boolean write(LivingEntityData attachment, ValueOutput output) {
            attachment.source.write(output);
            // The raw field is written rather than getQi, so a value above the current max
            // survives a save.
            output.putDouble("qi", attachment.qi);
            output.putBoolean("cultivation_suppressed", attachment.cultivationSuppressed);
            return true;
        }
    }

    /**
     * The first sync to a client sends everything; later ones send the queued patch.
     */
    public static class SyncHandler implements AttachmentSyncHandler<LivingEntityData> {
        @Override
        public void write(RegistryFriendlyByteBuf buf, LivingEntityData attachment, boolean initialSync) {
            // An initial sync sends the full source and leaves the queued patch for the next
            // regular sync.
            OriginSourcePatch patch = initialSync || attachment.pendingPatch == null ? OriginSourcePatch.full() : attachment.pendingPatch;
            if (!initialSync) attachment.pendingPatch = null;
            attachment.source.encode(patch, buf);
        }

        @Override
        public @Nullable LivingEntityData read(IAttachmentHolder holder, RegistryFriendlyByteBuf buf, @Nullable LivingEntityData previousValue) {
            // A holder that is not a living entity keeps its previous value unchanged.
            if (!(holder instanceof LivingEntity entity)) return previousValue;
            // An existing object is decoded into in place, so references to it stay current.
            LivingEntityData data = previousValue == null ? new LivingEntityData(entity) : previousValue;
            data.source.decode(buf);
            return data;
        }
    }
}
