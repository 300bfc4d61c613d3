// Stand-in for GeckoLib's com.geckolib.renderer.base.GeoRenderState (the library can't be had here): a render state's typed data bag.
package com.geckolib.renderer.base;

import java.util.HashMap;
import java.util.Map;

import com.geckolib.constant.dataticket.DataTicket;

public interface GeoRenderState {
    Map<DataTicket<?>, Object> getGeckolibDataMap();

    default <D> void addGeckolibData(DataTicket<D> ticket, D data) {
        getGeckolibDataMap().put(ticket, data);
    }

    default boolean hasGeckolibData(DataTicket<?> ticket) {
        return getGeckolibDataMap().containsKey(ticket);
    }

    @SuppressWarnings("unchecked")
    default <D> D getOrDefaultGeckolibData(DataTicket<D> ticket, D fallback) {
        Object data = getGeckolibDataMap().get(ticket);
        return data == null ? fallback : (D) data;
    }

    /** A plain render state for renderers that have no vanilla one. */
    class Impl implements GeoRenderState {
        private final Map<DataTicket<?>, Object> data = new HashMap<>();

        @Override
        public Map<DataTicket<?>, Object> getGeckolibDataMap() {
            return data;
        }
    }
}
