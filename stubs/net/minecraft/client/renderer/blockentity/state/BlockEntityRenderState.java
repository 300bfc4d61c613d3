// Stand-in for Minecraft's net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState (the game can't be had here). As with GeckoLib present, it also carries GeckoLib's data bag.
package net.minecraft.client.renderer.blockentity.state;

import java.util.HashMap;
import java.util.Map;

import com.geckolib.constant.dataticket.DataTicket;
import com.geckolib.renderer.base.GeoRenderState;

import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.core.BlockPos;

/**
 * Only position and light here; Minecraft's also keeps block state and type.
 */
public class BlockEntityRenderState implements GeoRenderState {
    public BlockPos blockPos = BlockPos.ZERO;
    public int lightCoords = LevelRenderer.FULL_BRIGHT;
    private final Map<DataTicket<?>, Object> geckolibData = new HashMap<>();

    @Override
    public Map<DataTicket<?>, Object> getGeckolibDataMap() {
        return geckolibData;
    }
}
