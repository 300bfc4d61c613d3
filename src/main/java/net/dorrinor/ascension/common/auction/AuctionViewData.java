/*
 * Holds the auction houses the screen lists. They are copied into an unmodifiable list on
 * construction, so later changes to the caller's list do not show here.
 */
package net.dorrinor.ascension.common.auction;

import java.util.List;

/**
 * What the auction screen shows: the auction houses near the player.
 */
public record AuctionViewData(List<HouseView> houses) {
    public AuctionViewData {
        houses = List.copyOf(houses);
    }

    /** One auction house as the screen lists it. */
    public record HouseView(String name) {
    }
}
