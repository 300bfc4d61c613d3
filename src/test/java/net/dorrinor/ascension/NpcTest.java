/*
 * Drives the mod's cultivator NPCs, mob cultivation, the treasure rat and the cushion end to end
 * through a shared test host. Most steps type a console command with TestHost.run and then read
 * either its reply lines or the live entity. Dialogue choices go through the client packet path
 * and one tick, so the server has handled them before any check. Every test builds on the summon
 * helper, directly or through still, which also turns off an NPC's AI. Respect, affiliation and
 * faction reputation are read from the entity and from NpcReputation for the host's single player,
 * so some tests first zero values or clear stones to get exact deltas.
 */
package net.dorrinor.ascension;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.dorrinor.ascension.api.ascension.core.skill.toggleable.ToggleableSkills;
import net.dorrinor.ascension.api.ascension.core.source.AscensionOriginSourceHelper;
import net.dorrinor.ascension.client.gui.NpcDialogueScreen;
import net.dorrinor.ascension.common.entities.CushionEntity;
import net.dorrinor.ascension.common.entities.npc.CultivatorNpcEntity;
import net.dorrinor.ascension.common.entities.npc.NpcAffiliation;
import net.dorrinor.ascension.common.entities.npc.NpcDailyActivity;
import net.dorrinor.ascension.common.entities.npc.NpcReputation;
import net.dorrinor.ascension.common.entities.rat.TreasureRatEntity;
import net.dorrinor.ascension.common.item.ModItems;
import net.dorrinor.ascension.common.item.components.AscensionComponents;
import net.dorrinor.ascension.network.npc.NpcActionPacket;
import net.lucent.easygui.gui.RenderableElement;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.TagValueInput;
import net.minecraft.world.level.storage.TagValueOutput;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.client.network.ClientPacketDistributor;
import org.junit.jupiter.api.Test;

/** Cultivator NPCs, mob cultivation, the treasure rat and the cushion, as the console and the client reach them. */
class NpcTest {
    /**
     * The one server player of the shared host; every respect, reputation and inventory check in
     * this class is about this player.
     */
    private static ServerPlayer player() {
        return TestHost.host().player;
    }

    /** Summons through the console and returns the new entity. */
    @SuppressWarnings("unchecked")
    private static <T extends Entity> T summon(String id, double x, double z) {
        // Takes the first reply line, cuts the text between its last '(' and its final character,
        // and parses it as a UUID. The reply must therefore end with the new entity's UUID in
        // parentheses, or UUID.fromString throws. The cast to T is unchecked, so a wrong target
        // type fails only where the caller assigns the result.
        String line = TestHost.run("summon " + id + " " + x + " 0 " + z).get(0);
        UUID uuid = UUID.fromString(line.substring(line.lastIndexOf('(') + 1, line.length() - 1));
        return (T) player().level().getEntity(uuid);
    }

    /** An NPC that stays where it is put (no goals), next to the player. */
    private static CultivatorNpcEntity still(String type) {
        CultivatorNpcEntity npc = summon("ascension:" + type, 1, 1);
        npc.setNoAi(true);
        return npc;
    }

    /** What the dialogue screen's buttons send. */
    private static void act(CultivatorNpcEntity npc, NpcActionPacket.Action action) {
        // Sends the packet as the client would, then runs one tick; callers read the NPC right
        // after act returns and depend on that tick for the server to have applied the action.
        ClientPacketDistributor.sendToServer(new NpcActionPacket(npc.getId(), npc.getUUID(), action));
        TestHost.run("tick 1");
    }

    private static String view(CultivatorNpcEntity npc) {
        // Joins all reply lines of the relationship view into one string so a test can search it
        // with contains.
        return String.join("\n", TestHost.run("ascension mobs relationship view " + npc.getUUID()));
    }

    private static int respect(CultivatorNpcEntity npc) {
        return npc.getRespect(player());
    }

    @Test
    void summonedCultivatorsGetAProfileAndLiveTheirDay() {
        List<Entity> made = new ArrayList<>();
        // Each of the five types is summoned at 300,300, checked and discarded at once, so none of
        // them is present for the later steps.
        for (String type : List.of("male_cultivator", "female_cultivator", "sect_elder", "sect_master", "young_master")) {
            CultivatorNpcEntity npc = summon("ascension:" + type, 300, 300);
            made.add(npc);
            assertEquals(type, npc.getNpcType());
            // A name that still begins with "entity." would be a raw translation key, so this
            // checks that a real name was given; the name itself is the failure message.
            assertFalse(npc.getName().getString().startsWith("entity."), npc.getName().getString());
            // Home is set to the block the NPC was summoned on.
            assertEquals(npc.blockPosition(), npc.getHomePos());
            npc.discard();
        }
        TreasureRatEntity rat = summon("ascension:treasure_rat", 300, 300);
        assertNotNull(rat.getVariant());
        rat.discard();

        // A lone cultivator runs a whole session: enter, meditate (maybe circulate), exit, then rests.
        CultivatorNpcEntity loner = summon("ascension:male_cultivator", -400, -400);
        // seen holds the first activity that is not NONE and after that only each change; for
        // example NONE, NONE, CULTIVATION_ENTER, CULTIVATION_ENTER, MEDITATION gives
        // [CULTIVATION_ENTER, MEDITATION].
        List<NpcDailyActivity> seen = new ArrayList<>();
        // Runs until at least two activities were seen and the latest is NONE again, or 1500 ticks
        // pass; at the cap the last entry is not NONE and the assertion fails with the list as
        // message, and an empty list makes get(0) throw.
        for (int t = 0; t < 1500 && (seen.isEmpty() || seen.getLast() != NpcDailyActivity.NONE || seen.size() < 2); t++) {
            TestHost.run("tick 1");
            NpcDailyActivity now = loner.getDailyActivity();
            if (seen.isEmpty() ? now != NpcDailyActivity.NONE : seen.getLast() != now) seen.add(now);
        }
        loner.discard();
        assertEquals(NpcDailyActivity.CULTIVATION_ENTER, seen.get(0), seen.toString());
        assertEquals(NpcDailyActivity.MEDITATION, seen.get(1), seen.toString());
        // Steps between MEDITATION and CULTIVATION_EXIT, such as circulating, are allowed, since
        // only the first two and the last two entries are checked.
        assertEquals(NpcDailyActivity.CULTIVATION_EXIT, seen.get(seen.size() - 2), seen.toString());
        assertEquals(NpcDailyActivity.NONE, seen.getLast(), seen.toString());

        // A young master near the player taunts them after 440 idle ticks.
        CultivatorNpcEntity youngMaster = still("young_master");
        String name = youngMaster.getName().getString();
        // 439 ticks bring no line starting with the name and a colon, and one more tick brings
        // one, which pins the taunt to the 440th idle tick exactly.
        assertTrue(TestHost.run("tick 439").stream().noneMatch(line -> line.startsWith(name + ": ")));
        assertTrue(TestHost.run("tick 1").stream().anyMatch(line -> line.startsWith(name + ": ")));
        youngMaster.discard();
    }

    @Test
    void socialCommandsSetRespectAndAffiliationAndRefuseBadInput() {
        CultivatorNpcEntity npc = still("male_cultivator");
        // The UUID with a leading space is appended to each command below as its target.
        String target = " " + npc.getUUID();
        TestHost.run("ascension mobs relationship set 30" + target);
        assertTrue(view(npc).contains("Respect 30"), view(npc));
        TestHost.run("ascension mobs relationship add 90" + target);
        // 30 plus 90 would be 120; respect stops at 100.
        assertEquals(100, respect(npc));
        // 101 is out of range: the command gives a non-empty reply and respect stays at 100.
        assertFalse(String.join("\n", TestHost.run("ascension mobs relationship set 101" + target)).isEmpty());
        assertEquals(100, respect(npc));

        TestHost.run("ascension mobs affiliation set demonic" + target);
        assertEquals(NpcAffiliation.DEMONIC, npc.getAffiliation());
        assertTrue(String.join("\n", TestHost.run("ascension mobs affiliation view" + target)).contains("Demonic"));
        // An unknown affiliation gets exactly this one reply line, and the affiliation stays
        // DEMONIC.
        assertEquals(List.of("Expected orthodox, unorthodox or demonic."), TestHost.run("ascension mobs affiliation set heavenly" + target));
        assertEquals(NpcAffiliation.DEMONIC, npc.getAffiliation());

        NpcReputation reputation = NpcReputation.get(player().level().getServer());
        // 95 plus 20 stops at 100, the same ceiling as NPC respect.
        TestHost.run("ascension mobs reputation set unorthodox 95");
        TestHost.run("ascension mobs reputation add unorthodox 20");
        assertEquals(100, reputation.value(player().getUUID(), NpcAffiliation.UNORTHODOX));
        assertTrue(String.join("\n", TestHost.run("ascension mobs reputation view")).contains("Unorthodox 100"));
        npc.discard();
    }

    @Test
    void hitsCostRespectOncePerCooldownAndAKillMovesFactionReputation() {
        CultivatorNpcEntity npc = still("female_cultivator");
        npc.setAffiliation(NpcAffiliation.DEMONIC);
        String selector = npc.getUUID().toString();
        // A first hit costs 12 respect; a second hit 20 ticks later costs nothing, so the cooldown
        // lasts longer than 20 ticks.
        int before = respect(npc);
        TestHost.run("attack " + selector);
        assertEquals(before - 12, respect(npc));
        TestHost.run("tick 20");
        TestHost.run("attack " + selector);
        assertEquals(before - 12, respect(npc));

        NpcReputation reputation = NpcReputation.get(player().level().getServer());
        UUID id = player().getUUID();
        // All three factions start at zero so the values after the kill are its changes: killing a
        // demonic NPC gives orthodox +6, unorthodox +2 and demonic -12.
        TestHost.run("ascension mobs reputation set orthodox 0");
        TestHost.run("ascension mobs reputation set unorthodox 0");
        TestHost.run("ascension mobs reputation set demonic 0");
        TestHost.run("kill " + selector);
        assertFalse(npc.isAlive());
        assertEquals(List.of(6, 2, -12), List.of(reputation.value(id, NpcAffiliation.ORTHODOX),
                reputation.value(id, NpcAffiliation.UNORTHODOX), reputation.value(id, NpcAffiliation.DEMONIC)));
        assertTrue(String.join("\n", TestHost.run("ascension mobs reputation view")).contains("Orthodox 6 | Unorthodox 2 | Demonic -12"));
    }

    @Test
    void talkingUnlocksGiftsInsultsAndAFriendlyDuelThatStopsAtTheFinish() {
        CultivatorNpcEntity npc = still("sect_elder");
        // Stones are cleared and the main hand emptied, so the later stone count starts from
        // exactly the two given here.
        clearStones();
        player().setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        TestHost.run("give @s ascension:spiritual_stone 2");
        // Interacting opens the dialogue screen on the client, titled with the NPC's name.
        assertEquals(net.minecraft.world.InteractionResult.SUCCESS, npc.interact(player(), InteractionHand.MAIN_HAND));
        NpcDialogueScreen screen = assertInstanceOf(NpcDialogueScreen.class, Minecraft.getInstance().screen);
        assertEquals(npc.getName().getString(), screen.getTitle().getString());

        // Locked until enough talks: nothing is taken or changed.
        int start = respect(npc);
        act(npc, NpcActionPacket.Action.GIFT);
        act(npc, NpcActionPacket.Action.CHALLENGE);
        assertEquals(start, respect(npc));
        assertEquals(CultivatorNpcEntity.NpcEncounterType.NONE, npc.getEncounterType());
        // After three talks the client holds a new screen instance, which the reference comparison
        // below detects.
        for (int i = 0; i < 3; i++) act(npc, NpcActionPacket.Action.TALK);
        assertTrue(Minecraft.getInstance().screen != screen);
        // With gifts unlocked, the one choice with a hint (the gift's) shows it while the cursor is on it.
        NpcDialogueScreen unlocked = assertInstanceOf(NpcDialogueScreen.class, Minecraft.getInstance().screen);
        List<String> tooltips = new ArrayList<>();
        // Each root child is rendered with the cursor 2 pixels inside its top-left corner, and the
        // first line of any tooltip is kept; exactly one child must show one.
        for (RenderableElement choice : unlocked.getUIFrame().getRoot().getChildren()) {
            GuiGraphicsExtractor graphics = new GuiGraphicsExtractor(unlocked.width, unlocked.height);
            unlocked.extractRenderState(graphics, (int) choice.getGlobalX() + 2, (int) choice.getGlobalY() + 2, 0);
            if (graphics.tooltip() != null) tooltips.add(graphics.tooltip().get(0));
        }
        assertEquals(1, tooltips.size());
        assertTrue(tooltips.get(0).startsWith("Prefers: "), tooltips.get(0));

        // Of two gifts in a row only one counts: respect rises by 6 once, and of the two stones
        // one is left.
        act(npc, NpcActionPacket.Action.GIFT);
        assertEquals(start + 6, respect(npc));
        act(npc, NpcActionPacket.Action.GIFT);
        assertEquals(start + 6, respect(npc));
        assertEquals(1, countStones());
        // Two insults take respect from start + 6 to start - 2, 8 in all.
        act(npc, NpcActionPacket.Action.INSULT);
        act(npc, NpcActionPacket.Action.INSULT);
        assertEquals(start - 2, respect(npc));

        // A friendly duel: hits cost no respect, and the loser is left at the finishing health.
        act(npc, NpcActionPacket.Action.MORTAL_CONFRONTATION);
        assertEquals(CultivatorNpcEntity.NpcEncounterType.NONE, npc.getEncounterType());
        act(npc, NpcActionPacket.Action.CHALLENGE);
        assertEquals(CultivatorNpcEntity.NpcEncounterType.FRIENDLY, npc.getEncounterType());
        assertEquals(player(), npc.getTarget());
        int dueling = respect(npc);
        // At 10 health one hit leaves 9. The NPC stays alive, announces the player's win with a 1
        // win, 0 losses record and ends the encounter, and respect ends above its value at the
        // duel's start.
        npc.setHealth(10);
        List<String> lines = TestHost.run("attack " + npc.getUUID());
        assertEquals(9, npc.getHealth(), 0.001);
        assertTrue(npc.isAlive());
        assertTrue(lines.contains(npc.getName().getString() + ": You won the sparring match. Record: 1 wins, 0 losses."), lines.toString());
        assertEquals(CultivatorNpcEntity.NpcEncounterType.NONE, npc.getEncounterType());
        assertTrue(respect(npc) > dueling);

        // Sneaking and interacting withdraws from a duel, which counts as a loss.
        TestHost.run("tick 20");
        act(npc, NpcActionPacket.Action.CHALLENGE);
        // Shift is held only for this one interact and released right away, so later interactions
        // are not sneaking.
        player().setShiftKeyDown(true);
        npc.interact(player(), InteractionHand.MAIN_HAND);
        player().setShiftKeyDown(false);
        assertEquals(CultivatorNpcEntity.NpcEncounterType.NONE, npc.getEncounterType());
        assertEquals("You withdrew from the duel.", player().getReceivedMessages().getLast().getString());
        npc.discard();
    }

    private static void clearStones() {
        for (int i = 0; i < player().getInventory().getContainerSize(); i++) {
            ItemStack stack = player().getInventory().getItem(i);
            if (stack.is(ModItems.SPIRITUAL_STONE.get())) stack.setCount(0);
        }
    }

    private static int countStones() {
        int count = 0;
        for (int i = 0; i < player().getInventory().getContainerSize(); i++) {
            ItemStack stack = player().getInventory().getItem(i);
            if (stack.is(ModItems.SPIRITUAL_STONE.get())) count += stack.getCount();
        }
        return count;
    }

    @Test
    void guidanceTrialsNeedKillsAndAnOfferingThenTeach() {
        CultivatorNpcEntity elder = still("sect_elder");
        CultivatorNpcEntity master = still("sect_master");
        for (CultivatorNpcEntity npc : List.of(elder, master)) {
            // Four talks come before the first GUIDANCE request, which starts a trial for the
            // player with each of the two NPCs.
            for (int i = 0; i < 4; i++) act(npc, NpcActionPacket.Action.TALK);
            act(npc, NpcActionPacket.Action.GUIDANCE);
            assertTrue(npc.hasActiveTrial(player()));
        }
        for (int i = 0; i < 5; i++) {
            // Each of five zombies is hit by the player before it is killed, and the same kills
            // serve the trials of both NPCs.
            Entity zombie = summon("minecraft:zombie", 2, 2);
            TestHost.run("attack " + zombie.getUUID());
            TestHost.run("kill " + zombie.getUUID());
        }
        // Kills are done but there is no offering yet: nothing is handed out.
        clearStones();
        act(elder, NpcActionPacket.Action.GUIDANCE);
        assertTrue(elder.hasActiveTrial(player()));

        // With four stones the elder ends the trial and takes one, 4 - 1 = 3 left. It also hands
        // over a technique manual whose registry id component names azure breathing, which the
        // scan below looks for in every slot.
        TestHost.run("give @s ascension:spiritual_stone 4");
        act(elder, NpcActionPacket.Action.GUIDANCE);
        assertFalse(elder.hasActiveTrial(player()));
        assertEquals(3, countStones());
        Identifier technique = Identifier.parse("ascension:azure_breathing");
        boolean manual = false;
        for (int i = 0; i < player().getInventory().getContainerSize(); i++) {
            ItemStack stack = player().getInventory().getItem(i);
            manual |= stack.is(ModItems.TECHNIQUE_MANUAL.get()) && technique.equals(stack.get(AscensionComponents.REGISTRY_ID_HOLDER.get()));
        }
        assertTrue(manual);

        // The sect master writes the technique straight into a cultivator of its path.
        TestHost.run("ascension cultivation path add @s ascension:qi_cultivation");
        // Once the player follows qi cultivation, the master takes the remaining three stones, 3 -
        // 3 = 0, and the technique is found on the player's own source.
        act(master, NpcActionPacket.Action.GUIDANCE);
        assertFalse(master.hasActiveTrial(player()));
        assertEquals(0, countStones());
        assertTrue(AscensionOriginSourceHelper.hasTechnique(AscensionOriginSourceHelper.getEntitySource(player()), technique));
        elder.discard();
        master.discard();
    }

    @Test
    void aYoungMastersMortalFightBringsAShortLivedGuardWorthNoReputation() {
        CultivatorNpcEntity youngMaster = still("young_master");
        for (int i = 0; i < 3; i++) act(youngMaster, NpcActionPacket.Action.TALK);
        // At respect -50 a challenge is refused, while a mortal confrontation starts a MORTAL
        // encounter.
        youngMaster.setRespect(player(), -50);
        act(youngMaster, NpcActionPacket.Action.CHALLENGE);
        assertEquals(CultivatorNpcEntity.NpcEncounterType.NONE, youngMaster.getEncounterType());
        act(youngMaster, NpcActionPacket.Action.MORTAL_CONFRONTATION);
        assertEquals(CultivatorNpcEntity.NpcEncounterType.MORTAL, youngMaster.getEncounterType());

        // A box 20 wide, 10 high and 20 deep around the origin, where still placed the young
        // master.
        AABB around = new AABB(-10, -5, -10, 10, 5, 10);
        // 245 ticks bring the reinforcement message and exactly one guard in the box, named as a
        // summoned sect elder and already in the mortal encounter.
        List<String> lines = TestHost.run("tick 245");
        assertTrue(lines.contains("Reinforcements have been summoned!"), lines.toString());
        List<CultivatorNpcEntity> guards = player().level().getEntitiesOfClass(CultivatorNpcEntity.class, around, CultivatorNpcEntity::isSummonedGuard);
        assertEquals(1, guards.size());
        CultivatorNpcEntity guard = guards.get(0);
        assertEquals("Summoned Sect Elder", guard.getName().getString());
        assertEquals(CultivatorNpcEntity.NpcEncounterType.MORTAL, guard.getEncounterType());
        guard.setNoAi(true);
        youngMaster.discard();

        NpcReputation reputation = NpcReputation.get(player().level().getServer());
        // Killing the guard after the player's hit leaves orthodox reputation where it was.
        int orthodox = reputation.value(player().getUUID(), NpcAffiliation.ORTHODOX);
        player().attack(guard);
        guard.kill((net.minecraft.server.level.ServerLevel) guard.level());
        assertFalse(guard.isAlive());
        assertEquals(orthodox, reputation.value(player().getUUID(), NpcAffiliation.ORTHODOX));

        // An untouched guard goes away by itself.
        youngMaster = still("young_master");
        for (int i = 0; i < 3; i++) act(youngMaster, NpcActionPacket.Action.TALK);
        youngMaster.setRespect(player(), -50);
        act(youngMaster, NpcActionPacket.Action.MORTAL_CONFRONTATION);
        TestHost.run("tick 245");
        CultivatorNpcEntity second = player().level().getEntitiesOfClass(CultivatorNpcEntity.class, around, CultivatorNpcEntity::isSummonedGuard).get(0);
        second.setNoAi(true);
        youngMaster.discard();
        // With its AI off and no one hitting it, the second guard is removed within 1800 ticks.
        TestHost.run("tick 1800");
        assertTrue(second.isRemoved());
    }

    @Test
    void aConfiguredVanillaMobRollsItsTraitsAndCultivatesWhereverItGoes() {
        Mob zombie = summon("minecraft:zombie", 5, 5);
        // The reply is joined and searched for the rolled rarity pool, a qi-sensitive trait with
        // one path, and that path's entry.
        String inspect = String.join("\n", TestHost.run("ascension mobs inspect " + zombie.getUUID()));
        assertTrue(inspect.contains("Pool ascension:rarity: "), inspect);
        assertTrue(inspect.contains("Trait ascension:qi_sensitive: 1 path(s)"), inspect);
        assertTrue(inspect.contains("Path ascension:qi_cultivation: "), inspect);
        // The cultivation value must rise over 100 ticks near the player and again over 100 ticks
        // at 1000, 1000.
        double start = cultivation(zombie);
        TestHost.run("tick 100");
        double gained = cultivation(zombie);
        assertTrue(gained > start);
        // Into a chunk no one has been to: it keeps cultivating there.
        zombie.setPos(1000, 0, 1000);
        TestHost.run("tick 100");
        assertTrue(cultivation(zombie) > gained);
        zombie.discard();

        // The inspect alias takes a mob too; with no target the command says how to pick one.
        TreasureRatEntity rat = summon("ascension:treasure_rat", -50, -50);
        assertEquals("===Mob (Treasure Rat)===", TestHost.run("ascension inspect mob " + rat.getUUID()).getFirst());
        rat.discard();
        float pitch = player().getXRot();
        // A pitch of -90 looks straight up, so no mob is in view and the command falls back to
        // this one hint; the old pitch is restored afterwards.
        player().setXRot(-90);
        assertEquals(List.of("Look at a mob within 16 blocks, or supply a mob selector."), TestHost.run("ascension mobs inspect"));
        player().setXRot(pitch);
    }

    /** Realms and progress on the mob's one path, as one growing number. */
    private static double cultivation(Mob mob) {
        // Takes the first path instance and throws when the mob has none. For example, major 1,
        // minor 2 and progress 50 give 1002050; the ordering holds only while the minor realm and
        // the progress stay below 1000.
        var path = AscensionOriginSourceHelper.getPathInstances(AscensionOriginSourceHelper.getEntitySource(mob)).iterator().next();
        return path.getCurrentMajorRealm() * 1e6 + path.getCurrentMinorRealm() * 1e3 + path.getProgress();
    }

    @Test
    void aCushionSeatsAPlayerAndGoesWhenLeft() {
        CushionEntity cushion = summon("ascension:cushion_entity", 0, 1);
        // The use command seats the player on the cushion; one tick after the player dismounts,
        // the cushion is removed.
        TestHost.run("use " + cushion.getUUID());
        assertEquals(cushion, player().getVehicle());
        TestHost.run("tick 1");
        player().stopRiding();
        TestHost.run("tick 1");
        assertTrue(cushion.isRemoved());
    }

    @Test
    void aSavedCultivatorLoadsBackWithItsNameHomeRespectAndTrial() {
        CultivatorNpcEntity elder = still("sect_elder");
        for (int i = 0; i < 4; i++) act(elder, NpcActionPacket.Action.TALK);
        act(elder, NpcActionPacket.Action.GUIDANCE);
        elder.setRespect(player(), 37);
        elder.setAffiliation(NpcAffiliation.UNORTHODOX);
        // The game stores the NPC with its chunk and reads it back into a fresh entity.
        TagValueOutput saved = TagValueOutput.create();
        // saveWithoutId writes the state without the type id, and the fresh entity from
        // getType().create with the LOAD reason reads it back; the discarded elder still serves
        // for the expected name, skin, label and home.
        elder.saveWithoutId(saved);
        elder.discard();
        CultivatorNpcEntity loaded = (CultivatorNpcEntity) elder.getType().create(player().level(), EntitySpawnReason.LOAD);
        loaded.load(TagValueInput.create(player().level().registryAccess(), saved.buildResult()));
        assertEquals(elder.getName().getString(), loaded.getName().getString());
        assertEquals(elder.getSkin(), loaded.getSkin());
        assertEquals(elder.getPersonalityLabel(), loaded.getPersonalityLabel());
        assertEquals(NpcAffiliation.UNORTHODOX, loaded.getAffiliation());
        assertEquals(elder.getHomePos(), loaded.getHomePos());
        assertEquals(37, loaded.getRespect(player()));
        assertTrue(loaded.hasActiveTrial(player()));
    }

    @Test
    void aZombieRollsTheRuledSkillFromItsSkillPoolAndCastsItAtItsTarget() {
        Mob zombie = summon("minecraft:zombie", 4, 4);
        // contains on the reply list needs one line exactly equal to this text, two leading spaces
        // included.
        assertTrue(TestHost.run("ascension mobs inspect " + zombie.getUUID()).contains("  Skill ascension:castable/qi_coating"));
        var source = AscensionOriginSourceHelper.getEntitySource(zombie);
        Identifier coating = Identifier.parse("ascension:passive/qi_coating");
        // With no target it never casts; hit by the player, it takes the player as its target and the qi coating rule
        // switches its passive on.
        TestHost.run("tick 200");
        assertFalse(ToggleableSkills.isEnabled(AscensionOriginSourceHelper.getSkill(source, coating)));
        // The hit makes the player its target within one tick; up to 800 more ticks then run until
        // the passive coating is enabled.
        TestHost.run("attack " + zombie.getUUID());
        TestHost.run("tick 1");
        assertEquals(player(), zombie.getTarget());
        for (int t = 0; t < 800 && !ToggleableSkills.isEnabled(AscensionOriginSourceHelper.getSkill(source, coating)); t++) TestHost.run("tick 1");
        assertTrue(ToggleableSkills.isEnabled(AscensionOriginSourceHelper.getSkill(source, coating)));
        zombie.discard();
    }
}
