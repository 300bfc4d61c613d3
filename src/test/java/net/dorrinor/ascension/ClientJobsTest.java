package net.dorrinor.ascension;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Optional;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.EntityHitResult;
import net.neoforged.fml.host.HostMain;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.common.NeoForge;
import com.zigythebird.playeranim.animation.PlayerAnimationController;
import com.zigythebird.playeranim.api.PlayerAnimationAccess;
import net.minecraft.client.player.LocalPlayer;
import net.dorrinor.ascension.api.ascension.core.CoreAttachments;
import net.dorrinor.ascension.client.animation.PlayerAnimations;
import net.dorrinor.ascension.common.entities.AscEntities;
import net.dorrinor.ascension.common.entities.CushionEntity;
import net.dorrinor.ascension.impl.resource.AscensionResourceTypes;
import net.dorrinor.ascension.api.ascension.core.qi_coating.QiCoatingChannel;
import net.dorrinor.ascension.client.combat.DualWieldClientState;
import net.dorrinor.ascension.client.keybind.ModKeybinds;
import net.dorrinor.ascension.common.entities.weapons.ControlledSwordEntity;
import net.dorrinor.ascension.common.gui.data.ClientAscensionData;
import net.dorrinor.ascension.skill_casting.AscensionSkillListener;
import net.dorrinor.zenithlib.common.ZenithAttachments;

import org.junit.jupiter.api.Test;

/** The client jobs a player triggers with keys and mouse, and the payloads and synced data that join them to the server. */
class ClientJobsTest {
    private static final Identifier AZURE = AscensionCraft.prefix("azure");

    /** Holds the skill-wheel key with sneak, points the mouse at (x, y) in window pixels, then lets go. */
    private static void useCoatingWheel(double x, double y) {
        Minecraft minecraft = Minecraft.getInstance();
        ModKeybinds.OPEN_SKILL_WHEEL.setDown(true);
        minecraft.options.keyShift.setDown(true);
        TestHost.run("tick 1");
        minecraft.mouseHandler.setPosition(x, y);
        TestHost.run("tick 1");
        ModKeybinds.OPEN_SKILL_WHEEL.setDown(false);
        minecraft.options.keyShift.setDown(false);
        TestHost.run("tick 1");
    }

    private static Optional<Identifier> storedElement(net.minecraft.world.entity.player.Player player) {
        return player.getData(CoreAttachments.QI_COATING_SELECTION).get(QiCoatingChannel.BODY);
    }

    @Test
    void coatingWheelPicksTheElementOnTheServer() {
        HostMain host = TestHost.host();
        Minecraft minecraft = Minecraft.getInstance();
        TestHost.run("ascension skill add @s ascension:castable/qi_coating");
        TestHost.run("ascension skill add @s ascension:passive/qi_coating");
        TestHost.run("ascension skill slot @s 0 ascension:castable/qi_coating");
        // The slot reaches the client through the cast handler's synced data.
        assertEquals(Optional.of(Identifier.parse("ascension:castable/qi_coating")),
                ClientAscensionData.getSkillCastHandler().map(handler -> handler.getSkill(0)));
        host.player.removeData(CoreAttachments.QI_COATING_SELECTION);
        minecraft.player.removeData(CoreAttachments.QI_COATING_SELECTION);
        // Releasing with the mouse still in the dead zone at the centre picks nothing.
        useCoatingWheel(640, 360);
        assertEquals(Optional.empty(), storedElement(host.player));
        // Pointing up at the only segment and releasing sends the pick; the server stores it and syncs it back.
        useCoatingWheel(640, 100);
        assertEquals(Optional.of(AZURE), storedElement(host.player));
        assertEquals(Optional.of(AZURE), storedElement(minecraft.player));
        assertTrue(minecraft.mouseHandler.isMouseGrabbed());
    }

    @Test
    void dualWieldUseSwingsTheOffHandAtTheAimedEntity() {
        HostMain host = TestHost.host();
        Minecraft minecraft = Minecraft.getInstance();
        host.player.setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(Items.IRON_SWORD), true);
        host.player.setItemSlot(EquipmentSlot.OFFHAND, ItemStack.EMPTY, true);
        TestHost.run("ascension skill add @s ascension:passive/dual_wielding");
        TestHost.run("tick 6");
        assertTrue(DualWieldClientState.active());
        TestHost.run("tick 20");
        var pos = host.player.position();
        TestHost.run("summon ascension:treasure_rat " + (pos.x + 1) + " " + pos.y + " " + pos.z);
        LivingEntity rat = host.player.level().getEntitiesOfClass(LivingEntity.class, host.player.getBoundingBox().inflate(3),
                entity -> entity != host.player && entity.isAlive()).getFirst();
        float health = rat.getHealth();
        minecraft.hitResult = new EntityHitResult(rat);
        try {
            TestHost.run("use");
            TestHost.run("tick 1");
            assertTrue(rat.getHealth() < health, "the off-hand hit lands");
            // The server starts the off-hand cooldown on the client; a press during it is used up and sends nothing.
            assertTrue(DualWieldClientState.offhandCooldown() > 0);
            float afterHit = rat.getHealth();
            TestHost.run("use");
            TestHost.run("tick 1");
            assertEquals(afterHit, rat.getHealth());
        } finally {
            minecraft.hitResult = null;
            rat.discard();
            host.player.setItemSlot(EquipmentSlot.MAINHAND, ItemStack.EMPTY, true);
            TestHost.run("ascension skill remove @s ascension:passive/dual_wielding");
            TestHost.run("tick 5");
        }
        assertFalse(DualWieldClientState.active());
    }

    @Test
    void swordControlScrollSteersTheSwordOnlyWhileCasting() {
        HostMain host = TestHost.host();
        // With no control skill casting the scroll is left to the game.
        assertFalse(NeoForge.EVENT_BUS.post(new InputEvent.MouseScrollingEvent(0, 1, 0, 0)).isCanceled());
        host.player.setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(Items.IRON_SWORD), true);
        TestHost.run("ascension skill add @s ascension:castable/sword_control");
        TestHost.run("ascension skill slot @s 0 ascension:castable/sword_control");
        var actions = host.player.getData(ZenithAttachments.ACTION_MANAGER);
        actions.setActive(AscensionSkillListener.skillCast, true);
        try {
            TestHost.run("tick 10");
            ControlledSwordEntity sword = host.player.level().getEntitiesOfClass(ControlledSwordEntity.class,
                    host.player.getBoundingBox().inflate(16), entity -> true).getFirst();
            double before = sword.distanceTo(host.player);
            // One notch down is claimed by the scroll handler and pulls the flying sword one step closer.
            assertTrue(NeoForge.EVENT_BUS.post(new InputEvent.MouseScrollingEvent(0, -1, 0, 0)).isCanceled());
            TestHost.run("tick 10");
            assertTrue(sword.distanceTo(host.player) < before - 1.0, before + " -> " + sword.distanceTo(host.player));
        } finally {
            actions.setActive(AscensionSkillListener.skillCast, false);
            TestHost.run("tick 2");
            host.player.setItemSlot(EquipmentSlot.MAINHAND, ItemStack.EMPTY, true);
        }
    }

    @Test
    void aPlayerOnACushionSitsCrossLeggedUntilItGetsUp() {
        TestHost.host();
        LocalPlayer player = Minecraft.getInstance().player;
        // The client's copy of a cushion the player sat down on.
        CushionEntity cushion = new CushionEntity(AscEntities.CUSHION.get(), player.level());
        player.startRiding(cushion);
        TestHost.run("tick 1");
        var layer = (PlayerAnimationController) PlayerAnimationAccess.getPlayerAnimationLayer(player, PlayerAnimations.LAYER);
        assertEquals(AscensionCraft.prefix("sit_crosslegged"), layer.getCurrentAnimation());
        assertEquals(40f, layer.getStartTick());
        player.stopRiding();
        TestHost.run("tick 1");
        assertFalse(layer.isActive());
    }

    @Test
    void qiStepJumpInMidAirIsPaidForOnTheServer() {
        HostMain host = TestHost.host();
        Minecraft minecraft = Minecraft.getInstance();
        var qi = AscensionResourceTypes.QI.get();
        TestHost.run("ascension cultivation path add @s ascension:qi_cultivation");
        TestHost.run("ascension skill add @s ascension:passive/qi_step");
        TestHost.run("ascension skill add @s ascension:castable/qi_step");
        TestHost.run("ascension skill slot @s 0 ascension:castable/qi_step");
        TestHost.run("hold " + AscensionSkillListener.skillCast + " 2");
        var ground = host.player.position();
        // Twenty blocks up, off the ground (the host simulates no falling).
        host.player.teleportTo(ground.x, ground.y + 20, ground.z);
        host.player.setOnGround(false);
        qi.setAmount(host.player, 10);
        TestHost.run("tick 1");
        try {
            // A fresh press of jump in the air takes off from a pair of footholds; the server charges the jump.
            minecraft.options.keyJump.setDown(true);
            TestHost.run("tick 2");
            assertEquals(8.0, qi.getAmount(host.player), 1e-9);
            // Holding the key is not a new press.
            TestHost.run("tick 2");
            assertEquals(8.0, qi.getAmount(host.player), 1e-9);
        } finally {
            minecraft.options.keyJump.setDown(false);
            host.player.teleportTo(ground.x, ground.y, ground.z);
            host.player.setOnGround(true);
            TestHost.run("hold " + AscensionSkillListener.skillCast + " 2");
        }
    }
}
