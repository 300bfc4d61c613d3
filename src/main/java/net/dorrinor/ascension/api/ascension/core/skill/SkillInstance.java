/*
 * Binds a registered skill, its identifier and one data object into a single unit. An instance is
 * built either from a Skill directly or by looking the id up in the skill registry, and its
 * lifecycle methods forward to the Skill with this instance as the argument. Persistence writes
 * the id under "skill" and the data under a "data" child. Network sync writes the id, then a
 * length-prefixed block of data bytes. The registry-based create, read and decode return null when
 * the skill is not registered.
 */
package net.dorrinor.ascension.api.ascension.core.skill;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import java.util.Optional;

import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.dorrinor.ascension.api.ascension.core.CoreRegistries;
import net.dorrinor.ascension.api.rpg_engine.source.OriginSource;
import net.dorrinor.zenithlib.nbt.NbtHelpers;
import net.dorrinor.zenithlib.network.ByteBufHelpers;

import org.jspecify.annotations.Nullable;

public final class SkillInstance<D extends SkillData> {

    private final Identifier skillId;
    private final Skill<D> skill;
    private final D data;

    /**
     * Package-private, so outside code goes through create, read or decode, which each pair the
     * skill with data made by that same skill.
     */
    SkillInstance(Identifier skillId, Skill<D> skill, D data) {
        this.skillId = skillId;
        this.skill = skill;
        this.data = data;
    }

    public static <D extends SkillData> SkillInstance<D> create(Identifier skillId, Skill<D> skill, RegistryAccess access) {
        return new SkillInstance<>(skillId, skill, skill.newData(access));
    }

    /**
     * Registry lookup variant: returns null when no skill is registered under skillId for this
     * access; otherwise the wildcard skill goes to the typed create.
     */
    public static @Nullable SkillInstance<?> create(Identifier skillId, RegistryAccess access) {
        Skill<?> skill = CoreRegistries.safeAccess(CoreRegistries.SKILL_REGISTRY, skillId, access);
        return skill == null ? null : create(skillId, skill, access);
    }

    public Identifier getSkillId() {
        return skillId;
    }

    public Skill<D> getSkill() {
        return skill;
    }

    public D getData() {
        return data;
    }

    /**
     * Returns this instance with its data type narrowed when the skill is an instance of
     * skillClass, else null. The cast through the wildcard is unchecked, so the caller must pick
     * an E that matches the data type of S.
     */
    public <E extends SkillData, S extends Skill<E>> @Nullable SkillInstance<E> as(Class<S> skillClass) {
        return skillClass.isInstance(skill) ? (SkillInstance<E>) (SkillInstance<?>) this : null;
    }

    public void onAdded(OriginSource originSource) {
        skill.onAdded(originSource, this);
    }

    public void onRemoved(OriginSource originSource) {
        skill.onRemoved(originSource, this);
    }

    public void applyToEntity(LivingEntity target) {
        skill.applyToEntity(target, this);
    }

    public void removeFromEntity(LivingEntity target) {
        skill.removeFromEntity(target, this);
    }

    public void write(ValueOutput output, RegistryAccess access) {
        NbtHelpers.writeIdentifier(output, "skill", this.skillId);
        // The data goes into its own child, so readTyped can tell when it is absent.
        this.skill.serializerHandler().write(this.data, output.child("data"), access);
    }

    public static @Nullable SkillInstance<?> read(ValueInput input, RegistryAccess access) {
        Identifier skillId = NbtHelpers.readIdentifier(input, "skill");
        // A missing id yields null rather than an instance with default data.
        if (skillId == null) return null;

        Skill<?> skill = CoreRegistries.safeAccess(CoreRegistries.SKILL_REGISTRY, skillId, access);
        if (skill == null) return null;

        return readTyped(input, skillId, skill, access);
    }

    /**
     * Captures the wildcard skill's data type as D2, so the data that is read and the skill share
     * one type.
     */
    private static <D2 extends SkillData> SkillInstance<D2> readTyped(
        ValueInput input, Identifier skillId, Skill<D2> skill, RegistryAccess access
    ) {
        Optional<ValueInput> dataInput = input.child("data");
        D2 data = dataInput
            .map(child -> skill.serializerHandler().read(child, access))
            .orElse(null);

        // Falls back to fresh data when the "data" child is absent or the handler returns null. A
        // saved entry whose data is lost still loads as a new instance of the skill.
        if (data == null) {
            data = skill.newData(access);
        }

        return new SkillInstance<>(skillId, skill, data);
    }

    public void encode(ByteBuf byteBuf, RegistryAccess access) {
        ByteBufHelpers.encodeIdentifier(this.skillId, byteBuf);

        // Data is encoded into a separate buffer first, so its byte count is known before it is
        // written.
        ByteBuf dataBuf = Unpooled.buffer();
        this.skill.syncHandler().encode(this.data, dataBuf, access);

        // The length prefix lets decode slice exactly this block. For example, 12 data bytes are
        // written as the int 12 followed by those 12 bytes.
        byteBuf.writeInt(dataBuf.readableBytes());

        byteBuf.writeBytes(dataBuf);
    }

    public static @Nullable SkillInstance<?> decode(ByteBuf byteBuf, RegistryAccess access) {
        Identifier skillId = ByteBufHelpers.decodeIdentifier(byteBuf);

        // readSlice advances the reader index before the registry lookup. The data bytes are
        // therefore consumed even when the skill is unknown, and the caller's buffer stays aligned
        // for what follows.
        int byteLength = byteBuf.readInt();
        ByteBuf dataBuf = byteBuf.readSlice(byteLength);

        Skill<?> skill = CoreRegistries.safeAccess(CoreRegistries.SKILL_REGISTRY, skillId, access);
        if (skill == null) return null;

        return decodeTyped(dataBuf, skillId, skill, access);
    }

    private static <D2 extends SkillData> SkillInstance<D2> decodeTyped(
        ByteBuf dataBuf, Identifier skillId, Skill<D2> skill, RegistryAccess access
    ) {
        // Unlike readTyped, decoding fills a freshly created data object in place through the sync
        // handler rather than receiving one back.
        D2 data = skill.newData(access);
        skill.syncHandler().decode(data, dataBuf, access);
        return new SkillInstance<>(skillId, skill, data);
    }

}
