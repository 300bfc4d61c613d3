/*
 * Tests cultivation paths, realms, tribulations and golden cores by running console commands
 * through TestHost.run and checking both the reply lines and the state read through
 * AscensionOriginSourceHelper. Most tests join a new named player through newPlayer so that they
 * start without paths. The golden core forming test uses the shared host player instead and
 * removes the path when it is done. The source, path and stat helpers look the player up by
 * scoreboard name each time, so they always read the live player. Realms are written major_minor,
 * such as 1_0, which matches Realm.of(major, minor).
 */
package net.dorrinor.ascension;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.UUID;

import com.google.gson.JsonParser;
import com.mojang.serialization.JsonOps;
import net.dorrinor.ascension.api.ascension.core.bloodline.BloodlineInstance;
import net.dorrinor.ascension.api.ascension.core.golden_core.GoldenCoreInstance;
import net.dorrinor.ascension.api.ascension.core.progression.ProgressActionList;
import net.dorrinor.ascension.api.ascension.core.progression.ProgressDirection;
import net.dorrinor.ascension.api.ascension.core.path.PathInstance;
import net.dorrinor.ascension.api.ascension.core.path.realm.Realm;
import net.dorrinor.ascension.api.ascension.core.source.AscensionOriginSourceHelper;
import net.dorrinor.ascension.api.ascension.core.tribulation.TribulationManager;
import net.dorrinor.ascension.api.ascension.core.tribulation.client.ClientTribulation;
import net.dorrinor.ascension.api.ascension.core.tribulation.client.ClientTribulationManager;
import net.dorrinor.ascension.impl.core.tribulation.LightningTribulationData;
import net.dorrinor.ascension.api.rpg_engine.source.OriginSource;
import net.dorrinor.ascension.skill_casting.AscensionSkillListener;
import net.dorrinor.zenithlib.stats.ZenithStatHelper;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.storage.TagValueInput;
import net.minecraft.world.level.storage.TagValueOutput;
import net.neoforged.fml.host.HostMain;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import org.junit.jupiter.api.Test;

/** Paths, realms, breakthroughs, tribulations and golden cores, driven from the console as an admin would. */
class PathTest {
    /**
     * The path and core ids used in every command and lookup below.
     */
    private static final String PATH = "ascension:qi_cultivation";
    private static final String CORE = "ascension:azure_core";

    @Test
    void aPathIsGivenProgressedInspectedAndMovedThroughItsRealms() {
        // A distinct name gives a distinct player, so nothing from other tests affects this one.
        String p = newPlayer("PathWalker").getScoreboardName();
        assertEquals(List.of("Gave path " + PATH + " to " + p), TestHost.run("ascension cultivation path add " + p + " " + PATH));
        // Progress starts at 50 of 100, so the add of 60 below overfills the realm; the reply
        // shows the extra 10 is not carried, and progress restarts at 0 of 200.
        assertEquals(List.of(p + " " + PATH + ": Qi Condensation Early (0_0), progress 50 / 100"),
                TestHost.run("ascension cultivation progress set " + p + " " + PATH + " 50"));
        // Filling the realm breaks through at once: no tribulation guards 0_0.
        assertEquals(List.of(p + " " + PATH + ": Qi Condensation Middle (0_1), progress 0 / 200"),
                TestHost.run("ascension cultivation progress add " + p + " " + PATH + " 60"));
        // Inspect prints a header and then one line for each path with its current realm and
        // progress.
        assertEquals(List.of("===Cultivation (" + p + ")===", "Qi Cultivation [" + PATH + "] Qi Condensation Middle (0_1), progress 0 / 200"),
                TestHost.run("ascension inspect cultivation " + p));

        // Entering 1_0 runs the path's own action (+10 vitality); leaving it takes the action back.
        assertEquals(List.of(p + " " + PATH + ": Foundation Establishment Early (1_0), progress 0 / 500"),
                TestHost.run("ascension ascend " + p + " " + PATH + " 2"));
        // Two steps from 0_1 pass 0_2 and reach 1_0, whose entry action grants 10 vitality.
        assertEquals(10, stat(p, "vitality"), 1e-9);
        // Descending one step goes back to 0_2 with progress reset to 0 of 300.
        assertEquals(List.of(p + " " + PATH + ": Qi Condensation Late (0_2), progress 0 / 300"),
                TestHost.run("ascension descend " + p + " " + PATH));
        assertEquals(0, stat(p, "vitality"), 1e-9);
    }

    @Test
    void unknownPathsAndStepsPastEitherEndAreRefused() {
        String p = newPlayer("PathRefused").getScoreboardName();
        assertEquals(List.of("Unknown path ascension:nope"), TestHost.run("ascension cultivation path add " + p + " ascension:nope"));
        // Ascending a path the player does not have is refused.
        assertEquals(List.of(p + " does not cultivate " + PATH), TestHost.run("ascension ascend " + p + " " + PATH));
        TestHost.run("ascension cultivation path add " + p + " " + PATH);
        // Descending at 0_0 is refused.
        assertEquals(List.of(p + " is already at the first realm of " + PATH), TestHost.run("ascension descend " + p + " " + PATH));
        // Many steps stop at the last realm; one more is refused.
        assertEquals(List.of(p + " " + PATH + ": Golden Core Late (2_1), progress 0 / 1500"),
                TestHost.run("ascension ascend " + p + " " + PATH + " 50"));
        // The ascend of 50 stopped at 2_1, the last realm, so one more step is refused.
        assertEquals(List.of(p + " is already at the last realm of " + PATH), TestHost.run("ascension ascend " + p + " " + PATH));
        // At the last realm a full path cannot break through further.
        TestHost.run("ascension cultivation progress add " + p + " " + PATH + " 5000");
        assertEquals(Realm.of(2, 1), path(p).getCurrentRealm());
    }

    @Test
    void aManualLightningTribulationAdvancesTheRealmWhenSurvivedAndClearsProgressWhenTheTargetDies() {
        String p = newPlayer("Tribulant").getScoreboardName();
        TestHost.run("ascension cultivation path add " + p + " " + PATH);
        // Two steps from 0_0 reach 0_2, whose progress cap is 300.
        TestHost.run("ascension ascend " + p + " " + PATH + " 2");
        // Manual mode: neither filling the realm nor triggering without full progress starts it.
        assertTrue(TestHost.run("ascension tribulation trigger " + p + " " + PATH).getFirst().contains("cannot start a tribulation"));
        TestHost.run("ascension cultivation progress add " + p + " " + PATH + " 300");
        // The 300 progress fills 0_2 exactly, but the realm stays because this tribulation only
        // starts when triggered.
        assertEquals(Realm.of(0, 2), path(p).getCurrentRealm());
        assertTrue(TestHost.run("ascension tribulation trigger " + p + " " + PATH).getFirst().startsWith("Started tribulation ascension:heavenly_lightning"));
        // While a run is active, a second trigger on the same path is refused.
        assertTrue(TestHost.run("ascension tribulation trigger " + p + " " + PATH).getFirst().contains("cannot start a tribulation"));

        TestHost.run("tick 45");
        // After 45 ticks the run has seen two strikes survived by this target.
        assertTrue(TestHost.run("ascension tribulation list").stream().anyMatch(line -> line.contains("strikes survived 2, target " + p)));
        TestHost.run("tick 20");
        // After 65 ticks in all the run is survived: the player moves to 1_0 with progress 0.
        assertEquals(Realm.of(1, 0), path(p).getCurrentRealm());
        assertEquals(0, path(p).getProgress(), 1e-9);
        // Survived, it ends on the client too.
        assertTrue(ClientTribulationManager.getAll().isEmpty());

        // The second time the target dies during the run: the realm stays and its progress is lost.
        TestHost.run("ascension descend " + p + " " + PATH);
        TestHost.run("ascension cultivation progress set " + p + " " + PATH + " 300");
        TestHost.run("ascension tribulation trigger " + p + " " + PATH);
        // The player is killed 25 ticks into the second run.
        TestHost.run("tick 25");
        TestHost.run("kill " + p);
        TestHost.run("tick 1");
        // A death in mid-run keeps 0_2 but wipes its progress.
        assertEquals(Realm.of(0, 2), path(p).getCurrentRealm());
        assertEquals(0, path(p).getProgress(), 1e-9);
        // With progress back at 0, the trigger is refused just as it was at the start.
        assertTrue(TestHost.run("ascension tribulation trigger " + p + " " + PATH).getFirst().contains("cannot start a tribulation"));
    }

    @Test
    void fillingARealmWithAnAutoTribulationStartsItAtOnceAndSurvivingItAdvances() {
        String p = newPlayer("AutoTribulant").getScoreboardName();
        TestHost.run("ascension cultivation path add " + p + " " + PATH);
        // Five steps from 0_0 land on 2_0 (0_1, 0_2, 1_0, 1_1, 2_0), just below the last realm
        // 2_1.
        TestHost.run("ascension ascend " + p + " " + PATH + " 5");
        TestHost.run("ascension cultivation progress add " + p + " " + PATH + " 1000");
        // Filling 2_0 starts this automatic tribulation at once, targeting this player.
        assertTrue(TestHost.run("ascension tribulation list").stream().anyMatch(line -> line.contains("ascension:heavenly_lightning") && line.endsWith("target " + p)));
        TestHost.run("tick 65");
        // After 65 ticks the run is survived and the player is at 2_1.
        assertEquals(Realm.of(2, 1), path(p).getCurrentRealm());
    }

    @Test
    void aCancelledTribulationLeavesTheRealmAndFreesThePathForAnotherTry() {
        ServerPlayer canceller = newPlayer("Canceller");
        String p = canceller.getScoreboardName();
        TestHost.run("ascension cultivation path add " + p + " " + PATH);
        TestHost.run("ascension ascend " + p + " " + PATH + " 2");
        TestHost.run("ascension cultivation progress set " + p + " " + PATH + " 300");
        String started = TestHost.run("ascension tribulation trigger " + p + " " + PATH).getFirst();
        // The reply carries the run's UUID between its first parentheses.
        String id = started.substring(started.indexOf('(') + 1, started.indexOf(')'));
        // The client is sent the running tribulation and follows its strikes.
        ClientTribulation<?> view = ClientTribulationManager.get(UUID.fromString(id));
        assertEquals(Identifier.parse("ascension:heavenly_lightning"), view.getTribulationId());
        TestHost.run("tick 25");
        assertEquals(25, view.getAge());
        // At age 25 one strike has been survived, the same count the save test expects.
        assertEquals(1, ((LightningTribulationData) view.getData()).getLightningSurvived());
        // The view follows its target's step smoothly: half a tick in, it stands halfway along it.
        double x = view.getPosition().x;
        canceller.setPos(x + 4, canceller.getY(), canceller.getZ());
        TestHost.run("tick 1");
        // The target moved 4 blocks in x, so at partial tick 0.5 the view sits 2 blocks along from
        // x.
        assertEquals(x + 2, view.getPosition(0.5F).x, 1e-9);
        assertEquals(List.of("Cancelled tribulation " + id), TestHost.run("ascension tribulation cancel " + id));
        // A second cancel of the same id finds no run.
        assertEquals(List.of("No tribulation " + id + " is running"), TestHost.run("ascension tribulation cancel " + id));
        // After cancelling, the server manager no longer holds the run.
        assertNull(TribulationManager.getInstance().get(UUID.fromString(id)));
        // No outcome ran: the realm and its full progress stay, and the stale run no longer blocks a new one.
        assertEquals(Realm.of(0, 2), path(p).getCurrentRealm());
        // The full 300 progress is still there after the cancel.
        assertEquals(300, path(p).getProgress(), 1e-9);
        String again = TestHost.run("ascension tribulation trigger " + p + " " + PATH).getFirst();
        assertTrue(again.startsWith("Started tribulation"), again);
        // The second run is cancelled as well, so no run is left active after this test.
        TestHost.run("ascension tribulation cancel " + again.substring(again.indexOf('(') + 1, again.indexOf(')')));
        assertTrue(ClientTribulationManager.getAll().isEmpty());
    }

    @Test
    void aRunningTribulationIsSavedWithTheServerAndResolvesAfterALoad() {
        String p = newPlayer("Restarter").getScoreboardName();
        TestHost.run("ascension cultivation path add " + p + " " + PATH);
        TestHost.run("ascension ascend " + p + " " + PATH + " 2");
        TestHost.run("ascension cultivation progress set " + p + " " + PATH + " 300");
        String started = TestHost.run("ascension tribulation trigger " + p + " " + PATH).getFirst();
        String id = started.substring(started.indexOf('(') + 1, started.indexOf(')'));
        TestHost.run("tick 25");

        MinecraftServer server = TestHost.host().server;
        // The manager is written to NBT with its own codec, as a save does.
        Tag saved = TribulationManager.TYPE.codec().encodeStart(NbtOps.INSTANCE, TribulationManager.getInstance()).getOrThrow();
        // The NBT is parsed back and stored as the server's data for TYPE.
        server.getDataStorage().set(TribulationManager.TYPE, TribulationManager.TYPE.codec().parse(NbtOps.INSTANCE, saved).getOrThrow());
        // After the server-started handler runs, the list shows the run with age 25 and one
        // strike, as it was read back.
        TribulationManager.onServerStarted(new ServerStartedEvent(server));
        assertTrue(TestHost.run("ascension tribulation list").contains("ascension:heavenly_lightning (" + id + ") active, age 25, strikes survived 1"));

        // Its success actions came back too: surviving the remaining strikes advances the realm.
        TestHost.run("tick 45");
        assertEquals(Realm.of(1, 0), path(p).getCurrentRealm());
    }

    @Test
    void goldenCoresAreAddedListedAndRemovedByCommand() {
        String p = newPlayer("CoreHolder").getScoreboardName();
        // The trailing "2 0" is the acquisition realm, which the list shows as acquired 2_0.
        List<String> added = TestHost.run("ascension golden_core add " + p + " " + CORE + " " + PATH + " 2 0");
        assertTrue(added.getFirst().startsWith("Added " + CORE + " ("), added.toString());
        // This core grants 5 strength as soon as it is added.
        assertEquals(5, stat(p, "strength"), 1e-9);
        assertEquals(List.of("Could not add golden core ascension:nope"), TestHost.run("ascension golden_core add " + p + " ascension:nope " + PATH + " 0 0"));

        // This player has exactly one core, so the first one is the core just added.
        GoldenCoreInstance<?> core = AscensionOriginSourceHelper.getGoldenCoreInstances(source(p)).iterator().next();
        String listed = String.join("\n", TestHost.run("ascension golden_core list " + p));
        assertTrue(listed.contains("Azure Golden Core [" + CORE + "] " + core.getId()) && listed.contains("acquired: 2_0, applied: none, owners: [ascension:command]"), listed);

        // Removing an id the player does not hold is refused.
        assertTrue(TestHost.run("ascension golden_core remove " + p + " " + UUID.randomUUID()).getFirst().startsWith("No golden core"));
        assertTrue(TestHost.run("ascension golden_core remove " + p + " " + core.getId()).getFirst().startsWith("Removed"));
        assertTrue(AscensionOriginSourceHelper.getGoldenCoreInstances(source(p)).isEmpty());
        // Removing the core also takes its 5 strength away.
        assertEquals(0, stat(p, "strength"), 1e-9);
    }

    @Test
    void theFormingSkillStartsTheGoldenCoreTribulationWhoseCoreFollowsTheRealm() {
        // This is the shared host player; other tests, such as the NPC guidance test, may have
        // given it this path.
        ServerPlayer dev = TestHost.host().player;
        String skill = "ascension:castable/golden_core_forming";
        TestHost.run("tick 1");
        // The path is removed first so the first cast meets the player without the path.
        TestHost.run("ascension cultivation path remove @s " + PATH);
        TestHost.run("ascension skill add @s " + skill);
        // The skill goes into slot 0, which is the slot the cast input uses here.
        TestHost.run("ascension skill slot @s 0 " + skill);
        // Each short cast reports the first check it fails, in order: path, then realm, then
        // readiness.
        assertEquals("You do not cultivate the path of this core", cast(2));
        TestHost.run("ascension cultivation path add @s " + PATH);
        assertEquals("You are not at the realm to form this core", cast(2));
        // Four steps from 0_0 reach 1_1, the realm the skill forms its core at.
        TestHost.run("ascension ascend @s " + PATH + " 4");
        assertEquals("You are not ready for the tribulation", cast(2));

        // 800 fills 1_1, which clears the readiness check.
        TestHost.run("ascension cultivation progress set @s " + PATH + " 800");
        // A baseline is read first because the host player may already carry stat bonuses from
        // other tests.
        double strength = stat(dev.getScoreboardName(), "strength");
        double spirit = stat(dev.getScoreboardName(), "spirit");
        cast(50); // released before the cast time: nothing starts
        assertTrue(TestHost.run("ascension tribulation list").stream().noneMatch(line -> line.contains(dev.getScoreboardName())));
        dev.setHealth(dev.getMaxHealth()); // five strikes of 3 must not kill a player other tests have hurt
        // 101 ticks of holding pass the cast time that 50 ticks fell short of.
        cast(101);
        assertTrue(TestHost.run("ascension tribulation list").stream().anyMatch(line -> line.startsWith("ascension:golden_core")));
        // 130 ticks are enough for all five strikes, taking the player to 2_0.
        TestHost.run("tick 130");
        assertEquals(Realm.of(2, 0), path(dev.getScoreboardName()).getCurrentRealm());

        // The core is acquired at the skill's realm (1_1), not the tribulation's default (2_0).
        GoldenCoreInstance<?> core = AscensionOriginSourceHelper.getGoldenCoreInstances(source(dev.getScoreboardName())).iterator().next();
        assertEquals(Realm.of(1, 1), core.getAcquisitionRealm());
        // The core adds 5 strength on top of the baseline.
        assertEquals(strength + 5, stat(dev.getScoreboardName(), "strength"), 1e-9);
        TestHost.run("ascension ascend @s " + PATH);
        // Ascending past the core's realm adds 3 spirit, and descending removes it again.
        assertEquals(spirit + 3, stat(dev.getScoreboardName(), "spirit"), 1e-9);
        TestHost.run("ascension descend @s " + PATH);
        assertEquals(spirit, stat(dev.getScoreboardName(), "spirit"), 1e-9);
        // The path is removed so the shared player does not carry it into other tests.
        TestHost.run("ascension cultivation path remove @s " + PATH);
    }

    @Test
    void removingAPathUndoesItsRealmsAndTheCoreItsTribulationGave() {
        String p = newPlayer("PathLeaver").getScoreboardName();
        TestHost.run("ascension cultivation path add " + p + " " + PATH);
        // Passing the golden core realm without a run still completes its tribulation, which gives the default core.
        TestHost.run("ascension ascend " + p + " " + PATH + " 7");
        assertEquals(1, AscensionOriginSourceHelper.getGoldenCoreInstances(source(p)).size());
        // 10 vitality from 1_0, plus the core's 5 strength and its 3 spirit.
        assertEquals(List.of(10.0, 5.0, 3.0), List.of(stat(p, "vitality"), stat(p, "strength"), stat(p, "spirit")));

        assertEquals(List.of("Removed path " + PATH + " from " + p), TestHost.run("ascension cultivation path remove " + p + " " + PATH));
        assertNull(path(p));
        // Removing the path also removes the core and every stat it had given.
        assertTrue(AscensionOriginSourceHelper.getGoldenCoreInstances(source(p)).isEmpty());
        assertEquals(List.of(0.0, 0.0, 0.0), List.of(stat(p, "vitality"), stat(p, "strength"), stat(p, "spirit")));
        // A second removal finds no path and says so.
        assertTrue(TestHost.run("ascension cultivation path remove " + p + " " + PATH).getFirst().contains("was not removed"));
    }

    @Test
    void aSavedPathIsReplayedOnLoadAndReclaimsItsGoldenCore() {
        ServerPlayer saved = newPlayer("PathSaver");
        String p = saved.getScoreboardName();
        TestHost.run("ascension cultivation path add " + p + " " + PATH);
        TestHost.run("ascension ascend " + p + " " + PATH + " 7");
        TestHost.run("ascension cultivation progress set " + p + " " + PATH + " 40");
        UUID core = AscensionOriginSourceHelper.getGoldenCoreInstances(source(p)).iterator().next().getId();

        TagValueOutput output = TagValueOutput.create();
        // Attachments written from one player are read into a newly joined player with a different
        // name and UUID.
        saved.serializeAttachments(output);
        ServerPlayer loaded = newPlayer("PathLoader");
        loaded.deserializeAttachments(TagValueInput.create(loaded.registryAccess(), output.buildResult()));
        String q = loaded.getScoreboardName();

        assertEquals(Realm.of(2, 1), path(q).getCurrentRealm());
        assertEquals(40, path(q).getProgress(), 1e-9);
        // The loaded player holds the very same core id, not a newly made core.
        assertEquals(List.of(core), AscensionOriginSourceHelper.getGoldenCoreInstances(source(q)).stream().map(GoldenCoreInstance::getId).toList());
        assertEquals(List.of(10.0, 5.0, 3.0), List.of(stat(q, "vitality"), stat(q, "strength"), stat(q, "spirit")));
    }

    @Test
    void pathBonusActionsDecodedFromDataGiveTheAffinityTheProgramReadsAndTakeItBack() {
        String p = newPlayer("BonusHolder").getScoreboardName();
        // The template has two %s slots, the bonus id and its flat value, filled once for each
        // action.
        String bonus = "\"bonuses\": {\"ascension:affinity\": {\"" + PATH + "\": {\"flat\": [{\"id\": \"ascension:%s\", \"value\": %s}]}}}";
        ProgressActionList actions = ProgressActionList.CODEC.parse(JsonOps.INSTANCE, JsonParser.parseString(
                "[{\"type\": \"ascension:give_path_bonuses\", " + bonus.formatted("plain", 2) + "},"
                        + " {\"type\": \"ascension:give_path_bonuses_using_purity\", " + bonus.formatted("blood", 3) + "}]")).getOrThrow();
        // Run as a bloodline's purity handler runs it: the bloodline id and its data (purity 1) as context.
        Identifier blood = Identifier.parse("ascension:azure_dragon");
        BloodlineInstance<?> instance = BloodlineInstance.create(blood, source(p).getRegistryAccess());
        // Run upward, the plain bonus of 2 plus the purity-based bonus of 3 at purity 1 give an
        // affinity of 5.
        actions.run(source(p), blood, instance.getData(), ProgressDirection.UP, "1");
        assertEquals(List.of("===Affinity (" + p + ")===", "  " + PATH + ": 5"), TestHost.run("ascension affinity " + p + " " + PATH));
        // Run downward with the same context, both bonuses are taken back to 0.
        actions.run(source(p), blood, instance.getData(), ProgressDirection.DOWN, "1");
        assertEquals(List.of("===Affinity (" + p + ")===", "  " + PATH + ": 0"), TestHost.run("ascension affinity " + p + " " + PATH));
    }

    /** Presses the cast input for the given ticks, releases it, and returns the last chat line. */
    private static String cast(int ticks) {
        // The cast input is held for the given number of ticks.
        TestHost.run("hold " + AscensionSkillListener.skillCast + " " + ticks);
        // The single extra tick lets the release take effect before the chat is read.
        TestHost.run("tick 1");
        List<net.minecraft.network.chat.Component> messages = TestHost.host().player.getReceivedMessages();
        // getLast throws if the player has never received a message.
        return messages.getLast().getString();
    }

    private static ServerPlayer newPlayer(String name) {
        HostMain host = TestHost.host();
        // The UUID is derived from the name bytes, so the same name always gives the same UUID.
        ServerPlayer player = new ServerPlayer(host.server, host.server.overworld(), UUID.nameUUIDFromBytes(name.getBytes(StandardCharsets.UTF_8)), name);
        // Joining the player list is what lets getPlayerByName find this player later.
        host.server.getPlayerList().placeNewPlayer(player);
        return player;
    }

    private static OriginSource source(String name) {
        return AscensionOriginSourceHelper.getEntitySource(TestHost.host().server.getPlayerList().getPlayerByName(name));
    }

    private static PathInstance<?> path(String name) {
        return AscensionOriginSourceHelper.getPathInstance(source(name), Identifier.parse(PATH));
    }

    private static double stat(String name, String stat) {
        // Stats are looked up under the zenithlib namespace using the short stat name.
        return source(name).getStat(ZenithStatHelper.stat(Identifier.fromNamespaceAndPath("zenithlib", stat)));
    }
}
