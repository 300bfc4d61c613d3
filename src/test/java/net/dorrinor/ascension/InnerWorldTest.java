package net.dorrinor.ascension;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashSet;
import java.util.Set;

import net.dorrinor.ascension.api.ascension.core.skill.castable.action.SkillActionContext;
import net.dorrinor.ascension.impl.core.innerworld.InnerWorld;
import net.dorrinor.ascension.impl.core.innerworld.InnerWorldGhost;
import net.dorrinor.ascension.impl.core.innerworld.InnerWorldPlots;
import net.dorrinor.ascension.impl.core.skill.castable.SkillActions;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import org.junit.jupiter.api.Test;

/** A player's inner world: the admin commands, the background build, and the way in and out. */
class InnerWorldTest {

    @Test
    void plotGridIsOneToOneAndCentresLieOnTheirChunks() {
        Set<String> seen = new HashSet<>();
        for (int i = 0; i < 200; i++) {
            int[] g = InnerWorld.plotGrid(i);
            assertTrue(seen.add(g[0] + ":" + g[1]));
            assertEquals(g[0] * 512, InnerWorld.plotCenter(i).getX() >> 4);
            assertEquals(g[1] * 512, InnerWorld.plotCenter(i).getZ() >> 4);
        }
        assertTrue(InnerWorld.radiusChunksForTier(128) < 256);
    }

    @Test
    void plotGrowsAndItsOwnerTravelsInAndOut() {
        ServerPlayer player = TestHost.host().player;
        assertTrue(String.join("\n", TestHost.run("ascension innerworld info @s")).contains("has no inner world yet"));

        TestHost.run("ascension cultivation path add @s ascension:qi_cultivation");
        String grown = String.join("\n", TestHost.run("ascension innerworld grow @s 2"));
        int radius = InnerWorld.radiusChunksForTier(2);
        assertTrue(grown.contains("raised to tier 2 (" + radius + "-chunk radius"), grown);
        assertTrue(String.join("\n", TestHost.run("ascension innerworld settier @s 1")).contains("tiers only go up"));

        int chunks = (2 * radius + 1) * (2 * radius + 1);
        TestHost.run("tick " + (chunks + 5));
        String info = String.join("\n", TestHost.run("ascension innerworld info @s"));
        assertTrue(info.contains("built radius " + radius + "/" + radius + " chunks"), info);
        assertFalse(info.contains("(growing)"), info);
        InnerWorldPlots.Plot plot = InnerWorldPlots.get(player.getUUID());
        assertNotNull(plot.seed);
        Level innerWorld = player.getServer().getLevel(InnerWorld.DIMENSION);
        assertEquals(Blocks.SMOOTH_QUARTZ, innerWorld.getBlockState(InnerWorld.plotCenter(plot.index)).getBlock());
        assertTrue(String.join("\n", TestHost.run("ascension innerworld debug @s")).contains("[Plot] #" + plot.index));

        Level from = player.level();
        double x = player.getX(), y = player.getY(), z = player.getZ();
        AABB stood = new AABB(x - 2, y - 2, z - 2, x + 2, y + 2, z + 2);
        SkillActionContext ctx = new SkillActionContext(from, player, AscensionCraft.prefix("castable/inner_world"), null, null, 0, null);
        new SkillActions.InnerWorldTravel().apply(ctx);
        assertEquals(InnerWorld.DIMENSION, player.level().dimension());
        assertNotNull(plot.session);
        assertEquals(1, from.getEntitiesOfClass(InnerWorldGhost.class, stood).size());
        assertTrue(String.join("\n", TestHost.run("ascension innerworld info @s")).contains("currently inside"));

        TestHost.run("tick 600");
        assertFalse(innerWorld.getEntitiesOfClass(Mob.class, player.getBoundingBox().inflate(64)).isEmpty());

        new SkillActions.InnerWorldTravel().apply(new SkillActionContext(player.level(), player, ctx.skill(), null, null, 0, null));
        assertEquals(from.dimension(), player.level().dimension());
        assertEquals(x, player.getX());
        assertEquals(null, plot.session);
        assertTrue(from.getEntitiesOfClass(InnerWorldGhost.class, stood).isEmpty());
    }
}
