/*
 * Tests each castable and passive skill the way a player meets it: grant it, put it on slot 0,
 * hold the cast key for some ticks, then check the toggle, coatings, qi, items or entities. A
 * static current player links the helpers: player() makes a new server player and sets current,
 * and run, press, cast and enabled all act on whoever current is at that moment. Tests that send
 * client packets or use client keys set current to the host's own player instead, and they set its
 * state back at the end because that player carries over into later tests. Messages are captured
 * by reading the player's received list from its size before the action.
 */
package net.dorrinor.ascension;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.UUID;

import net.dorrinor.ascension.api.ascension.core.qi_coating.QiCoatingChannel;
import net.dorrinor.ascension.api.ascension.core.skill.toggleable.ToggleableSkills;
import net.dorrinor.ascension.api.ascension.core.source.AscensionOriginSourceHelper;
import net.dorrinor.ascension.common.entities.weapons.ControlledSwordEntity;
import net.dorrinor.ascension.impl.core.skill.castable.QiCoatingManager;
import net.dorrinor.ascension.api.ascension.core.qi_coating.QiCoating;
import net.dorrinor.ascension.client.renderer.QiCoatingLooks;
import net.dorrinor.ascension.impl.core.skill.concealment.ConcealmentService;
import net.dorrinor.ascension.impl.core.skill.castable.QiCoatingSelectionService;
import net.dorrinor.ascension.impl.core.skill.passive.DualWielding;
import net.dorrinor.ascension.impl.core.skill.passive.QiStepService;
import net.dorrinor.ascension.impl.resource.AscensionResourceTypes;
import net.dorrinor.ascension.api.ascension.core.resource.ResourceType;
import net.dorrinor.ascension.network.OffhandAttackPayload;
import net.dorrinor.ascension.network.QiStepActionPacket;
import net.dorrinor.ascension.common.item.ModItems;
import net.dorrinor.ascension.common.data_attachements.AscensionAttachments;
import net.dorrinor.ascension.skill_casting.AscensionSkillListener;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.dorrinor.zenithlib.common.ZenithAttachments;
import net.dorrinor.zenithlib.input.action.ActionManager;
import net.neoforged.fml.host.HostMain;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.storage.TagValueInput;
import net.minecraft.world.level.storage.TagValueOutput;
import net.neoforged.neoforge.client.network.ClientPacketDistributor;
import org.junit.jupiter.api.Test;

/** The castable and passive skills as a player uses them: slot a skill, press the cast key, watch what it does. */
class SkillTest {
    /**
     * The player every helper acts on; any test that reassigns it changes whom the following
     * helper calls touch.
     */
    private static ServerPlayer current;

    /** A fresh player for each test, so no skill, path, cooldown or hand leaks in from another test. */
    private static ServerPlayer player(String name) {
        HostMain host = TestHost.host();
        // The UUID is a name-based UUID made from the name's UTF-8 bytes, so the same name always
        // gives the same UUID.
        current = new ServerPlayer(host.server, host.server.overworld(), UUID.nameUUIDFromBytes(name.getBytes(StandardCharsets.UTF_8)), name);
        // Placing the player on the server's player list is what lets commands with its name as
        // target find it.
        host.server.getPlayerList().placeNewPlayer(current);
        return current;
    }

    /** Runs a command line on the current player (@s becomes its name) and returns what it was told. */
    private static List<String> run(String line) {
        List<Component> received = current.getReceivedMessages();
        // Only messages added after this size are returned, so earlier chatter from other steps is
        // left out.
        int before = received.size();
        // Every @s is replaced by the scoreboard name so the command targets current even though
        // the console runs it.
        TestHost.run(line.replace("@s", current.getScoreboardName()));
        return received.subList(before, received.size()).stream().map(Component::getString).toList();
    }

    /** Presses the player's cast key for the given ticks and lets go, as the client's key does. */
    private static List<String> press(int ticks) {
        List<Component> received = current.getReceivedMessages();
        int before = received.size();
        // The cast key is set active directly on the player's action manager, so no client input
        // is involved and any player can cast.
        ActionManager actions = current.getData(ZenithAttachments.ACTION_MANAGER);
        actions.setActive(AscensionSkillListener.skillCast, true);
        TestHost.run("tick " + ticks);
        actions.setActive(AscensionSkillListener.skillCast, false);
        // One more tick after release lets whatever happens on letting go fall inside the captured
        // messages.
        TestHost.run("tick 1");
        return received.subList(before, received.size()).stream().map(Component::getString).toList();
    }

    /** Puts a held skill on slot 0 (granting it first) and presses the cast key. */
    private static List<String> cast(String skill, int ticks) {
        // Granting again each time is harmless for a skill already held, which lets a second cast
        // call on the same skill act as a plain re-press.
        run("ascension skill add @s " + skill);
        run("ascension skill slot @s 0 " + skill);
        return press(ticks);
    }

    private static boolean enabled(String skill) {
        var source = AscensionOriginSourceHelper.getEntitySource(current);
        // The skill instance is looked up in the player's origin source by identifier and asked
        // whether its toggle is on.
        return ToggleableSkills.isEnabled(AscensionOriginSourceHelper.getSkill(source, Identifier.parse(skill)));
    }

    @Test
    void qiCoatingCastTogglesThePassiveAndItsCoating() {
        ServerPlayer player = player("SkillTest" + System.nanoTime() % 100000);
        run("ascension skill add @s ascension:passive/qi_coating");
        // Casting the castable flips the passive, so the passive must be granted first for
        // anything to turn on.
        cast("ascension:castable/qi_coating", 2);
        assertTrue(enabled("ascension:passive/qi_coating"));
        // The element shown is owned by the passive, and its body coating is laid on.
        var shown = QiCoatingSelectionService.shown(player.getUUID(), QiCoatingChannel.BODY).orElseThrow();
        assertEquals(AscensionCraft.prefix("azure"), shown.element());
        assertEquals(AscensionCraft.prefix("passive/qi_coating"), shown.skill());
        assertEquals(AscensionCraft.prefix("azure_hands"), QiCoatingManager.get(player, QiCoatingChannel.BODY).id());

        // The second cast flips the passive back off and clears both the shown element and the
        // body coating.
        cast("ascension:castable/qi_coating", 2);
        assertFalse(enabled("ascension:passive/qi_coating"));
        assertTrue(QiCoatingSelectionService.shown(player.getUUID(), QiCoatingChannel.BODY).isEmpty());
        assertNull(QiCoatingManager.get(player, QiCoatingChannel.BODY));
    }

    @Test
    void aPassivesRealmMilestoneRaisesItsTrainedLevelOnceThePathReachesTheRealm() {
        // The mastery query is built with the new player's name, because it goes to TestHost.run
        // directly rather than through run.
        String mastery = "ascension skill mastery " + player("SkillTest" + System.nanoTime() % 100000).getScoreboardName() + " ascension:passive/qi_sensing";
        run("ascension skill add @s ascension:passive/qi_sensing");
        run("ascension cultivation path add @s ascension:qi_cultivation");
        run("ascension ascend @s ascension:qi_cultivation 2");
        // 101 ticks pass after each ascension before the trained level is read.
        run("tick 101");
        // The trailing comma keeps "trained 0" from also matching a longer number such as 01 or 0
        // followed by more digits.
        assertTrue(TestHost.run(mastery).getFirst().contains("trained 0,"));
        // One more ascension and 101 more ticks raise the trained level from 0 to 1.
        run("ascension ascend @s ascension:qi_cultivation 1");
        run("tick 101");
        assertTrue(TestHost.run(mastery).getFirst().contains("trained 1,"));
    }

    @Test
    void qiCoatingToggleWithoutThePassiveDoesNothing() {
        // The castable toggles a passive the player was never given: no coating goes up.
        player("SkillTest" + System.nanoTime() % 100000);
        cast("ascension:castable/qi_coating", 2);
        // With the passive missing, the cast goes through but no element is shown on the body
        // channel.
        assertTrue(QiCoatingSelectionService.shown(current.getUUID(), QiCoatingChannel.BODY).isEmpty());
    }

    @Test
    void concealmentCastIsRefusedWithoutItsQiAndOtherwiseTogglesTheMask() {
        ServerPlayer player = player("SkillTest" + System.nanoTime() % 100000);
        run("ascension skill add @s ascension:passive/concealment");
        run("ascension cultivation path add @s ascension:qi_cultivation");
        ResourceType qi = AscensionResourceTypes.QI.get();
        // 4 qi is less than the cast's cost, so the cast is refused with a message and the mask
        // stays off.
        qi.setAmount(player, 4);
        assertTrue(cast("ascension:castable/concealment", 2).contains("You cannot pay the skill's cost"));
        assertFalse(enabled("ascension:passive/concealment"));

        qi.setAmount(player, 7);
        // The skill is already on slot 0, so pressing alone casts it again.
        press(2);
        assertTrue(enabled("ascension:passive/concealment"));
        // 7 qi before and 2.0 after means the cast took 5, one more than the 4 that was refused.
        assertEquals(2.0, qi.getAmount(player));
        // With the mask on, death messages name the player as a masked cultivator rather than by
        // their name.
        assertEquals("a masked cultivator", ConcealmentService.deathMessageIdentity(player).getString());
    }

    @Test
    void twinSwordControlNeedsTwoSwordsAndFliesBoth() {
        ServerPlayer player = player("SkillTest" + System.nanoTime() % 100000);
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.IRON_SWORD));
        player.setItemInHand(InteractionHand.OFF_HAND, ItemStack.EMPTY);
        // With only the main hand holding a sword, the cast is refused with this message.
        assertTrue(cast("ascension:castable/twin_sword_control", 3)
                .contains("Hold a sword in each hand to control them"));

        player.setItemInHand(InteractionHand.OFF_HAND, new ItemStack(Items.IRON_SWORD));
        press(5);
        // With both hands holding swords, one controlled sword entity is spawned for each.
        assertEquals(2, player.level().getAllEntities().stream().filter(e -> e instanceof ControlledSwordEntity).count());
        // 80 ticks later both controlled swords are gone from the level.
        TestHost.run("tick 80");
        assertEquals(0, player.level().getAllEntities().stream().filter(e -> e instanceof ControlledSwordEntity).count());
        player.setItemInHand(InteractionHand.OFF_HAND, ItemStack.EMPTY);
    }

    @Test
    void absorptionNeedsThePathThenDrawsQiOutOfTheHeldItem() {
        ServerPlayer player = player("SkillTest" + System.nanoTime() % 100000);
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.DIAMOND, 3));
        assertTrue(cast("ascension:castable/absorption_cultivation", 5).contains("You need a cultivation path to absorb qi"));
        // The refused cast left all 3 diamonds in the hand.
        assertEquals(3, player.getMainHandItem().getCount());

        run("ascension cultivation path add @s ascension:qi_cultivation");
        // 45 ticks held is long enough for the absorption of one diamond to reach 100%.
        List<String> said = press(45);
        assertTrue(said.contains("Absorbing item.minecraft.diamond: 100%"), said.toString());
        // One diamond of the 3 is used up, and the cultivation path's progress reads 50 of 100.
        assertEquals(2, player.getMainHandItem().getCount());
        assertTrue(String.join("\n", TestHost.run("ascension inspect cultivation " + player.getScoreboardName())).contains("progress 50 / 100"));
        player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
    }

    @Test
    void qiStepCastTogglesThePassiveAndAnUnpaidJumpIsRefused() {
        // The client's packets come from the host's own player.
        ServerPlayer player = current = TestHost.host().player;
        run("ascension skill add @s ascension:passive/qi_step");
        // The host player carries over from earlier tests; if the passive is already on, one cast
        // turns it off so the cast below turns it on.
        if (enabled("ascension:passive/qi_step")) cast("ascension:castable/qi_step", 2);
        cast("ascension:castable/qi_step", 2);
        assertTrue(enabled("ascension:passive/qi_step"));
        run("ascension cultivation path add @s ascension:qi_cultivation");
        // A fall distance of 5 is set so that a jump which went through would be seen changing it.
        player.fallDistance = 5.0;
        ClientPacketDistributor.sendToServer(new QiStepActionPacket(QiStepService.Action.JUMP, player.position()));
        TestHost.run("tick 1");
        // A jump costs 2 qi and the player has none: refused, the fall is not caught.
        assertEquals(0.0, AscensionResourceTypes.QI.get().getAmount(player));
        assertEquals(5.0, player.fallDistance);

        // The skill is still on slot 0, so this cast turns the passive back off for later tests on
        // the host player.
        cast("ascension:castable/qi_step", 2);
        assertFalse(enabled("ascension:passive/qi_step"));
    }

    @Test
    void dualWieldingNeedsAcceptedWeaponsInBothHandsAndStrikesWithTheOffhand() {
        // The client's packets come from the host's own player.
        ServerPlayer player = current = TestHost.host().player;
        run("ascension skill add @s ascension:passive/dual_wielding");
        // The swap-hands key puts each main-hand item into the off hand.
        TestHost.run("select 0");
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.DIAMOND));
        // The swap puts the diamond in the off hand; with a sword in the main hand and a diamond
        // in the off hand, dual wielding stays off.
        TestHost.run("hold key.swapOffhand 1");
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.IRON_SWORD));
        assertFalse(DualWielding.isActive(player));
        // The second swap trades the main-hand sword for the off-hand diamond, and setting the
        // main hand again gives a sword in each hand.
        TestHost.run("hold key.swapOffhand 1");
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.IRON_SWORD));
        assertTrue(DualWielding.isActive(player));

        run("summon minecraft:zombie 0 0 2");
        LivingEntity zombie = (LivingEntity) player.level().getAllEntities().stream()
                .filter(e -> e instanceof LivingEntity && !(e instanceof Player) && e.isAlive()).reduce((a, b) -> b).orElseThrow();
        float health = zombie.getHealth();
        // The off-hand strike is a client packet naming the target entity, handled on the next
        // tick.
        ClientPacketDistributor.sendToServer(new OffhandAttackPayload(zombie.getId()));
        TestHost.run("tick 1");
        // The off-hand iron sword hits for its own damage: 1 + 3 + iron's 2.
        assertEquals(health - 6.0F, zombie.getHealth());
        run("kill @e[type=minecraft:zombie]");
        // Emptying the main hand, swapping and emptying again leaves both of the host player's
        // hands empty for later tests.
        player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        TestHost.run("hold key.swapOffhand 1");
        player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        run("ascension skill remove @s ascension:passive/dual_wielding");
    }

    @Test
    void skillsTheirToggleAndTheHotBarSurviveASaveAndLoadOfThePlayer() {
        ServerPlayer player = player("SkillTest" + System.nanoTime() % 100000);
        run("ascension skill add @s ascension:passive/qi_step");
        cast("ascension:castable/qi_step", 2);
        assertTrue(enabled("ascension:passive/qi_step"));

        TagValueOutput saved = TagValueOutput.create();
        // The player's attachments are written to a tag, which is then read into a second, new
        // player.
        player.serializeAttachments(saved);
        // player() sets current to the loaded player, so enabled and press below act on it and not
        // on the saved one.
        ServerPlayer loaded = player("SkillTest" + System.nanoTime() % 100000);
        loaded.deserializeAttachments(TagValueInput.create(loaded.registryAccess(), saved.buildResult()));
        assertTrue(enabled("ascension:passive/qi_step"));
        // The hot bar slot came through the save, so the press below casts qi step from it.
        assertEquals(AscensionCraft.prefix("castable/qi_step"), loaded.getData(AscensionAttachments.ASCENSION_SKILL_CAST_HANDLER).getSkill(0));
        // The loaded hot bar casts: the passive goes off again.
        press(2);
        assertFalse(enabled("ascension:passive/qi_step"));
    }

    @Test
    void anEmptyHandedHitWithTheBodyCoatingShownPaysItsHookOncePerCooldown() {
        ServerPlayer player = player("SkillTest" + System.nanoTime() % 100000);
        run("ascension skill add @s ascension:passive/qi_coating");
        cast("ascension:castable/qi_coating", 2);
        run("ascension cultivation path add @s ascension:qi_cultivation");
        ResourceType qi = AscensionResourceTypes.QI.get();
        // Qi is filled to the maximum so the cost of each hit can be read off the full amount.
        qi.setAmount(player, qi.getMaximum(player));
        double full = qi.getAmount(player);
        run("summon ascension:treasure_rat 0 0 2");
        LivingEntity rat = (LivingEntity) player.level().getAllEntities().stream()
                .filter(e -> e instanceof LivingEntity && !(e instanceof Player) && e.isAlive()).reduce((a, b) -> b).orElseThrow();
        // The azure body hook costs 1 qi, then rests 20 ticks.
        player.attack(rat);
        assertEquals(full - 1, qi.getAmount(player));
        // The second hit lands inside the 20 tick rest, so the qi stays at full minus 1.
        player.attack(rat);
        assertEquals(full - 1, qi.getAmount(player));
        run("kill @e[type=ascension:treasure_rat]");
    }

    @Test
    void aSwordHitWithTheWeaponCoatingShownPaysTheExternalHook() {
        ServerPlayer player = player("SkillTest" + System.nanoTime() % 100000);
        run("ascension skill add @s ascension:passive/weapon_qi_coating");
        // The external coating is there right after the passive is granted, with no cast needed to
        // turn it on.
        assertEquals(AscensionCraft.prefix("azure_blade"), QiCoatingManager.get(player, QiCoatingChannel.EXTERNAL).id());
        run("ascension cultivation path add @s ascension:qi_cultivation");
        ResourceType qi = AscensionResourceTypes.QI.get();
        qi.setAmount(player, qi.getMaximum(player));
        double full = qi.getAmount(player);
        // The sword in the main hand makes the hit go through the external channel rather than the
        // body one.
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.IRON_SWORD));
        run("summon ascension:treasure_rat 0 0 2");
        LivingEntity rat = (LivingEntity) player.level().getAllEntities().stream()
                .filter(e -> e instanceof LivingEntity && !(e instanceof Player) && e.isAlive()).reduce((a, b) -> b).orElseThrow();
        // The azure external hook costs 2 qi.
        player.attack(rat);
        assertEquals(full - 2, qi.getAmount(player));
        run("kill @e[type=ascension:treasure_rat]");
    }

    @Test
    void aCoatedPickaxeBreaksAClusterWholeIntoTheInventory() {
        ServerPlayer player = current = TestHost.host().player;
        run("ascension skill add @s ascension:passive/weapon_qi_coating");
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.BLACK_IRON_PICKAXE.get()));
        run("setblock 5 0 5 ascension:spirit_stone_cluster");
        // The block is attacked with the black iron pickaxe in hand while the weapon coating
        // passive is held.
        run("attack 5 0 5");
        // Azure's mining hook rerolls the cluster with silk touch and takes the drop into the inventory.
        assertTrue(player.level().getBlockState(new net.minecraft.core.BlockPos(5, 0, 5)).isAir());
        assertTrue(player.getInventory().contains(new ItemStack(net.dorrinor.ascension.common.blocks.ModBlocks.SPIRIT_STONE_CLUSTER.get())));
        // No dropped item entity exists anywhere in the level, so the cluster went straight to the
        // inventory.
        assertTrue(player.level().getAllEntities().stream().noneMatch(e -> e instanceof net.minecraft.world.entity.item.ItemEntity));
        // The host player keeps its skills across tests, so the passive is removed here.
        run("ascension skill remove @s ascension:passive/weapon_qi_coating");
    }

    @Test
    void theThunderElementPickedOnTheWheelFlashesASpearHeldInUse() {
        // The client's wheel and keys are the host's own player's.
        ServerPlayer player = current = TestHost.host().player;
        run("ascension skill add @s ascension:passive/qi_coating");
        // If the host player's passive is already on from earlier tests, this cast is skipped so
        // it stays on.
        if (!enabled("ascension:passive/qi_coating")) cast("ascension:castable/qi_coating", 2);
        run("ascension skill add @s ascension:castable/qi_coating");
        run("ascension skill slot @s 0 ascension:castable/qi_coating");
        // The wheel's thunder segment is the lower one.
        ClientJobsTest.useCoatingWheel(640, 620);
        TestHost.run("tick 8");
        QiCoating hands = QiCoatingManager.get(player, QiCoatingChannel.BODY);
        assertEquals(AscensionCraft.prefix("thunder_hands"), hands.id());
        // The thunder hands definition must carry a skin whose look resolves to a renderer skin.
        assertNotNull(hands.definition().skin().map(look -> QiCoatingLooks.skin(look.look())).orElse(null), "the thunder hands have a skin look");

        run("ascension cultivation path add @s ascension:qi_cultivation");
        ResourceType qi = AscensionResourceTypes.QI.get();
        // Qi is set to 10 so the spear's cost can be read from what is left.
        qi.setAmount(player, 10);
        // The game's spear, held in use with the use key.
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.IRON_SPEAR));
        TestHost.run("hold key.use");
        // After 13 ticks holding use, 10 qi has gone down to 7 and the spear has taken 8 damage.
        TestHost.run("tick 13");
        assertEquals(7.0, qi.getAmount(player));
        assertEquals(8, player.getMainHandItem().getDamageValue());

        TestHost.run("release key.use");
        assertFalse(player.isUsingItem());
        player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        // Picking at 640, 100 sets the body coating back to azure hands.
        ClientJobsTest.useCoatingWheel(640, 100);
        TestHost.run("tick 8");
        assertEquals(AscensionCraft.prefix("azure_hands"), QiCoatingManager.get(player, QiCoatingChannel.BODY).id());
        // The cast turns the passive off, and the qi and the path are then removed so the host
        // player is back as it was.
        cast("ascension:castable/qi_coating", 2);
        qi.setAmount(player, 0);
        run("ascension cultivation path remove @s ascension:qi_cultivation");
    }
}
