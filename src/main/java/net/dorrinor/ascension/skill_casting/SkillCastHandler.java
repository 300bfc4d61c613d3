/*
 * Keeps a living entity's nine skill slots and the selected index. It keeps each slot's hooks in
 * step with its position: a slot is equipped while on the bar, and selected only while it sits at
 * the selected index. Every change calls markDirty, which on the server resends the whole
 * attachment. Serializer stores the selected index plus the non-empty slots with their indices.
 * SyncHandler sends the index and nine flagged slots, and only to the owning player. inputHeld is
 * neither saved nor synced.
 */
package net.dorrinor.ascension.skill_casting;

import net.minecraft.core.RegistryAccess;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.neoforged.neoforge.attachment.AttachmentSyncHandler;
import net.neoforged.neoforge.attachment.IAttachmentHolder;
import net.neoforged.neoforge.attachment.IAttachmentSerializer;
import net.dorrinor.ascension.api.ascension.core.skill.castable.ActiveCastVisualState;
import net.dorrinor.ascension.api.ascension.core.skill.castable.SkillSlot;
import net.dorrinor.ascension.common.data_attachements.AscensionAttachments;

import org.jspecify.annotations.Nullable;

/**
 * A player's skill hot bar: castable skills put on numbered slots, one of them selected. The cast
 * input casts the selected slot's skill (see AscensionSkillListener). Saved with the player and
 * synced to that player only.
 */
public class SkillCastHandler {
    public static final int SLOT_COUNT = 9;

    private final LivingEntity owner;
    private final @Nullable SkillSlot<?, ?>[] slots = new SkillSlot<?, ?>[SLOT_COUNT];
    /**
     * Always within 0..8, because select validates it and both readers clamp it; it may point at
     * an empty slot.
     */
    private int selectedSlot;
    private boolean inputHeld;

    public SkillCastHandler(LivingEntity owner) {
        this.owner = owner;
    }

    public LivingEntity getOwner() {
        return owner;
    }

    private RegistryAccess access() {
        return owner.level().registryAccess();
    }

    public static boolean isValidSlot(int index) {
        return index >= 0 && index < SLOT_COUNT;
    }

    public @Nullable SkillSlot<?, ?> getSlot(int index) {
        // Out-of-range indices, including the -1 from indexOf, give null instead of throwing.
        return isValidSlot(index) ? slots[index] : null;
    }

    /**
     * The skill on a slot, or null for an empty or invalid slot.
     */
    public @Nullable Identifier getSkill(int index) {
        SkillSlot<?, ?> slot = getSlot(index);
        return slot == null ? null : slot.getSkillId();
    }

    public int getSelectedSlot() {
        return selectedSlot;
    }

    public @Nullable SkillSlot<?, ?> getSelectedSkillSlot() {
        return getSlot(selectedSlot);
    }

    public @Nullable SkillSlot<?, ?> findSlot(Identifier skill) {
        int index = indexOf(skill);
        return index < 0 ? null : slots[index];
    }

    public int indexOf(Identifier skill) {
        for (int i = 0; i < SLOT_COUNT; i++) {
            // Scans from slot 0 and returns the first match, or -1 when the skill is on no slot.
            if (slots[i] != null && slots[i].getSkillId().equals(skill)) return i;
        }
        return -1;
    }

    /**
     * Puts a castable skill on a slot, replacing what was there; a skill already on another slot
     * moves. False when the index is invalid or the id names no castable skill.
     */
    public boolean setSlot(int index, Identifier skill) {
        if (!isValidSlot(index)) return false;
        // The slot is created before anything is removed, so a failed create (null) leaves the bar
        // unchanged. Its dirty callback is this handler's markDirty.
        SkillSlot<?, ?> slot = SkillSlot.create(owner, skill, access(), this::markDirty);
        if (slot == null) return false;
        int previous = indexOf(skill);
        if (previous >= 0) {
            // Moving keeps the old slot's equip data. For a skill on slot 2 being set onto slot 5,
            // the new slot copies slot 2's data, and then slot 2 is cleared.
            slot.copyEquipDataFrom(slots[previous]);
            clearSlot(previous);
        }
        // Whatever sat on the target index is unselected if needed and unequipped before being
        // replaced. If the skill was already on this index, it was cleared above and this call
        // does nothing.
        clearSlot(index);
        slots[index] = slot;
        slot.equip();
        // The new slot gets select only when it lands on the selected index, so only the slot at
        // selectedSlot is ever selected.
        if (index == selectedSlot) slot.select();
        markDirty();
        return true;
    }

    /**
     * Empties a slot and returns the skill that was on it, or null.
     */
    public @Nullable Identifier clearSlot(int index) {
        SkillSlot<?, ?> slot = getSlot(index);
        if (slot == null) return null;
        if (index == selectedSlot) slot.unselect();
        slot.unequip();
        slots[index] = null;
        markDirty();
        return slot.getSkillId();
    }

    public void select(int index) {
        // Re-selecting the current index returns early, so select and unselect never fire twice
        // for the same slot.
        if (!isValidSlot(index) || index == selectedSlot) return;
        SkillSlot<?, ?> old = getSlot(selectedSlot);
        if (old != null) old.unselect();
        // The index changes even when the new slot is empty, so an empty selection is allowed and
        // simply casts nothing.
        selectedSlot = index;
        SkillSlot<?, ?> slot = getSlot(index);
        if (slot != null) slot.select();
        markDirty();
    }

    /**
     * What the owner's running cast shows, or null while not casting.
     */
    public @Nullable ActiveCastVisualState getActiveCastVisualState() {
        SkillCaster caster = SkillCaster.getExisting(owner);
        return caster == null ? null : caster.getActiveCastVisualState();
    }

    /**
     * Whether the cast input was held on the last tick, so a held input casts only once.
     */
    boolean wasInputHeld() {
        return inputHeld;
    }

    void setInputHeld(boolean inputHeld) {
        this.inputHeld = inputHeld;
    }

    public void markDirty() {
        // Does nothing on the client; only the server pushes changes, and each push resends the
        // whole handler.
        if (!owner.level().isClientSide()) owner.syncData(AscensionAttachments.ASCENSION_SKILL_CAST_HANDLER);
    }

    public static class Serializer implements IAttachmentSerializer<SkillCastHandler> {
        @Override
        public SkillCastHandler read(IAttachmentHolder holder, ValueInput input) {
            SkillCastHandler handler = new SkillCastHandler((LivingEntity) holder);
            // Missing data gives 0, and a stored value outside the range is clamped: 12 becomes 8
            // and -3 becomes 0.
            handler.selectedSlot = Math.clamp(input.getIntOr("selected", 0), 0, SLOT_COUNT - 1);
            for (ValueInput slotInput : input.childrenListOrEmpty("slots")) {
                int index = slotInput.getIntOr("index", -1);
                if (!isValidSlot(index)) continue;
                handler.slots[index] = SkillSlot.read(handler.owner, slotInput, handler.access(), handler::markDirty);
            }
            return handler;
        }

        @Override
        public boolean write(SkillCastHandler handler, ValueOutput output) {
            output.putInt("selected", handler.selectedSlot);
            ValueOutput.ValueOutputList list = output.childrenList("slots");
            for (int i = 0; i < SLOT_COUNT; i++) {
                if (handler.slots[i] == null) continue;
                ValueOutput slotOutput = list.addChild();
                slotOutput.putInt("index", i);
                handler.slots[i].write(slotOutput, handler.access());
            }
            return true;
        }
    }

    public static class SyncHandler implements AttachmentSyncHandler<SkillCastHandler> {
        @Override
        public void write(RegistryFriendlyByteBuf buf, SkillCastHandler handler, boolean initialSync) {
            buf.writeVarInt(handler.selectedSlot);
            for (SkillSlot<?, ?> slot : handler.slots) {
                buf.writeBoolean(slot != null);
                if (slot != null) slot.encode(buf, handler.access());
            }
        }

        @Override
        public @Nullable SkillCastHandler read(IAttachmentHolder holder, RegistryFriendlyByteBuf buf, @Nullable SkillCastHandler previousValue) {
            if (!(holder instanceof LivingEntity entity)) return previousValue;
            // An existing value is updated in place, keeping the same instance and its inputHeld;
            // a first sync builds a new handler.
            SkillCastHandler handler = previousValue == null ? new SkillCastHandler(entity) : previousValue;
            handler.selectedSlot = Math.clamp(buf.readVarInt(), 0, SLOT_COUNT - 1);
            for (int i = 0; i < SLOT_COUNT; i++) {
                // Every slot is overwritten, with empty ones set to null, and no equip or select
                // hook runs here.
                handler.slots[i] = buf.readBoolean() ? SkillSlot.decode(entity, buf, handler.access(), handler::markDirty) : null;
            }
            return handler;
        }

        @Override
        public boolean sendToPlayer(IAttachmentHolder holder, ServerPlayer to) {
            // Only the owner receives this data, so other players never see this bar.
            return holder == to;
        }
    }
}
