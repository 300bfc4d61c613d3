/*
 * Holds the live state of one cast: the caster, the castable skill, equip data fixed at creation,
 * replaceable cast data, the current phase with per-phase and total tick counters, a CastStatus,
 * and a dirty flag for sync. tryCast, start, tick, finish, onDamaged and visualState forward to
 * the matching skill callback, and the skill moves the cast along through setPhase and end. Phase
 * changes run the skill callback and post a SkillCastEvent only when the caster's level is not
 * client-side. encode writes the skill id and then a length-prefixed block. The reader takes the
 * id with decodeSkillId, then consumes the block with decodeState or skipState.
 */
package net.dorrinor.ascension.api.ascension.core.skill.castable;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import java.util.Objects;

import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.neoforge.common.NeoForge;
import net.dorrinor.ascension.AscensionCraft;
import net.dorrinor.ascension.api.ascension.core.skill.SkillData;
import net.dorrinor.ascension.api.ascension.core.skill.castable.data.CastResult;
import net.dorrinor.ascension.api.ascension.core.skill.castable.data.CastStatus;
import net.dorrinor.ascension.api.ascension.event.skill.SkillCastEvent;
import net.dorrinor.zenithlib.common.ZenithAttachments;
import net.dorrinor.zenithlib.input.action.ActionManager;
import net.dorrinor.zenithlib.network.ByteBufHelpers;

import org.jspecify.annotations.Nullable;

/**
 * Mutable runtime state for one running cast.
 * Equip-owned data is fixed for the cast;
 * cast-owned data changes during the active cast.
 */
public final class CastingSkillInstance<
    D extends SkillData,
    C extends CastData,
    E extends EquipSkillData
> {

    /**
     * Input action id that isInputHeld checks against the caster's action manager.
     */
    public static final Identifier CAST_INPUT = AscensionCraft.prefix("skill_cast");

    private final LivingEntity caster;
    private final Identifier skillId;
    private final CastableSkill<D, C, E> skill;
    private final E equipData;
    /**
     * Not final, because decodeState replaces it with a freshly decoded object.
     */
    private C castData;
    private @Nullable Identifier phase;
    private int phaseTicks;
    private int totalTicks;
    /**
     * Set by setPhase and cleared at the start of tick, so tick can tell whether the skill changed
     * phase during this tick's callback.
     */
    private boolean phaseChangedThisTick;
    private final CastStatus status = new CastStatus();
    /**
     * Starts true, so a newly created cast reports dirty before anything marks it.
     */
    private boolean dirty = true;

    private CastingSkillInstance(
        LivingEntity caster,
        Identifier skillId,
        CastableSkill<D, C, E> skill,
        E equipData,
        C castData
    ) {
        this.caster = caster;
        this.skillId = skillId;
        this.skill = skill;
        this.equipData = equipData;
        this.castData = castData;
    }

    static <D extends SkillData, C extends CastData, E extends EquipSkillData> CastingSkillInstance<D, C, E> create(
        LivingEntity caster,
        Identifier skillId,
        CastableSkill<D, C, E> skill,
        E equipData,
        RegistryAccess access) {
        return new CastingSkillInstance<>(
            caster,
            skillId,
            skill,
            equipData,
            skill.newCastData(access)
        );
    }

    /**
     * Creates a cast outside any skill slot, with a fresh default equip data object from the
     * skill. Returns null when skillId is not registered or is not castable.
     */
    public static @Nullable CastingSkillInstance<?, ?, ?> create(
        LivingEntity caster,
        Identifier skillId,
        RegistryAccess access
    ) {
        CastableSkill<?, ?, ?> castableSkill = CastableSkillLookup.castable(skillId, access);
        return castableSkill == null ? null : createUnslotted(caster, skillId, castableSkill, access);
    }

    /**
     * Binds the wildcard skill's type parameters, so the new equip data and the skill share E2.
     */
    private static <D2 extends SkillData, C2 extends CastData, E2 extends EquipSkillData>
    CastingSkillInstance<D2, C2, E2> createUnslotted(
        LivingEntity caster,
        Identifier skillId,
        CastableSkill<D2, C2, E2> skill,
        RegistryAccess access) {
        return create(caster, skillId, skill, skill.newEquipData(access), access);
    }

    public LivingEntity getCaster() {
        return this.caster;
    }

    public Identifier getSkillId() {
        return this.skillId;
    }

    public CastableSkill<D, C, E> getSkill() {
        return this.skill;
    }

    public C getCastData() {
        return this.castData;
    }

    public E getEquipData() {
        return this.equipData;
    }

    public @Nullable Identifier getPhase() {
        return this.phase;
    }

    public int getPhaseTicks() {
        return this.phaseTicks;
    }

    public int getTotalTicks() {
        return this.totalTicks;
    }

    public CastStatus getStatus() {
        return this.status;
    }

    public boolean isCasting() {
        return this.status.isCasting();
    }

    public boolean isPhase(Identifier phase) {
        return phase.equals(this.phase);
    }

    /**
     * Looks up the caster's stored data for this skill on every call. Returns null if the caster
     * no longer holds this exact skill.
     */
    public @Nullable D getSkillData() {
        return CastableSkillLookup.skillData(this.caster, this.skillId, this.skill);
    }

    public void markSkillDataDirty() {
        CastableSkillLookup.markSkillDataDirty(this.caster, this.skillId);
    }

    public void markCastDataDirty() {
        this.dirty = true;
    }

    public boolean isInputHeld() {
        ActionManager am = this.caster.getData(ZenithAttachments.ACTION_MANAGER);
        return am.isActive(CAST_INPUT);
    }

    public void setPhase(Identifier phase) {
        // Setting the current phase again is a no-op: counters are not reset and no callback or
        // event fires.
        if (phase.equals(this.phase)) return;

        Identifier prevPhase = this.phase;
        this.phase = phase;
        // phaseTicks restarts at 0 while totalTicks keeps counting.
        this.phaseTicks = 0;
        this.phaseChangedThisTick = true;
        this.dirty = true;

        // Client-side copies still update the phase and counters, but run neither onPhaseChanged
        // nor the event.
        if (!this.caster.level().isClientSide()) {
            this.skill.onPhaseChanged(this, prevPhase);
            NeoForge.EVENT_BUS.post(new SkillCastEvent.PhaseChanged(this, prevPhase));
        }
    }

    /**
     * Marks this cast as ended with the given reason, without running
     * {@link #finish()}.
     */
    public void end(CastStatus.Reason reason) {
        // Does nothing once the status no longer reports casting. A null reason is recorded as
        // CANCELLED.
        if (!this.isCasting()) return;
        this.status.setReason(reason == null ? CastStatus.Reason.CANCELLED : reason);
    }

    public CastResult tryCast() {
        return this.skill.tryCast(this);
    }

    public void start() {
        this.skill.startCast(this);
    }

    public void tick() {
        // Cleared before the skill runs, so only a setPhase made inside this tick's tickCast
        // counts.
        this.phaseChangedThisTick = false;
        this.skill.tickCast(this);
        // A cast that the skill ended during this tick does not count the tick.
        if (!this.isCasting()) return;

        this.totalTicks++;
        // After a phase change in this tick, the new phase stays at 0. For example, phaseTicks 5
        // in phase A that switches to B ends the tick with phaseTicks 0 and totalTicks raised by
        // one.
        if (!this.phaseChangedThisTick) {
            this.phaseTicks++;
        }
    }

    /**
     * Advances both counters without calling the skill and without the phase-change check that
     * tick makes.
     */
    public void advance() {
        if (!this.isCasting()) return;

        this.totalTicks++;
        this.phaseTicks++;
    }

    /**
     * A cast that is still running is cancelled through its status first, so endCast runs whether
     * the cast had already ended or not.
     */
    public void finish() {
        if (this.isCasting()) {
            this.status.cancel();
        }
        this.skill.endCast(this);
    }

    public void onDamaged(double amount) {
        this.skill.onDamaged(this, amount);
    }

    public @Nullable ActiveCastVisualState visualState() {
        return this.skill.visualState(this);
    }

    public boolean isDirty() {
        return this.dirty;
    }

    public void resolveDirty() {
        this.dirty = false;
    }

    public void encode(ByteBuf byteBuf, RegistryAccess access) {
        ByteBufHelpers.encodeIdentifier(this.skillId, byteBuf);
        // Phase, counters and cast data go into a separate buffer, so the length prefix written
        // below covers exactly them.
        ByteBuf castBuf = Unpooled.buffer();
        // A presence flag precedes the phase because the phase may be null.
        castBuf.writeBoolean(this.phase != null);
        if (this.phase != null) {
            ByteBufHelpers.encodeIdentifier(this.phase, castBuf);
        }
        castBuf.writeInt(this.phaseTicks);
        castBuf.writeInt(this.totalTicks);

        this.skill.castSyncHandler().encode(this.castData, castBuf, access);

        byteBuf.writeInt(castBuf.readableBytes());
        byteBuf.writeBytes(castBuf);
    }

    public static Identifier decodeSkillId(ByteBuf byteBuf) {
        return ByteBufHelpers.decodeIdentifier(byteBuf);
    }

    /**
     * Expects decodeSkillId to have already consumed the id, so the buffer starts at the length
     * prefix.
     */
    public void decodeState(ByteBuf byteBuf, RegistryAccess access, int tickTolerance) {
        int byteLength = byteBuf.readInt();
        ByteBuf castBuf = byteBuf.readSlice(byteLength);
        Identifier decodedPhase = castBuf.readBoolean() ? ByteBufHelpers.decodeIdentifier(castBuf) : null;
        // Negative tick values from the wire are clamped to 0.
        int decodedPhaseTicks = Math.max(0, castBuf.readInt());
        int decodedTotalTicks = Math.max(0, castBuf.readInt());
        // Keep local tick counters when the synced phase matches and the drift is within tolerance.
        boolean preserveLocalTicketCounters = tickTolerance > 0
            && Objects.equals(decodedPhase, this.phase)
            && Math.abs(decodedPhaseTicks - this.phaseTicks) <= tickTolerance;
        // The phase is always taken from the wire. With tickTolerance 2, the same phase, local
        // phaseTicks 10 and synced 11, the local phaseTicks and totalTicks are kept; a synced 13
        // overwrites both. A tolerance of 0 or less always overwrites. totalTicks drift is not
        // checked.
        this.phase = decodedPhase;
        if (!preserveLocalTicketCounters) {
            this.phaseTicks = decodedPhaseTicks;
            this.totalTicks = decodedTotalTicks;
        }

        // Cast data is rebuilt on a fresh object rather than decoded into the existing one.
        C decoded = this.skill.newCastData(access);
        this.skill.castSyncHandler().decode(decoded, castBuf, access);
        this.castData = decoded;
        // Clearing dirty here means the state just received is not reported as a local change.
        this.dirty = false;
    }

    /**
     * Consumes a cast block without decoding it, for a caller that has read the skill id but will
     * not decode the state. It relies on the same int length prefix that encode writes.
     */
    public static void skipState(ByteBuf byteBuf) {
        int byteLength = byteBuf.readInt();
        byteBuf.skipBytes(byteLength);
    }

}
