// Stand-in for GeckoLib's com.geckolib.constant.dataticket.DataTicket (the library can't be had here): a typed key into a render state's data bag.
package com.geckolib.constant.dataticket;

public record DataTicket<D>(String id, Class<? extends D> objectType) {
    public static <D> DataTicket<D> create(String id, Class<? extends D> objectType) {
        return new DataTicket<>(id, objectType);
    }
}
