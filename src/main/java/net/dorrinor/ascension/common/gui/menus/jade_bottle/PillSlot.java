/*
 * Restricts a jade bottle slot to unexpired pills, at most eight per slot whatever the item's own
 * limit, and on the server switches each stack's decay rate as it moves in or out.
 */
package net.dorrinor.ascension.common.gui.menus.jade_bottle;

import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.dorrinor.ascension.api.ascension.core.alchemy.medicinal.MedicinalDecay;
import net.dorrinor.ascension.common.util.ModTags;

public class PillSlot extends Slot {
	public static final int MAX_STACK = 8;
	private final Level level;
	public PillSlot(final Container container, final int index, final int x, final int y, final Level level) { super(container,index,x,y); this.level = level; }
	/**
	 * Expiry is checked against the level's current time, so an already expired pill can't be
	 * placed.
	 */
	@Override public boolean mayPlace(final ItemStack stack) { return stack.is(ModTags.Items.PILLS) && !MedicinalDecay.expired(stack,MedicinalDecay.now(this.level)); }
	/**
	 * Stacks placed here decay at the jade rate; removing or taking them sets the rate back to
	 * 1.0. The client skips this, so the server alone updates decay state.
	 */
	@Override public void set(final ItemStack stack) { if(!this.level.isClientSide()) MedicinalDecay.transition(stack,MedicinalDecay.now(this.level),MedicinalDecay.jadeRate()); super.set(stack); }
	@Override public ItemStack remove(final int amount) { final ItemStack taken=super.remove(amount); if(!this.level.isClientSide()) MedicinalDecay.transition(taken,MedicinalDecay.now(this.level),1.0D); return taken; }
	@Override public void onTake(final Player player,final ItemStack stack) { if(!this.level.isClientSide()) MedicinalDecay.transition(stack,MedicinalDecay.now(this.level),1.0D); super.onTake(player,stack); }
	@Override public int getMaxStackSize() { return MAX_STACK; }
	@Override public int getMaxStackSize(final ItemStack itemStack) { return MAX_STACK; }
}
