/*
 * Builds one page of a list of nearby auction houses, four per page, where each row opens its
 * house at page 0. The constructor clamps the requested page, adds back and pager controls whose
 * callbacks rebuild the browser at the neighbouring page, then lays out the rows.
 */
package net.dorrinor.ascension.common.gui.elements.auction;

import net.lucent.easygui.gui.UIFrame;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;
import net.dorrinor.ascension.common.auction.AuctionViewData;

final class AuctionBidderBrowserPanel extends AuctionPanel {
	private static final int PAGE_SIZE = 4;

	private final int page;
	private final int pages;

	AuctionBidderBrowserPanel(UIFrame frame, AuctionContainer host, int requestedPage) {
		super(frame, host, AuctionUi.MY_AUCTIONS);
		// Ceiling division with a floor of one: 9 houses give (9 + 3) / 4 = 3 pages, and an empty
		// list still gives one page.
		this.pages = Math.max(1, (host.packet().houses().size() + PAGE_SIZE - 1) / PAGE_SIZE);
		// Clamping means the pager callbacks need no bounds checks. For example, a request for
		// page 5 of 3 shows page 2.
		this.page = Math.max(0, Math.min(requestedPage, pages - 1));
		addBack(host::close);
		addHouses();
		addPager(page, pages, () -> host.openBidderBrowser(page - 1), () -> host.openBidderBrowser(page + 1));
	}

	private void addHouses() {
		int start = page * PAGE_SIZE;
		int count = Math.min(PAGE_SIZE, host.packet().houses().size() - start);
		// Centres the 22-pixel rows in a 92-pixel band from y 56. One row starts at 56 + 35 = 91,
		// four rows at 56 + 2 = 58.
		int y = 56 + Math.max(0, (92 - (count * 22)) / 2);
		for (int i = start; i < Math.min(start + PAGE_SIZE, host.packet().houses().size()); i++) {
			AuctionViewData.HouseView house = host.packet().houses().get(i);
			var row = new AuctionButtons.HouseButton(getUiFrame(), house, () -> host.openHouse(house, 0));
			row.place(9, y, 216, 20);
			addChild(row);
			y += 22;
		}
	}

	@Override
	public void render(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
		super.render(graphics, mouseX, mouseY, partialTick);
		drawHeaderTitle(graphics, Component.literal("Nearby Houses"));
		if (host.packet().houses().isEmpty()) {
			AuctionUi.centeredScaled(graphics, Component.translatable("gui.ascension.auction.no_houses"), 117.0F, 103.0F, 0.82F, 0xFF91A8B7);
		}
		drawPage(graphics, page, pages);
	}
}
