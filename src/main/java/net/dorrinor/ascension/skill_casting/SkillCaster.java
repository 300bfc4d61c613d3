/*
 * Tracks at most one active skill cast per living entity, kept as a data attachment and synced
 * from server to clients. startCast cancels any different current cast, validates and starts the
 * new one, and posts the Start Pre and Post events on the server. endCast, recordDamage and tick
 * all route completion through finishCast, which clears the slot, marks the change and posts End.
 * On the server, resolve pushes the attachment whenever the cast changed or reports dirty state;
 * SyncHandler writes it and, on clients, decodeCast rebuilds or updates the cast and records the
 * entity id in a shared set. The local player ticks its own cast in full to predict it, while
 * other client copies only advance theirs.
 */
package net.dorrinor.ascension.skill_casting;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.core.RegistryAccess;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.attachment.AttachmentSyncHandler;
import net.neoforged.neoforge.attachment.IAttachmentHolder;
import net.neoforged.neoforge.common.NeoForge;
import net.dorrinor.ascension.api.ascension.core.skill.castable.ActiveCastVisualState;
import net.dorrinor.ascension.api.ascension.core.skill.castable.CastingSkillInstance;
import net.dorrinor.ascension.api.ascension.core.skill.castable.data.CastStatus;
import net.dorrinor.ascension.api.ascension.event.skill.SkillCastEvent;
import net.dorrinor.ascension.common.data_attachements.AscensionAttachments;
import net.dorrinor.ascension.impl.core.control.StaggerService;

import org.jspecify.annotations.Nullable;

public class SkillCaster {
    /**
     * Passed to decodeState only when the local player is predicting; every other decode passes 0.
     */
    private static final int PREDICTION_TOLERANCE = 3;
    /**
     * Entity ids whose client copy currently holds a cast, added and removed by SyncHandler.read;
     * the set is static and shared across all entities.
     */
    private static final Set<Integer> CLIENT_CASTERS = new HashSet<>();

    private final LivingEntity entity;
    private @Nullable CastingSkillInstance<?, ?, ?> casting;
    /**
     * Set whenever casting is replaced or cleared so resolve syncs even if the cast itself is not
     * dirty; cleared after a sync or a decode.
     */
    private boolean castChanged;

    public SkillCaster(LivingEntity entity) {
        this.entity = entity;
    }

    /**
     * getData creates the attachment if absent, whereas getExisting returns null instead.
     */
    public static SkillCaster of(LivingEntity entity) {
        return entity.getData(AscensionAttachments.ASCENSION_SKILL_CASTER);
    }

    public static @Nullable SkillCaster getExisting(LivingEntity entity) {
        return entity.getExistingDataOrNull(AscensionAttachments.ASCENSION_SKILL_CASTER);
    }

    public static Set<Integer> clientCasters() {
        return CLIENT_CASTERS;
    }

    public LivingEntity getEntity() {
        return entity;
    }

    public @Nullable CastingSkillInstance<?, ?, ?> getCasting() {
        return casting;
    }

    public @Nullable Identifier getCastingSkill() {
        return casting == null ? null : casting.getSkillId();
    }

    public @Nullable ActiveCastVisualState getActiveCastVisualState() {
        return casting == null ? null : casting.visualState();
    }
    private RegistryAccess access() { return entity.level().registryAccess(); }

    private boolean isPredicting() { return entity.level().isClientSide() && entity instanceof Player player && player.isLocalPlayer(); }

    public boolean startCast(CastingSkillInstance<?, ?, ?> next) {
        // Starting the skill that is already active returns false and leaves the current cast
        // untouched.
        if (casting != null && casting.getSkillId().equals(next.getSkillId())) return false;
        if (StaggerService.isGuardBroken(entity)) {
            sendMessage(Component.literal("Guard broken"));
            return false;
        }

        // The current cast is cancelled before tryCast, so a failed attempt still leaves the
        // entity with no cast.
        endCast(CastStatus.Reason.CANCELLED);
        var result = next.tryCast();
        if (!result.isSuccess()) {
            if (result.message != null) sendMessage(result.message);
            return false;
        }
        var server = !entity.level().isClientSide();
        if (server) {
            // Only the server posts the cancelable Pre event, so a predicting client may start a
            // cast the server then refuses.
            if (NeoForge.EVENT_BUS.post(new SkillCastEvent.Start.Pre(next)).isCanceled()) return false;
        }
        casting = next;
        castChanged = true;
        next.start();
        if (server) NeoForge.EVENT_BUS.post(new SkillCastEvent.Start.Post(next));
        // A cast that is no longer casting right after start() is finished at once, yet startCast
        // still returns true.
        if (!next.isCasting()) finishCast();
        return true;
    }

    public void endCast(CastStatus.Reason reason) {
        if (casting == null) return;
        casting.end(reason);
        finishCast();
    }

    public void invalidateCast() { endCast(CastStatus.Reason.INVALIDATED); }

    public void interruptCast() { endCast(CastStatus.Reason.INTERRUPTED); }

    public void recordDamage(double damage) {
        if (casting == null) return;
        casting.onDamaged(damage);
        // If onDamaged stops the cast, it is finished here so End is posted.
        if (!casting.isCasting()) finishCast();
    }

    private void finishCast() {
        // casting is cleared before finish() and the event, so any nested endCast or finishCast
        // sees no cast and returns early.
        var ended = casting;
        if (ended == null) return;
        casting = null;
        castChanged = true;
        ended.finish();
        if (!entity.level().isClientSide()) NeoForge.EVENT_BUS.post(new SkillCastEvent.End(ended));
    }

    public boolean tick() {
        // Non-predicting client copies only advance and never finish the cast; their cast ends
        // through a decoded sync.
        if (entity.level().isClientSide() && !isPredicting()) {
            if (casting != null) casting.advance();
            return false;
        }
        boolean endedWithInputHeld = false;
        if (casting != null) {
            casting.tick();
            if (!casting.isCasting()) {
                // Read before finishCast clears casting; the return value reports that the cast
                // ended while its input was still held.
                endedWithInputHeld = casting.isInputHeld();
                finishCast();
            }
        }
        resolve();
        return endedWithInputHeld;
    }

    private void sendMessage(Component message) {
        if (!entity.level().isClientSide() && entity instanceof Player player) player.sendOverlayMessage(message);
    }

    public void resolve() {
        if (entity.level().isClientSide()) return;
        // syncData leads to SyncHandler.write and encodeCast; resolveDirty then clears the cast's
        // dirty state and castChanged.
        if (castChanged || (casting != null && casting.isDirty())) {
            entity.syncData(AscensionAttachments.ASCENSION_SKILL_CASTER);
            resolveDirty();
        }
    }

    private void encodeCast(RegistryFriendlyByteBuf buf) {
        // Presence flag first, then the cast encoding, whose leading skill id decodeCast reads
        // with decodeSkillId.
        buf.writeBoolean(casting != null);
        if (casting != null) casting.encode(buf, access());
    }

    private void resolveDirty() {
        if (casting != null) casting.resolveDirty();
        castChanged = false;
    }

    private void decodeCast(RegistryFriendlyByteBuf buf) {
        // When the server reports no cast, any local or predicted cast is invalidated.
        if (!buf.readBoolean()) {
            endCast(CastStatus.Reason.INVALIDATED);
            castChanged = false;
            return;
        }
        var skillId = CastingSkillInstance.decodeSkillId(buf);
        // A matching skill id keeps the existing instance, so predicted state is reconciled rather
        // than replaced.
        if (casting == null || !casting.getSkillId().equals(skillId)) {
            endCast(CastStatus.Reason.INVALIDATED);
            casting = createSyncedCast(skillId);
        }
        // If no cast could be created, the state bytes are still consumed so the buffer stays
        // aligned.
        if (casting == null) CastingSkillInstance.skipState(buf);
        else casting.decodeState(buf, access(), isPredicting() ? PREDICTION_TOLERANCE : 0);
        castChanged = false;
    }

    private @Nullable CastingSkillInstance<?, ?, ?> createSyncedCast(Identifier skillId) {
        // Players prefer a cast built from their handler slot for that skill; otherwise the
        // generic create is used, which may yield null.
        if (entity instanceof Player player) {
            var handler = player.getExistingDataOrNull(AscensionAttachments.ASCENSION_SKILL_CAST_HANDLER);
            var slot = handler == null ? null : handler.findSlot(skillId);
            if (slot != null) return slot.createCast(access());
        }
        return CastingSkillInstance.create(entity, skillId, access());
    }

    public static class SyncHandler implements AttachmentSyncHandler<SkillCaster> {
        @Override
        public void write(RegistryFriendlyByteBuf buf, SkillCaster attachment, boolean initialSync) {
            attachment.encodeCast(buf);
        }

        @Override
        public @Nullable SkillCaster read(IAttachmentHolder holder, RegistryFriendlyByteBuf buf, @Nullable SkillCaster previousValue) {
            if (holder instanceof LivingEntity entity) {
                // On the first sync there is no previous value, so a new caster is built for the
                // entity.
                var caster = previousValue == null ? new SkillCaster(entity) : previousValue;
                caster.decodeCast(buf);
                if (caster.casting != null) CLIENT_CASTERS.add(entity.getId());
                else CLIENT_CASTERS.remove(entity.getId());
                return caster;
            }
            // For holders that are not living entities, the previous value is returned unchanged.
            return previousValue;
        }
    }
}
