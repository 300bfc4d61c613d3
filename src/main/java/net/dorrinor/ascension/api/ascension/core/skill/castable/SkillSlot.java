/*
 * Binds one castable skill, resolved by identifier, to an owning entity together with that slot's
 * mutable equip data. Construction goes through create, which resolves the skill and builds
 * default equip data. Read and decode reuse create and then replace the equip data from storage or
 * a network buffer. Lifecycle calls forward to the skill with the slot itself, and dirty marking
 * goes to a callback for equip data or to the lookup for skill data.
 */
package net.dorrinor.ascension.api.ascension.core.skill.castable;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.dorrinor.ascension.api.ascension.core.skill.SkillData;
import net.dorrinor.zenithlib.nbt.NbtHelpers;
import net.dorrinor.zenithlib.network.ByteBufHelpers;

import org.jspecify.annotations.Nullable;

public final class SkillSlot<D extends SkillData, E extends EquipSkillData> {

    private final LivingEntity owner;
    private final Identifier skillId;
    private final CastableSkill<D, ?, E> skill;
    private E equipData;
    private final Runnable markHotBarDirty;

    private SkillSlot(LivingEntity owner, Identifier skillId, CastableSkill<D, ?, E> skill,
                      E equipData, Runnable markHotBarDirty) {
        this.owner = owner;
        this.skillId = skillId;
        this.skill = skill;
        this.equipData = equipData;
        this.markHotBarDirty = markHotBarDirty;
    }

    /**
     * Returns null when the identifier resolves to no castable skill, and read and decode pass
     * that null on to drop unknown skills.
     */
    public static @Nullable SkillSlot<?, ?> create(LivingEntity owner, Identifier skillId,
                                                   RegistryAccess access, Runnable markHotBarDirty) {
        CastableSkill<?, ?, ?> castable = CastableSkillLookup.castable(skillId, access);
        return castable == null ? null : createTyped(owner, skillId, castable, access, markHotBarDirty);
    }

    /**
     * Captures the wildcard types of the looked-up skill, so the slot and its equip data share the
     * same D and E.
     */
    @SuppressWarnings("unchecked")
    private static <D extends SkillData, E extends EquipSkillData> SkillSlot<D, E> createTyped(
            LivingEntity owner, Identifier skillId,
            CastableSkill<D, ?, E> skill, RegistryAccess access, Runnable markHotBarDirty) {
        return new SkillSlot<>(owner, skillId, skill, skill.newEquipData(access), markHotBarDirty);
    }

    public LivingEntity getOwner() {
        return owner;
    }

    public Identifier getSkillId() {
        return skillId;
    }

    public CastableSkill<D, ?, E> getSkill() {
        return skill;
    }

    public E getEquipData() {
        return equipData;
    }

    /**
     * Skill data lives on the owner rather than the slot, so each call asks the lookup again and
     * may return null.
     */
    public @Nullable D getSkillData() {
        return CastableSkillLookup.skillData(owner, skillId, skill);
    }

    public void markSkillDataDirty() {
        CastableSkillLookup.markSkillDataDirty(owner, skillId);
    }

    public void markEquipDataDirty() {
        markHotBarDirty.run();
    }

    public void equip() {
        skill.onEquip(this);
    }

    public void unequip() {
        skill.onUnequip(this);
    }

    public void select() {
        skill.onSelected(this);
    }

    public void unselect() {
        skill.onUnselected(this);
    }

    public CastingSkillInstance<D, ?, E> createCast(RegistryAccess access) {
        return CastingSkillInstance.create(owner, skillId, skill, equipData, access);
    }

    public void write(ValueOutput output, RegistryAccess access) {
        NbtHelpers.writeIdentifier(output, "skill", skillId);
        skill.equipSerializerHandler().write(equipData, output.child("equip_data"), access);
    }

    public static @Nullable SkillSlot<?, ?> read(LivingEntity owner, ValueInput in,
                                                 RegistryAccess access, Runnable markHotBarDirty) {
        // A missing or empty skill entry yields null, as do an unparseable id and an unknown
        // skill.
        String rawSkillId = in.getStringOr("skill", "");
        if (rawSkillId.isEmpty()) return null;

        Identifier skillId = Identifier.tryParse(rawSkillId);
        if (skillId == null) return null;

        SkillSlot<?, ?> skillSlot = create(owner, skillId, access, markHotBarDirty);
        if (skillSlot == null) return null;

        skillSlot.readEquipData(in, access);
        return skillSlot;
    }

    @SuppressWarnings("unchecked")
    private void readEquipData(ValueInput in, RegistryAccess access) {
        // Without an equip_data child, the default equip data from create is kept instead of being
        // replaced with null.
        E loaded = in.child("equip_data")
                .map(child -> (E) skill.equipSerializerHandler().read(child, access))
                .orElse(null);
        if (loaded != null) equipData = loaded;
    }

    public void encode(ByteBuf buf, RegistryAccess access) {
        ByteBufHelpers.encodeIdentifier(skillId, buf);

        // Equip data goes into a scratch buffer first, so its byte length can be written ahead of
        // it and decode can slice exactly that many bytes.
        ByteBuf tmp = Unpooled.buffer();
        skill.equipSyncHandler().encode(equipData, tmp, access);

        buf.writeInt(tmp.readableBytes());
        buf.writeBytes(tmp);
    }

    public static @Nullable SkillSlot<?, ?> decode(LivingEntity owner, ByteBuf buf,
                                                   RegistryAccess access, Runnable markHotBarDirty) {
        Identifier skillId = ByteBufHelpers.decodeIdentifier(buf);
        int equipLen = buf.readInt();
        // The slice is taken before the skill lookup, so the reader moves past the equip bytes
        // even when create returns null and the slot is dropped.
        ByteBuf tmp = buf.readSlice(equipLen);

        SkillSlot<?, ?> slot = create(owner, skillId, access, markHotBarDirty);
        if (slot == null) return null;

        slot.decodeEquipData(tmp, access);
        return slot;
    }

    @SuppressWarnings("unchecked")
    private void decodeEquipData(ByteBuf buf, RegistryAccess access) {
        // The sync handler decodes into an existing value, so a fresh default instance is filled
        // in and then installed.
        E decoded = skill.newEquipData(access);
        skill.equipSyncHandler().decode(decoded, buf, access);
        equipData = decoded;
    }

    @SuppressWarnings("unchecked")
    public void copyEquipDataFrom(SkillSlot<?, ?> other) {
        // Skills are compared by reference. For a different skill the local equip data is left
        // unchanged, so the unchecked cast only runs between slots of the same skill.
        if (other.skill != this.skill) return;
        equipData = (E) other.equipData;
    }
}
