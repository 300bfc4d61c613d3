// Stand-in for Minecraft's net.minecraft.client.renderer.entity.state.EntityRenderState (the game can't be had here): what an entity is drawn from. As with GeckoLib present, it also carries GeckoLib's data bag.
package net.minecraft.client.renderer.entity.state;

import java.util.HashMap;
import java.util.Map;

import com.geckolib.constant.dataticket.DataTicket;
import com.geckolib.renderer.base.GeoRenderState;

import net.minecraft.client.renderer.LevelRenderer;

public class EntityRenderState implements GeoRenderState {
    public int id;
    public double x;
    public double y;
    public double z;
    public float ageInTicks;
    public float partialTick;
    public int lightCoords = LevelRenderer.FULL_BRIGHT;
    public boolean isInvisible;
    public float boundingBoxWidth;
    public float boundingBoxHeight;
    private final Map<DataTicket<?>, Object> geckolibData = new HashMap<>();

    @Override
    public Map<DataTicket<?>, Object> getGeckolibDataMap() {
        return geckolibData;
    }
}
