/*
 * Checks the OriginSource attachment that AscensionOriginSourceHelper reads from a player. Paths,
 * realms, techniques, physique, bloodlines, golden cores and stats must survive
 * serializeAttachments then deserializeAttachments. Changes on the server's copy must show on the
 * client player's copy, and the inspection commands must refuse entities that hold no cultivation.
 * Entries are added both through commands and through helper calls and are read back the same way.
 * newPlayer makes extra server players whose UUID comes from their name.
 */
package net.dorrinor.ascension;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.UUID;

import net.dorrinor.ascension.api.ascension.core.bloodline.BloodlineInstance;
import net.dorrinor.ascension.api.ascension.core.path.realm.Realm;
import net.dorrinor.ascension.api.ascension.core.source.AscensionOriginSourceHelper;
import net.dorrinor.ascension.api.rpg_engine.source.OriginSource;
import net.dorrinor.zenithlib.stats.ZenithStatHelper;
import net.minecraft.client.Minecraft;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.TagValueInput;
import net.minecraft.world.level.storage.TagValueOutput;
import net.neoforged.fml.host.HostMain;
import org.junit.jupiter.api.Test;

/** The entity data layer: the origin source kept on an entity, saved, loaded and synced with it. */
class CoreDataTest {
    /**
     * Ids in the mod's namespace. OWNER is the owner id passed when the saved golden core is added
     * again.
     */
    private static final Identifier PATH = AscensionCraft.prefix("qi_cultivation");
    private static final Identifier CORE = AscensionCraft.prefix("azure_core");
    private static final Identifier TECHNIQUE = AscensionCraft.prefix("azure_breathing");
    private static final Identifier BLOODLINE = AscensionCraft.prefix("azure_dragon");
    private static final Identifier PHYSIQUE = AscensionCraft.prefix("azure_body");
    private static final Identifier OWNER = AscensionCraft.prefix("test");

    @Test
    void theOriginSourceSurvivesASaveAndLoadOfThePlayer() {
        // A new player keeps the save test's changes off the host player.
        ServerPlayer player = newPlayer("SaveTester");
        String name = player.getScoreboardName();
        assertTrue(TestHost.run("ascension cultivation path add " + name + " " + PATH).getFirst().startsWith("Gave path"));
        OriginSource source = AscensionOriginSourceHelper.getEntitySource(player);
        // The path instance is moved straight to Realm.of(1, 0) through handleRealmChange, with
        // the source passed along.
        AscensionOriginSourceHelper.getPathInstance(source, PATH).handleRealmChange(Realm.of(1, 0), source);
        assertTrue(AscensionOriginSourceHelper.addTechnique(source, TECHNIQUE));
        assertTrue(AscensionOriginSourceHelper.setPhysique(source, PHYSIQUE));
        assertTrue(AscensionOriginSourceHelper.addBloodline(source, BloodlineInstance.create(BLOODLINE, source.getRegistryAccess()), true));
        // The core is added through the command with the path and '1 0'. Its UUID is then read
        // back as the first core of this new player, the only one it has.
        TestHost.run("ascension golden_core add " + name + " " + CORE + " " + PATH + " 1 0");
        UUID core = AscensionOriginSourceHelper.getGoldenCoreInstances(source).iterator().next().getId();

        // The attachments are written into a TagValueOutput and read into a second ServerPlayer
        // that has the same UUID and name but is never placed in the player list.
        TagValueOutput saved = TagValueOutput.create();
        player.serializeAttachments(saved);
        ServerPlayer loaded = new ServerPlayer(TestHost.host().server, TestHost.host().server.overworld(), player.getUUID(), name);
        // The input gets the source's registry access so that registry-backed data in the save can
        // be resolved.
        loaded.deserializeAttachments(TagValueInput.create(source.getRegistryAccess(), saved.buildResult()));
        OriginSource back = AscensionOriginSourceHelper.getEntitySource(loaded);

        assertEquals(Realm.of(1, 0), AscensionOriginSourceHelper.getPathInstance(back, PATH).getCurrentRealm());
        assertTrue(AscensionOriginSourceHelper.hasTechnique(back, TECHNIQUE));
        assertEquals(PHYSIQUE, AscensionOriginSourceHelper.getPhysiqueId(back));
        assertEquals(List.of(BLOODLINE), List.copyOf(AscensionOriginSourceHelper.getBloodlines(back)));
        // A saved core waits, unclaimed, until an owner adds its id again; it then comes back as saved.
        assertTrue(AscensionOriginSourceHelper.getGoldenCoreInstances(back).isEmpty());
        // Realm.of(0, 0) is passed here, yet the next line expects Realm.of(1, 0) back.
        assertTrue(AscensionOriginSourceHelper.addGoldenCore(back, core, CORE, PATH, Realm.of(0, 0), OWNER));
        assertEquals(Realm.of(1, 0), AscensionOriginSourceHelper.getGoldenCoreInstances(back).iterator().next().getAcquisitionRealm());
        // The five zenithlib stats of the loaded copy must match the original's to within 1e-9, so
        // values derived from the loaded data come out the same.
        for (String stat : List.of("agility", "defense", "spirit", "strength", "vitality")) {
            Identifier id = Identifier.fromNamespaceAndPath("zenithlib", stat);
            assertEquals(source.getStat(ZenithStatHelper.stat(id)), back.getStat(ZenithStatHelper.stat(id)), 1e-9, stat);
        }
    }

    @Test
    void theClientsCopyOfTheSourceFollowsTheServers() {
        ServerPlayer player = TestHost.host().player;
        OriginSource server = AscensionOriginSourceHelper.getEntitySource(player);
        // The client's local player is the host player's counterpart, so its source is the copy
        // that the sync updates.
        OriginSource client = AscensionOriginSourceHelper.getEntitySource(Minecraft.getInstance().player);
        Identifier owner = AscensionCraft.prefix("sync_test");
        // The changes go through helper calls with no tick run. The client checks that follow read
        // at once, so each change has to reach the client copy when it is made.
        AscensionOriginSourceHelper.addPath(server, PATH, owner);
        AscensionOriginSourceHelper.addTechnique(server, TECHNIQUE);
        UUID core = UUID.randomUUID();
        assertTrue(AscensionOriginSourceHelper.addGoldenCore(server, core, CORE, PATH, Realm.of(2, 0), owner));

        assertTrue(AscensionOriginSourceHelper.hasPath(client, PATH));
        assertTrue(AscensionOriginSourceHelper.hasTechnique(client, TECHNIQUE));
        assertTrue(AscensionOriginSourceHelper.getGoldenCoreInstances(client).stream().anyMatch(c -> c.getId().equals(core)));

        // A partial patch takes the removed core off the client as well.
        assertTrue(AscensionOriginSourceHelper.removeGoldenCore(server, core, owner));
        assertTrue(AscensionOriginSourceHelper.getGoldenCoreInstances(client).stream().noneMatch(c -> c.getId().equals(core)));
    }

    @Test
    void aPhysiqueAndABloodlineTakenFromTheirEssencesReachTheClientsCopy() {
        ServerPlayer player = TestHost.host().player;
        OriginSource client = AscensionOriginSourceHelper.getEntitySource(Minecraft.getInstance().player);
        Identifier physique = AscensionCraft.prefix("mortal_body");
        Identifier bloodline = AscensionCraft.prefix("dormant_dragon");
        // The main hand is emptied before each give so that use then acts on the essence just
        // given.
        for (String kind : List.of("physique " + physique, "bloodline " + bloodline)) {
            player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
            TestHost.run("ascension give " + kind);
            TestHost.run("use");
        }
        // One tick lets the sync reach the client copy before it is read.
        TestHost.run("tick 1");
        assertEquals(physique, AscensionOriginSourceHelper.getPhysiqueId(client));
        assertTrue(AscensionOriginSourceHelper.getBloodlines(client).contains(bloodline));
    }

    @Test
    void inspectionCommandsRefuseWhatHoldsNoCultivation() {
        // The regex replaces the whole reply with the text between its last '(' and final ')',
        // which is the bolt's UUID.
        String bolt = TestHost.run("summon minecraft:lightning_bolt 5 64 5").getFirst().replaceAll(".*\\((.*)\\)", "$1");
        // A lightning bolt holds no cultivation and is not living, so both commands refuse it. The
        // first names it by its translation key.
        assertEquals(List.of("No cultivation data on entity.minecraft.lightning_bolt"), TestHost.run("ascension inspect stats " + bolt));
        assertEquals(List.of("Affinity is only held by living entities"), TestHost.run("ascension affinity " + bolt));
        assertEquals(List.of("Unknown path ascension:nope"), TestHost.run("ascension inspect affinity @s ascension:nope"));
        String name = newPlayer("AffinityTester").getScoreboardName();
        // A fresh player on no path still gets a line for the path asked for, with affinity 0.
        assertEquals(List.of("===Affinity (" + name + ")===", "  " + PATH + ": 0"), TestHost.run("ascension affinity " + name + " " + PATH));
    }

    private static ServerPlayer newPlayer(String name) {
        HostMain host = TestHost.host();
        // nameUUIDFromBytes gives the same UUID for the same name every time. placeNewPlayer joins
        // the player to the server list so commands can target it by name.
        ServerPlayer player = new ServerPlayer(host.server, host.server.overworld(), UUID.nameUUIDFromBytes(name.getBytes(StandardCharsets.UTF_8)), name);
        host.server.getPlayerList().placeNewPlayer(player);
        return player;
    }
}
