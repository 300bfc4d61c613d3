/*
 * Draws the alchemy furnace screen: the background texture, a ghost preview of predicted pills, a
 * phase status line and a side panel of five preparation boxes. It also turns clicks on the
 * preview or on the boxes into page changes or menu button clicks. Everything shown is read from
 * the menu each frame. The only state the screen keeps is the preview page, which clicks move and
 * drawing wraps back into range.
 */
package net.dorrinor.ascension.common.gui.menus.alchemy;

import java.util.List;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.dorrinor.ascension.AscensionCraft;
import net.dorrinor.ascension.common.blocks.entity.AlchemyFurnaceBlockEntity.Phase;

public class AlchemyFurnaceScreen extends AbstractContainerScreen<AlchemyFurnaceMenu> {
	private static final Identifier TEXTURE = AscensionCraft.prefix("textures/gui/pill_cauldron_low_human/pill_cauldron_low_human_menu.png");
	private static final int PREVIEW_SLOT_X = 62;
	private static final int PREVIEW_SLOT_Y = 59;
	/**
	 * Index into the predicted-pill list; clicks can move it past either end, so every use wraps
	 * it with floorMod.
	 */
	private int previewPage;
	private static final int TEXTURE_WIDTH = 256,TEXTURE_HEIGHT = 256, PANEL_WIDTH = 142, BOX_HEIGHT = 22, BOX_STEP = 26;
	private static final String[] LABELS = {"Extraction","Heating","Stabilization","Condensation","Medicinal focus"};

	public AlchemyFurnaceScreen(final AlchemyFurnaceMenu menu, final Inventory inv, final Component title) {
		super(menu, inv, title);
		titleLabelX = 8;
		titleLabelY = 3;
		inventoryLabelY = 74;
	}

	/**
	 * Prefers the panel 6 pixels left of the GUI when that keeps a 3-pixel screen margin, e.g.
	 * leftPos 200 gives 52. Otherwise it tries 6 pixels to the right, and if that overflows the
	 * screen it pins the panel to the right edge, but never left of x = 3.
	 */
	private int panelX() {
		final int left = this.leftPos - PANEL_WIDTH - 6;
		if (left >= 3) return left;
		final int right = this.leftPos + this.imageWidth + 6;
		return right + PANEL_WIDTH <= this.width - 3 ? right : Math.max(3, this.width - PANEL_WIDTH - 3);
	}
	/**
	 * Box tops start 22 pixels below the GUI top; with a step of 26 and a height of 22 there is a
	 * 4-pixel gap, e.g. index 4 spans topPos + 126 to topPos + 148.
	 */
	private int boxY(final int index) { return this.topPos + 22 + index * BOX_STEP; }

	@Override
	public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
		// The preview hit area is the 16-pixel slot grown by one pixel on every side, and paging
		// only works while idle with a prediction available.
		if (this.menu.hasPillPrediction() && this.menu.phase() == Phase.IDLE.ordinal()
				&& (event.button() == 0 || event.button() == 1)
				&& event.x() >= this.leftPos + PREVIEW_SLOT_X - 1 && event.x() < this.leftPos + PREVIEW_SLOT_X + 17
				&& event.y() >= this.topPos + PREVIEW_SLOT_Y - 1 && event.y() < this.topPos + PREVIEW_SLOT_Y + 17
				&& this.minecraft != null) {
			final List<ItemStack> predictions = this.menu.predictedPills(this.minecraft.player);
			// Left-click steps forward and right-click steps back, wrapping: with three
			// predictions on page 0, a right-click gives floorMod(-1, 3) = 2.
			if (!predictions.isEmpty()) previewPage = Math.floorMod(previewPage + (event.button()==0?1:-1), predictions.size());
			// The click is consumed even when the list is empty, so it never reaches the container
			// handling below.
			return true;
		}
		// Preparation boxes are only clickable while idle; a press outside all five boxes falls
		// through to normal slot handling.
		if ((event.button() == 0 || event.button() == 1) && this.minecraft != null && this.minecraft.gameMode != null && this.menu.phase() == Phase.IDLE.ordinal()) {
			final int x = panelX();
			for (int index = 0; index < LABELS.length; index++) {
				final int y = boxY(index);
				if (event.x() >= x && event.x() < x + PANEL_WIDTH && event.y() >= y && event.y() < y + BOX_HEIGHT) {
					// left-click button ids are offset by 5 from right-click ids
					this.minecraft.gameMode.handleInventoryButtonClick(this.menu.containerId, index + (event.button()==0?5:0));
					return true;
				}
			}
		}
		return super.mouseClicked(event, doubleClick);
	}

	@Override
	public void extractBackground(final GuiGraphicsExtractor g, final int mouseX, final int mouseY, final float partialTick) {
		g.blit(RenderPipelines.GUI_TEXTURED, TEXTURE, this.leftPos, this.topPos, 0,0, this.imageWidth, this.imageHeight,TEXTURE_WIDTH,TEXTURE_HEIGHT);

		if (this.menu.hasPillPrediction() && this.menu.phase() == Phase.IDLE.ordinal() && this.minecraft != null && this.minecraft.player != null) {
			final List<ItemStack> predictions = this.menu.predictedPills(this.minecraft.player);
			if (!predictions.isEmpty()) {
				// Wraps again here because the prediction list may have shrunk since the last
				// click.
				previewPage = Math.floorMod(previewPage, predictions.size());
				final ItemStack ghost = predictions.get(previewPage);
				final int px = this.leftPos + PREVIEW_SLOT_X, py = this.topPos + PREVIEW_SLOT_Y;
				g.item(ghost, px, py);
				g.fill(px, py, px + 16, py + 16, 0x50B1E8FF);
				// Page 0 is labelled as the main prediction, and any later page as an alternate.
				g.text(this.font, Component.literal(previewPage == 0 ? "Predicted" : "Alternate"), this.leftPos + 7, this.topPos + 63, 0xFF49788D, false);
				if (mouseX >= this.leftPos + 7 && mouseX <= this.leftPos + 55 && mouseY >= this.topPos + 62 && mouseY <= this.topPos + 74)
					g.setTooltipForNextFrame(Component.literal("A best-case prediction: assumes sufficient reaction Qi and successful stabilization. Other outcomes require different focus or refinement conditions. Click the ghost pill to switch predictions."), mouseX, mouseY);
				if (predictions.size() > 1) g.text(this.font, (previewPage + 1) + "/" + predictions.size(), px - 1, py + 15, 0xFF6AD9ED, true);
				if (mouseX >= px - 1 && mouseX < px + 17 && mouseY >= py - 1 && mouseY < py + 17) g.setTooltipForNextFrame(this.font, ghost, mouseX, mouseY);
			}
		}

		// Clamps the synced phase ordinal into the enum's range, e.g. -1 becomes the first phase
		// and anything too large becomes the last, so values() is never indexed out of bounds.
		final Phase phase = Phase.values()[Math.max(0, Math.min(Phase.values().length - 1, this.menu.phase()))];
		final int duration = this.menu.phaseDuration(phase);
		final String label = switch (phase) {
			case IDLE -> "Ready";
			case EXTRACTION -> "Extract";
			case REACTION -> "React";
			case STABILIZATION -> "Stabilize";
			case CONDENSATION -> "Condense";
			case SUCCESS -> "Complete";
			case FAILURE -> "Failed";
		};
		String status = switch (phase) {
			// Progress is ticks over duration, capped at 100: 30 of 120 ticks shows 25%, and ticks
			// past the duration still show 100%.
			case EXTRACTION,REACTION,STABILIZATION,CONDENSATION -> label + " " + (100 * Math.min(this.menu.phaseTicks(), duration) / duration) + "%";
			default -> label;
		};
		if (phase == Phase.REACTION) status += " | Qi " + this.menu.reactionQiProgress() + "%";
		else if (phase == Phase.STABILIZATION) status += " | Score " + this.menu.stabilizationProgress() + "%";
		// While idle the status line is skipped, because the preview label is drawn at the same
		// spot; a region of the GUI shows a tooltip on how to start instead.
		if (phase == Phase.IDLE) {
			final int relativeX = mouseX - this.leftPos, relativeY = mouseY - this.topPos;
			if (relativeX >= 72 && relativeX <= 101 && relativeY >= 30 && relativeY <= 58) g.setTooltipForNextFrame(Component.literal("Sneak + right-click the furnace with an empty hand to start refinement"), mouseX, mouseY);
		} else {
			g.text(this.font, Component.literal(status), this.leftPos + 8, this.topPos + 63, 0xFF444444, false);
		}

		final int x = panelX();
		g.fill(x - 2, this.topPos + 4, x + PANEL_WIDTH + 2, boxY(LABELS.length - 1) + BOX_HEIGHT + 4, 0xDE171C23);
		g.text(this.font, Component.literal("Preparation"), x + 4, this.topPos + 9, 0xFFE1D4BA, false);
		for (int i = 0; i < LABELS.length; i++) {
			final int y = boxY(i);
			final boolean hovered = mouseX >= x && mouseX < x + PANEL_WIDTH && mouseY >= y && mouseY < y + BOX_HEIGHT;
			final boolean editable = phase == Phase.IDLE;
			final int border = editable && hovered ? 0xFFCAA76C : 0xFF5C626B;
			g.fill(x, y, x + PANEL_WIDTH, y + BOX_HEIGHT, border);
			g.fill(x + 1, y + 1, x + PANEL_WIDTH - 1, y + BOX_HEIGHT - 1, editable ? 0xFF333945 : 0xFF262A30);
			g.text(this.font, Component.literal(LABELS[i]), x + 5, y + 2, 0xFFAAB4C2, false);
			String value = this.menu.selectionLabel(i, this.minecraft == null ? null : this.minecraft.player);
			// Values wider than 130 pixels are cut to 124 and given an ellipsis, which leaves room
			// for the added glyph.
			if (this.font.width(value) > PANEL_WIDTH - 12) value = this.font.plainSubstrByWidth(value, PANEL_WIDTH - 18) + "\u2026";
			g.text(this.font, Component.literal(value), x + 5, y + 12, 0xFFF4E7CD, false);
			if (hovered && this.minecraft != null && this.minecraft.player != null) {
				String detail = this.menu.selectionDetails(i, this.minecraft.player);
				if (!editable) detail = "Cannot change preparation during refinement. " + detail;
				else detail = "Left-click: previous. Right-click: next. " + detail;
				// The tooltip wrap width is the screen width minus 32, held between 100 and 220: a
				// 200-pixel-wide screen wraps at 168.
				g.setTooltipForNextFrame(this.font, this.font.split(Component.literal(detail), Math.min(220, Math.max(100, this.width - 32))), mouseX, mouseY);
			}
		}
	}
}
