/*
 * Server and client view of an alchemy furnace: three single-item ingredient slots, an output
 * slot, the player's inventory and ten synced integers describing phase, timing and the chosen
 * preparations. Ingredients can move only while the furnace is idle. Button clicks cycle a
 * preparation on the furnace, and the labels and details shown for each choice are resolved from
 * registries using the synced indices. A pill preview is computed from the current ingredients and
 * plan, at most once per game tick.
 */
package net.dorrinor.ascension.common.gui.menus.alchemy;

import java.util.List;
import java.util.Locale;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.resources.Identifier;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.SimpleContainerData;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.dorrinor.ascension.api.ascension.core.CoreRegistries;
import net.dorrinor.ascension.api.ascension.core.alchemy.AlchemyContext;
import net.dorrinor.ascension.api.ascension.core.alchemy.AlchemyMaterials;
import net.dorrinor.ascension.api.ascension.core.alchemy.AlchemyPrediction;
import net.dorrinor.ascension.api.ascension.core.alchemy.AlchemyRefinementPlan;
import net.dorrinor.ascension.api.ascension.core.technique.Technique;
import net.dorrinor.ascension.common.blocks.entity.AlchemyFurnaceBlockEntity;
import net.dorrinor.ascension.common.gui.menus.AscMenuTypes;
import net.dorrinor.ascension.impl.core.technique.AlchemyTechnique;

/** Alchemy furnace menu: three ingredient slots, one output slot and synced progress data. */
public class AlchemyFurnaceMenu extends AbstractContainerMenu {
	/**
	 * progress slots: 0 phase, 1 phase ticks, 2-5 the four stage preparation indices, 6 focus
	 * choice, 7 reaction Qi, 8 stabilization progress, 9 stabilization duration.
	 */
	private final AlchemyFurnaceBlockEntity furnace; private final Container container; private final ContainerData progress;
	/**
	 * Starting at Long.MIN_VALUE makes the first predictedPills call always compute a fresh
	 * preview.
	 */
	private long previewTick = Long.MIN_VALUE; private List<ItemStack> preview = List.of();
	/**
	 * Client-side constructor: reads the furnace position sent with the open request. If no
	 * furnace block entity is at that spot, the menu is built with a null furnace.
	 */
	public AlchemyFurnaceMenu(int id, Inventory playerInventory, RegistryFriendlyByteBuf buf) { this(id, playerInventory, playerInventory.player.level().getBlockEntity(buf.readBlockPos()) instanceof
			AlchemyFurnaceBlockEntity blockEntity ? blockEntity : null); }
	/**
	 * A null furnace gets a private four-slot container. The client always uses a local ten-slot
	 * data array filled by data-slot syncing, while the server binds the furnace's live menu data.
	 */
	public AlchemyFurnaceMenu(int id, Inventory playerInventory, AlchemyFurnaceBlockEntity furnace) { super((MenuType) AscMenuTypes.ALCHEMY_FURNACE.get(), id); this.furnace = furnace; container = furnace == null ? new SimpleContainer(4) : furnace.inventory(); progress = furnace == null || playerInventory.player.level().isClientSide() ? new SimpleContainerData(10) : furnace.menuData();
		// Ingredient slots hold one item each and accept only stacks that resolve as alchemy
		// materials for this player, and only while the furnace is idle.
		addSlot(new Slot(container, 0, 53, 20) { public boolean mayPlace(ItemStack stack) { return editable() && AlchemyMaterials.resolve(stack, AlchemyContext.of(playerInventory.player)).isPresent(); } public boolean mayPickup(Player player) { return editable(); } public int getMaxStackSize() { return 1; } });
		addSlot(new Slot(container, 1, 80, 9) { public boolean mayPlace(ItemStack stack) { return editable() && AlchemyMaterials.resolve(stack, AlchemyContext.of(playerInventory.player)).isPresent(); } public boolean mayPickup(Player player) { return editable(); } public int getMaxStackSize() { return 1; } });
		addSlot(new Slot(container, 2, 107, 20) { public boolean mayPlace(ItemStack stack) { return editable() && AlchemyMaterials.resolve(stack, AlchemyContext.of(playerInventory.player)).isPresent(); } public boolean mayPickup(Player player) { return editable(); } public int getMaxStackSize() { return 1; } });
		// The output slot can never be filled by hand; items can still be taken out.
		addSlot(new Slot(container, 3, 98, 59) { public boolean mayPlace(ItemStack stack) { return false; } });
		// Player main inventory becomes menu slots 4-30 and the hotbar becomes slots 31-39;
		// quickMoveStack depends on this order.
		for (int row = 0; row < 3; row++) for (int col = 0; col < 9; col++) addSlot(new Slot(playerInventory, col + row * 9 + 9, 8 + col * 18, 84 + row * 18));
		for (int col = 0; col < 9; col++) addSlot(new Slot(playerInventory, col, 8 + col * 18, 142));
		addDataSlots(progress);
	}
	/**
	 * A null furnace counts as editable, so the fallback menu never locks its slots.
	 */
	private boolean editable() { return furnace == null || furnace.phase() == AlchemyFurnaceBlockEntity.Phase.IDLE; }
	public boolean hasPillPrediction() { return furnace != null && furnace.hasPillPrediction(); }
	/**
	 * The preview is empty when the furnace offers no prediction, no player is given, the furnace
	 * is busy, or the output slot is occupied.
	 */
	public List<ItemStack> predictedPills(Player player) { if (!hasPillPrediction() || player == null || !editable() || !container.getItem(3).isEmpty()) return List.of();
		// The cached list is reused for the rest of the same game tick. Otherwise the plan is
		// rebuilt from DEFAULT by applying each stage's synced index (slots 2-5) and then the
		// focus (slot 6).
		long now = player.level().getGameTime(); if (now != previewTick) { AlchemyRefinementPlan plan = AlchemyRefinementPlan.DEFAULT; for (int i = 0; i < AlchemyTechnique.Stage.values().length; i++) plan = plan.indexed(player.level().registryAccess(), AlchemyTechnique.Stage.values()[i], progress.get(i + 2));
			plan = plan.indexedFocus(player.level().registryAccess(), progress.get(6)); preview = AlchemyPrediction.predict(container, AlchemyContext.of(player.level(), furnace.getBlockPos(), null), plan, player.level().registryAccess(), player.level()); previewTick = now; } return preview; }
	/**
	 * The stabilization length comes from synced slot 9, floored at 1; every other phase uses the
	 * furnace's fixed duration.
	 */
	public int phase() { return progress.get(0); } public int phaseTicks() { return progress.get(1); } public int phaseDuration(AlchemyFurnaceBlockEntity.Phase phase) { return phase == AlchemyFurnaceBlockEntity.Phase.STABILIZATION ? Math.max(1, progress.get(9)) : AlchemyFurnaceBlockEntity.duration(phase); } public int reactionQiProgress() { return progress.get(7); }
	public int stabilizationProgress() { return progress.get(8); }
	/**
	 * Indices 0-3 are the stages and 4 is the focus, mapping to data slots 2-6; anything else
	 * reads as 0.
	 */
	public int preparationIndex(int index) { return index < 0 || index > 4 ? 0 : progress.get(index + 2); }
	/**
	 * The focus value is 1-based, so 0 or out of range shows "Auto"; for example, focus 2 names
	 * the second effect in focusChoices.
	 */
	public String selectionLabel(int index, Player player) { if (index < 0 || index > 4 || player == null) return ""; if (index == 4) { List<Identifier> effects = AlchemyRefinementPlan.focusChoices(player.level().registryAccess()); int focus = progress.get(6); return focus <= 0 || focus > effects.size() ? "Auto" : pretty(effects.get(focus - 1).getPath()); }
		AlchemyTechnique.Stage stage = AlchemyTechnique.Stage.values()[index]; List<Identifier> choices = AlchemyRefinementPlan.choices(player.level().registryAccess(), stage); int selected = progress.get(index + 2); if (choices.isEmpty()) return "Default";
		// The synced index is clamped into the choice list; for example, 7 with three choices
		// picks index 2. If the id has no registered technique, its prettified path is shown.
		Identifier id = choices.get(Math.max(0, Math.min(selected, choices.size() - 1))); Technique<?> technique = (Technique<?>) CoreRegistries.TECHNIQUE_REGISTRY.get(player.level().registryAccess()).getValue(id);
		return technique == null ? pretty(id.getPath()) : technique.getName(null).getString();
	}
	public String selectionDetails(int index, Player player) { if (player == null) return ""; if (index == 4) return "Strongly steers toward effects this medicine can already express (2.75x influence). Steering may reduce potency."; if (index < 0 || index > 3) return "";
		AlchemyTechnique.Stage stage = AlchemyTechnique.Stage.values()[index]; List<Identifier> choices = AlchemyRefinementPlan.choices(player.level().registryAccess(), stage); if (choices.isEmpty()) return "No techniques loaded";
		Identifier id = choices.get(Math.max(0, Math.min(progress.get(index + 2), choices.size() - 1))); Technique<?> raw = (Technique<?>) CoreRegistries.TECHNIQUE_REGISTRY.get(player.level().registryAccess()).getValue(id); if (!(raw instanceof AlchemyTechnique technique)) return "Missing alchemy technique";
		// Access text reports whether the technique is basic, learned, or not yet learned for this
		// player. Stats are shown as percentages with a sign prefix on the deltas.
		AlchemyTechnique.Refinement method = technique.refinement(); String description = technique.getDescription(null).getString(); String access = technique.basic() ? "Basic technique. " : AlchemyRefinementPlan.isLearnedOrBasic(player.level().registryAccess(), player, id) ? "Learned technique. " : "Not yet learned. "; String stats = switch (stage) { case EXTRACTION -> String.format(Locale.ROOT, "Essence yield %.0f%%, purity %+.0f%%, instability %+.0f%%", method.yield() * 100, method.purityDelta() * 100, method.instabilityDelta() * 100);
		case HEATING -> String.format(Locale.ROOT, "Heat %.2fx, control %.2fx, yield %.0f%%, instability %+.0f%%, Reaction Qi %.2f/tick", method.heat(), method.control(), method.yield() * 100, method.instabilityDelta() * 100, method.qiPerTick());
		case STABILIZATION -> String.format(Locale.ROOT, "Yield %.0f%%, purity %+.0f%%/herb, instability %+.0f%%/herb, targets %d, required score %.0f%%", method.yield() * 100, method.purityDelta() * 100, method.instabilityDelta() * 100, method.stabilization().targetCount(), method.stabilization().requiredScore() * 100);
		case CONDENSATION -> String.format(Locale.ROOT, "Ingredient quality %+.0f%%, focus precision %.0f%%", method.qualityBonus() * 100, method.focusPrecision() * 100); }; return access + description + " " + stats;
	}
	/**
	 * Turns underscores into spaces and capitalises the first letter, so "slow_fire" becomes "Slow
	 * fire"; an empty path gives "Default".
	 */
	private static String pretty(String path) { String value = path.replace('_', ' '); return value.isEmpty() ? "Default" : Character.toUpperCase(value.charAt(0)) + value.substring(1); }
	// Buttons 0-4 cycle a preparation forward, 5-9 cycle the same one backward.
	public boolean clickMenuButton(Player player, int id) { return furnace != null && id >= 0 && id < 10 && stillValid(player) && furnace.cyclePreparation(id % 5, player, id < 5 ? 1 : -1); }
	/**
	 * With a furnace, the same block entity instance must still be at its position and the player
	 * must be within 8 blocks of its centre (64 squared).
	 */
	@Override public boolean stillValid(Player player) { return furnace == null || player.level().getBlockEntity(furnace.getBlockPos()) == furnace && player.distanceToSqr(furnace.getBlockPos().getX() + .5, furnace.getBlockPos().getY() + .5, furnace.getBlockPos().getZ() + .5) <= 64; }
	/**
	 * Output and ingredient slots move into the player slots starting from the hotbar end. Player
	 * stacks move into ingredient slots 0-2 only while editable. An empty return ends the
	 * shift-click; otherwise a copy of the original stack is returned.
	 */
	@Override public ItemStack quickMoveStack(Player player, int index) { if (index < 0 || index >= slots.size()) return ItemStack.EMPTY; Slot slot = (Slot) slots.get(index); if (!slot.hasItem()) return ItemStack.EMPTY; ItemStack stack = slot.getItem(), copy = stack.copy(); boolean ok = index == 3 ? moveItemStackTo(stack, 4, slots.size(), true) : index < 3 ? moveItemStackTo(stack, 4, slots.size(), true) : editable() && moveItemStackTo(stack, 0, 3, false); if (!ok) return ItemStack.EMPTY; if (stack.isEmpty()) slot.set(ItemStack.EMPTY); else slot.setChanged(); return copy; }
}
