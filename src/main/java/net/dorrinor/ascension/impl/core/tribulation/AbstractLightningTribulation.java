/*
 * Runs a lightning tribulation against a living target, with the strike count, bolt damage and
 * delay fixed per tribulation and the progress kept in per-instance data. On each tick the data
 * counts up, and when the delay is reached a bolt is spawned at the target and the survived count
 * rises by one. Once the count reaches the strike total, the instance succeeds. Subclasses supply
 * the data type and its creation.
 */
package net.dorrinor.ascension.impl.core.tribulation;

import net.minecraft.core.RegistryAccess;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.entity.LivingEntity;
import net.dorrinor.ascension.api.ascension.core.tribulation.EntityTargetingTribulation;
import net.dorrinor.ascension.api.ascension.core.tribulation.TribulationInstance;

public abstract class AbstractLightningTribulation<D extends LightningTribulationData> extends EntityTargetingTribulation<D> {

    private final int strikes;
    private final double damage;
    private final int tickDelay;

    protected AbstractLightningTribulation(int strikes, double damage, int tickDelay) {
        this.strikes = strikes;
        this.damage = damage;
        this.tickDelay = tickDelay;
    }

    public int strikes() {
        return strikes;
    }

    public double damage() {
        return damage;
    }

    public int tickDelay() {
        return tickDelay;
    }

    @Override
    protected void tickWithTarget(TribulationInstance<D> instance, ServerLevel level, LivingEntity target) {
        D data = instance.getData();
        // This check runs before any spawning, so success comes one tick after the last bolt; with
        // 3 strikes and a delay of 20, bolts fall on calls 20, 40 and 60 and the instance succeeds
        // on call 61.
        if (data.getLightningSurvived() >= strikes) {
            instance.succeed();
            return;
        }
        if (data.tick(tickDelay)) {
            LightningBolt bolt = new LightningBolt(EntityType.LIGHTNING_BOLT, level);
            bolt.setDamage((float) damage);
            bolt.setPos(target.position());
            level.addFreshEntity(bolt);
            // The count rises as soon as the bolt is spawned, whether or not it actually hurts the
            // target.
            data.setLightningSurvived(data.getLightningSurvived() + 1);
            instance.markDataDirty();
        }
    }

    @Override
    public D validateLoadedData(D data, RegistryAccess access) {
        // Clamps a saved count to the current strike total; a saved 5 with 3 strikes becomes 3, so
        // the next tick succeeds.
        data.setLightningSurvived(Math.min(data.getLightningSurvived(), strikes));
        return data;
    }
}
