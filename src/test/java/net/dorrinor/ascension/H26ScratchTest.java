package net.dorrinor.ascension;

import net.dorrinor.ascension.api.ascension.core.skill.castable.action.SkillActionContext;
import net.dorrinor.ascension.common.blocks.ModBlocks;
import net.dorrinor.ascension.impl.core.innerworld.*;
import net.dorrinor.ascension.impl.core.skill.castable.SkillActions;
import net.dorrinor.ascension.impl.resource.AscensionResourceTypes;
import net.dorrinor.ascension.client.visual.SpaceRiftClientState;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.common.NeoForge;
import org.junit.jupiter.api.Test;

class H26ScratchTest {
    @Test
    void explore() throws Exception {
        ServerPlayer player = TestHost.host().player;
        var qi = AscensionResourceTypes.QI.get();
        System.out.println("QI max " + qi.getMaximum(player) + " amount " + qi.getAmount(player) + " supports " + qi.supports(player));
        TestHost.run("ascension cultivation path add @s ascension:qi_cultivation");
        System.out.println("QI max " + qi.getMaximum(player) + " amount " + qi.getAmount(player));
        // void pocket
        System.out.println(TestHost.run("ascension skill add @s ascension:castable/void_pocket"));
        System.out.println(TestHost.run("ascension skill slot @s 0 ascension:castable/void_pocket"));
        System.out.println(TestHost.run("hold ascension:skill_cast 3"));
        System.out.println("snapshots " + SpaceRiftClientState.get().snapshots(player.level().dimension().identifier()));
        TestHost.run("tick 25");
        Thread.sleep(2000);
        var mc = Minecraft.getInstance();
        System.out.println("pick " + SpaceRiftClientState.get().pickInteractable(mc.player.getEyePosition(), mc.player.getLookAngle(), 6));
        var ev = NeoForge.EVENT_BUS.post(new InputEvent.InteractionKeyMappingTriggered(1, mc.options.keyUse, InteractionHand.MAIN_HAND));
        System.out.println("canceled " + ev.isCanceled() + " menu " + player.containerMenu);
        TestHost.run("tick 400");
        System.out.println("after menu " + player.containerMenu);
        // springs
        TestHost.run("ascension innerworld grow @s 1");
        TestHost.run("tick 120");
        new SkillActions.InnerWorldTravel().apply(new SkillActionContext(player.level(), player, AscensionCraft.prefix("castable/inner_world"), null, null, 0, null));
        Level iw = player.level();
        System.out.println("in " + iw.dimension() + " at " + player.blockPosition());
        BlockPos c = InnerWorld.plotCenter(InnerWorldPlots.get(player.getUUID()).index);
        int found = 0; BlockPos spring = null;
        for (int dx = -90; dx <= 90; dx++) for (int dz = -90; dz <= 90; dz++) for (int y = 60; y < 200; y++) {
            BlockPos p = c.offset(dx, y - c.getY(), dz);
            if (iw.getBlockState(p).getBlock() == ModBlocks.LIQUIFIED_SPIRITUAL_QI_BLOCK.get()) { found++; if (spring == null) spring = p; }
        }
        System.out.println("springs " + found + " first " + spring);
        qi.setAmount(player, 0);
        if (spring != null) player.teleportTo(spring.getX() + 0.5, spring.getY(), spring.getZ() + 0.5);
        TestHost.run("tick 40");
        System.out.println("QI after spring " + qi.getAmount(player) + " max " + qi.getMaximum(player));
    }
}
