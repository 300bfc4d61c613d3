/*
 * Drives the client with TestHost text commands (cursor, hold, tick, use, scroll, select, jump,
 * release) and checks both the server player and the client player, to show that each key or mouse
 * action reaches the server and its result syncs back. Skills are granted and slotted through
 * ascension commands first. Finally blocks undo items, skills, held keys, entities and position,
 * so a failed assertion does not leave that state on the player.
 */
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
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.host.HostMain;
import com.zigythebird.playeranim.animation.PlayerAnimationController;
import com.zigythebird.playeranim.api.PlayerAnimationAccess;
import net.minecraft.client.player.LocalPlayer;
import net.dorrinor.ascension.api.ascension.core.CoreAttachments;
import net.dorrinor.ascension.client.animation.PlayerAnimations;
import net.dorrinor.ascension.common.entities.CushionEntity;
import net.dorrinor.ascension.impl.resource.AscensionResourceTypes;
import net.dorrinor.ascension.api.ascension.core.qi_coating.QiCoatingChannel;
import net.dorrinor.ascension.client.combat.DualWieldClientState;
import net.dorrinor.ascension.client.keybind.ModKeybinds;
import net.dorrinor.ascension.common.entities.weapons.ControlledSwordEntity;
import net.dorrinor.ascension.common.gui.data.ClientAscensionData;
import net.dorrinor.ascension.skill_casting.AscensionSkillListener;

import org.junit.jupiter.api.Test;

/** The client jobs a player triggers with keys and mouse, and the payloads and synced data that join them to the server. */
class ClientJobsTest {
    /**
     * The element the wheel's single segment is expected to pick.
     */
    private static final Identifier AZURE = AscensionCraft.prefix("azure");

    /** With the mouse at (x, y) in window pixels, holds the skill-wheel key with sneak, then lets go; the pick reaches the server. */
    static void useCoatingWheel(double x, double y) {
        // (640, 360) is the window centre and the dead zone, so the point's offset from it chooses
        // the segment.
        TestHost.run("cursor " + x + " " + y);
        // The key is held for two ticks with sneak, and the next two ticks carry it past the
        // release, so the pick is sent before the caller reads the server.
        TestHost.run("hold " + ModKeybinds.OPEN_SKILL_WHEEL.getName() + " 2 sneak");
        TestHost.run("tick 2");
    }

    /**
     * Reads the BODY channel of the selection attachment; both the server and the client player
     * carry it, so one helper checks either side.
     */
    private static Optional<Identifier> storedElement(net.minecraft.world.entity.player.Player player) {
        return player.getData(CoreAttachments.QI_COATING_SELECTION).get(QiCoatingChannel.BODY);
    }

    @Test
    void coatingWheelPicksTheElementOnTheServer() {
        HostMain host = TestHost.host();
        Minecraft minecraft = Minecraft.getInstance();
        // Both the castable and the passive qi_coating are granted, and the castable one goes into
        // slot 0.
        TestHost.run("ascension skill add @s ascension:castable/qi_coating");
        TestHost.run("ascension skill add @s ascension:passive/qi_coating");
        TestHost.run("ascension skill slot @s 0 ascension:castable/qi_coating");
        // The slot reaches the client through the cast handler's synced data.
        assertEquals(Optional.of(Identifier.parse("ascension:castable/qi_coating")),
                ClientAscensionData.getSkillCastHandler().map(handler -> handler.getSkill(0)));
        // Any earlier pick is cleared on both sides; otherwise a stale value could answer the
        // empty and AZURE checks below.
        host.player.removeData(CoreAttachments.QI_COATING_SELECTION);
        minecraft.player.removeData(CoreAttachments.QI_COATING_SELECTION);
        // Releasing with the mouse still in the dead zone at the centre picks nothing.
        useCoatingWheel(640, 360);
        assertEquals(Optional.empty(), storedElement(host.player));
        // Pointing up at the only segment and releasing sends the pick; the server stores it and syncs it back.
        useCoatingWheel(640, 100);
        assertEquals(Optional.of(AZURE), storedElement(host.player));
        assertEquals(Optional.of(AZURE), storedElement(minecraft.player));
        // The mouse is grabbed again once the wheel closes, so normal camera control is back.
        assertTrue(minecraft.mouseHandler.isMouseGrabbed());
    }

    @Test
    void dualWieldUseSwingsTheOffHandAtTheAimedEntity() {
        HostMain host = TestHost.host();
        // A sword in the main hand and an empty off hand is the setup under which the dual-wield
        // state is expected to turn on.
        host.player.setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(Items.IRON_SWORD), true);
        host.player.setItemSlot(EquipmentSlot.OFFHAND, ItemStack.EMPTY, true);
        TestHost.run("ascension skill add @s ascension:passive/dual_wielding");
        // Six ticks let the skill grant reach the client before the state is checked.
        TestHost.run("tick 6");
        assertTrue(DualWieldClientState.active());
        TestHost.run("tick 20");
        var pos = host.player.position();
        // The rat is summoned one block along x, inside the 3-block box searched next; the first
        // live non-player entity found there is taken to be the rat.
        TestHost.run("summon ascension:treasure_rat " + (pos.x + 1) + " " + pos.y + " " + pos.z);
        LivingEntity rat = host.player.level().getEntitiesOfClass(LivingEntity.class, host.player.getBoundingBox().inflate(3),
                entity -> entity != host.player && entity.isAlive()).getFirst();
        float health = rat.getHealth();
        try {
            TestHost.run("use " + rat.getUUID());
            TestHost.run("tick 1");
            assertTrue(rat.getHealth() < health, "the off-hand hit lands");
            // The server starts the off-hand cooldown on the client; a press during it is used up and sends nothing.
            assertTrue(DualWieldClientState.offhandCooldown() > 0);
            float afterHit = rat.getHealth();
            TestHost.run("use " + rat.getUUID());
            TestHost.run("tick 1");
            // Equal health shows the second press, made during the cooldown, sent no attack.
            assertEquals(afterHit, rat.getHealth());
        } finally {
            rat.discard();
            host.player.setItemSlot(EquipmentSlot.MAINHAND, ItemStack.EMPTY, true);
            TestHost.run("ascension skill remove @s ascension:passive/dual_wielding");
            // Five ticks let the removal sync, so the state is expected to be inactive afterwards.
            TestHost.run("tick 5");
        }
        assertFalse(DualWieldClientState.active());
    }

    @Test
    void swordControlScrollSteersTheSwordOnlyWhileCasting() {
        HostMain host = TestHost.host();
        // With no control skill casting the scroll is left to the game: the wheel moves the hotbar selection.
        TestHost.run("select 0");
        TestHost.run("scroll 1");
        assertEquals(8, host.player.getInventory().getSelectedSlot());
        TestHost.run("select 0");
        host.player.setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(Items.IRON_SWORD), true);
        TestHost.run("ascension skill add @s ascension:castable/sword_control");
        TestHost.run("ascension skill slot @s 0 ascension:castable/sword_control");
        // No duration is given, so the cast key stays down until the release in the finally block.
        TestHost.run("hold " + AscensionSkillListener.skillCast);
        try {
            // Ten ticks let the sword entity spawn and fly out before its distance is taken.
            TestHost.run("tick 10");
            ControlledSwordEntity sword = host.player.level().getEntitiesOfClass(ControlledSwordEntity.class,
                    host.player.getBoundingBox().inflate(16), entity -> true).getFirst();
            double before = sword.distanceTo(host.player);
            // One notch down is claimed by the scroll handler and pulls the flying sword one step closer.
            TestHost.run("scroll -1");
            // The selection stays at 0, showing the scroll handler consumed the notch instead of
            // the hotbar.
            assertEquals(0, host.player.getInventory().getSelectedSlot());
            TestHost.run("tick 10");
            // After ten ticks the sword must be more than one block closer than before; the
            // message shows both distances.
            assertTrue(sword.distanceTo(host.player) < before - 1.0, before + " -> " + sword.distanceTo(host.player));
        } finally {
            TestHost.run("release " + AscensionSkillListener.skillCast);
            TestHost.run("tick 2");
            host.player.setItemSlot(EquipmentSlot.MAINHAND, ItemStack.EMPTY, true);
        }
    }

    @Test
    void aPlayerOnACushionSitsCrossLeggedUntilItGetsUp() {
        HostMain host = TestHost.host();
        LocalPlayer player = Minecraft.getInstance().player;
        // The cushion is placed near the origin, on the expectation that the player stands within
        // the 3-block search box.
        TestHost.run("summon ascension:cushion_entity 0 0 1");
        CushionEntity cushion = host.player.level().getEntitiesOfClass(CushionEntity.class, host.player.getBoundingBox().inflate(3), entity -> true).getFirst();
        TestHost.run("use " + cushion.getUUID());
        TestHost.run("tick 1");
        assertTrue(player.getVehicle() instanceof CushionEntity);
        var layer = (PlayerAnimationController) PlayerAnimationAccess.getPlayerAnimationLayer(player, PlayerAnimations.LAYER);
        assertEquals(AscensionCraft.prefix("sit_crosslegged"), layer.getCurrentAnimation());
        // The sit animation is expected to start at tick 40.
        assertEquals(40f, layer.getStartTick());
        // The dismount happens on the server; one tick lets the client see it and stop the layer.
        host.player.stopRiding();
        TestHost.run("tick 1");
        assertFalse(layer.isActive());
    }

    @Test
    void qiStepJumpInMidAirIsPaidForOnTheServer() {
        HostMain host = TestHost.host();
        var qi = AscensionResourceTypes.QI.get();
        // The qi path is added before the qi_step skills.
        TestHost.run("ascension cultivation path add @s ascension:qi_cultivation");
        TestHost.run("ascension skill add @s ascension:passive/qi_step");
        TestHost.run("ascension skill add @s ascension:castable/qi_step");
        TestHost.run("ascension skill slot @s 0 ascension:castable/qi_step");
        // A two-tick press of the cast key before the jumps; the finally block makes the same
        // press again.
        TestHost.run("hold " + AscensionSkillListener.skillCast + " 2");
        var ground = host.player.position();
        // Qi is set to 10 so the charge is easy to read: 10 to 8 means one take-off costs 2.
        qi.setAmount(host.player, 10);
        try {
            // A jump leaves the ground; a second press in the air takes off from a pair of footholds, and the server charges it.
            TestHost.run("jump");
            // The first jump is a plain jump from the ground, so nothing is charged.
            assertEquals(10.0, qi.getAmount(host.player), 1e-9);
            TestHost.run("jump");
            assertEquals(8.0, qi.getAmount(host.player), 1e-9);
            // A further press in the same trip is no second take-off.
            TestHost.run("jump");
            assertEquals(8.0, qi.getAmount(host.player), 1e-9);
        } finally {
            // Position, velocity and the ground flag are restored so the player ends grounded
            // where it began.
            host.player.teleportTo(ground.x, ground.y, ground.z);
            host.player.setDeltaMovement(Vec3.ZERO);
            host.player.setOnGround(true);
            TestHost.run("hold " + AscensionSkillListener.skillCast + " 2");
        }
    }
}
