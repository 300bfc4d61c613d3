/*
 * Runs end to end against the shared test host. Players exist on the live server, and items are
 * used by posting a right-click event. Outcomes are read from the player's last chat message and
 * from the origin source's stats, bloodlines, techniques, physique and path progress. Some tests
 * create fresh named players so their state stays separate. Others reuse the host's single player
 * and drive it through console commands, such as slotting a skill or holding an action for a
 * number of ticks.
 */
package net.dorrinor.ascension;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.UUID;

import net.dorrinor.ascension.api.ascension.core.bloodline.BloodlineInstance;
import net.dorrinor.ascension.api.ascension.core.path.PathInstance;
import net.dorrinor.ascension.api.ascension.core.path.realm.Realm;
import net.dorrinor.ascension.api.ascension.core.resource.ResourceType;
import net.dorrinor.ascension.api.ascension.core.source.AscensionOriginSourceHelper;
import net.dorrinor.ascension.api.rpg_engine.source.OriginSource;
import net.dorrinor.ascension.common.item.ModItems;
import net.dorrinor.ascension.common.item.components.AscensionComponents;
import net.dorrinor.ascension.impl.resource.AscensionResourceTypes;
import net.dorrinor.ascension.skill_casting.AscensionSkillListener;
import net.dorrinor.zenithlib.stats.Stat;
import net.dorrinor.zenithlib.stats.ZenithStatHelper;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.fml.host.HostMain;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import org.junit.jupiter.api.Test;

/** Techniques, bloodlines and physiques taken up by using their items, bloodline evolution by catalyst, and resources. */
class AcquisitionAndEvolutionTest {
    private static final Identifier PATH = AscensionCraft.prefix("qi_cultivation");
    private static final Identifier TECHNIQUE = AscensionCraft.prefix("azure_breathing");
    /**
     * Passed as the owner whenever a test adds the path.
     */
    private static final Identifier OWNER = AscensionCraft.prefix("test");

    @Test
    void aTechniqueIsRefusedWithoutItsConnectionThenGrowsAndShrinksWithTheRealm() {
        ServerPlayer player = newPlayer("TechniqueTester");
        OriginSource source = AscensionOriginSourceHelper.getEntitySource(player);

        // With no path held, using the manual is refused with a message and grants nothing.
        assertEquals("Requires the path Qi Cultivation", use(player, carrying(ModItems.TECHNIQUE_MANUAL.get(), TECHNIQUE)));
        assertFalse(AscensionOriginSourceHelper.hasTechnique(source, TECHNIQUE));

        assertTrue(AscensionOriginSourceHelper.addPath(source, PATH, OWNER));
        assertEquals("You have gained Azure Breathing Art", use(player, carrying(ModItems.TECHNIQUE_MANUAL.get(), TECHNIQUE)));
        assertTrue(AscensionOriginSourceHelper.hasTechnique(source, TECHNIQUE));

        Stat spirit = ZenithStatHelper.stat(Identifier.fromNamespaceAndPath("zenithlib", "spirit"));
        Stat strength = ZenithStatHelper.stat(Identifier.fromNamespaceAndPath("zenithlib", "strength"));
        // Baselines are read after the technique is gained, so the asserts below measure only what
        // realm changes add.
        double spiritBase = source.getStat(spirit);
        double strengthBase = source.getStat(strength);
        PathInstance<?> path = AscensionOriginSourceHelper.getPathInstance(source, PATH);

        // Realm.of takes (major, minor). Minor 2 gives +2 spirit, and major 1 gives +3 spirit and
        // +5 strength. Dropping back to (0, 1) leaves only +1 spirit and no strength, so the bonus
        // tracks the current realm instead of accumulating.
        path.handleRealmChange(Realm.of(0, 2), source);
        assertEquals(spiritBase + 2, source.getStat(spirit), 1e-9);
        path.handleRealmChange(Realm.of(1, 0), source);
        assertEquals(spiritBase + 3, source.getStat(spirit), 1e-9);
        assertEquals(strengthBase + 5, source.getStat(strength), 1e-9);
        path.handleRealmChange(Realm.of(0, 1), source);
        assertEquals(spiritBase + 1, source.getStat(spirit), 1e-9);
        assertEquals(strengthBase, source.getStat(strength), 1e-9);
    }

    @Test
    void aBloodlineEvolvesByItsCatalystOnlyAtTheRealmItRequires() {
        ServerPlayer player = newPlayer("BloodlineTester");
        OriginSource source = AscensionOriginSourceHelper.getEntitySource(player);
        Identifier dormant = AscensionCraft.prefix("dormant_dragon");
        Identifier awakened = AscensionCraft.prefix("azure_dragon");

        assertEquals("You have gained Dormant Dragon Bloodline", use(player, carrying(ModItems.BLOODLINE_ESSENCE.get(), dormant)));
        assertEquals(List.of(dormant), List.copyOf(AscensionOriginSourceHelper.getBloodlines(source)));

        // Two stones make consumption visible as a count drop from 2 to 1, while a refusal leaves
        // the count at 2.
        ItemStack stone = new ItemStack(ModItems.SPIRITUAL_STONE.get(), 2);
        assertEquals("Requires Qi Cultivation at major realm 1, minor realm 0", use(player, stone));
        assertEquals(2, stone.getCount());

        AscensionOriginSourceHelper.addPath(source, PATH, OWNER);
        // Reaching major realm 1, minor 0 meets the requirement that the refusal message named.
        AscensionOriginSourceHelper.getPathInstance(source, PATH).handleRealmChange(Realm.of(1, 0), source);
        Stat vitality = ZenithStatHelper.stat(Identifier.fromNamespaceAndPath("zenithlib", "vitality"));
        double before = source.getStat(vitality);
        assertEquals("Evolved into Azure Dragon Bloodline", use(player, stone));
        assertEquals(List.of(awakened), List.copyOf(AscensionOriginSourceHelper.getBloodlines(source)));
        assertEquals(1, stone.getCount());
        // The dormant blood's +1 vitality is gone and the awakened blood's +4 given.
        assertEquals(before + 3, source.getStat(vitality), 1e-9);
    }

    @Test
    void absorbingTheBloodlinesCatalystEvolvesItInsteadOfCultivating() {
        ServerPlayer player = TestHost.host().player;
        OriginSource source = AscensionOriginSourceHelper.getEntitySource(player);
        AscensionOriginSourceHelper.addBloodline(source, BloodlineInstance.create(AscensionCraft.prefix("dormant_dragon"), source.getRegistryAccess()), true);
        AscensionOriginSourceHelper.addPath(source, PATH, OWNER);
        AscensionOriginSourceHelper.getPathInstance(source, PATH).handleRealmChange(Realm.of(1, 0), source);
        // The absorption skill is learned and put on slot 0, which a fresh handler has selected,
        // so holding the cast input casts it.
        TestHost.run("ascension skill add @s ascension:castable/absorption_cultivation");
        TestHost.run("ascension skill slot @s 0 ascension:castable/absorption_cultivation");
        // Two diamonds, so the single one consumed shows as a count of 1 below.
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.DIAMOND, 2));
        // Holds the cast action for 45 ticks: the press starts the cast, and the cast reads the
        // same action as held.
        TestHost.run("hold " + AscensionSkillListener.skillCast + " 45");

        assertEquals(List.of(AscensionCraft.prefix("azure_dragon")), List.copyOf(AscensionOriginSourceHelper.getBloodlines(source)));
        assertEquals(1, player.getMainHandItem().getCount());
        // Zero progress shows the catalyst went into evolving the bloodline rather than into
        // cultivating the path.
        assertEquals(0, AscensionOriginSourceHelper.getPathInstance(source, PATH).getProgress(), 1e-9);
    }

    @Test
    void aConnectedPhysiqueNeedsItsTechnique() {
        ServerPlayer player = newPlayer("PhysiqueTester");
        OriginSource source = AscensionOriginSourceHelper.getEntitySource(player);
        Identifier physique = AscensionCraft.prefix("azure_body");

        // The physique needs the technique, which in turn needs the path, so both are added before
        // the second attempt.
        assertEquals("Requires the technique Azure Breathing Art", use(player, carrying(ModItems.PHYSIQUE_ESSENCE.get(), physique)));
        AscensionOriginSourceHelper.addPath(source, PATH, OWNER);
        assertTrue(AscensionOriginSourceHelper.addTechnique(source, TECHNIQUE));
        assertEquals("You have gained Azure Body", use(player, carrying(ModItems.PHYSIQUE_ESSENCE.get(), physique)));
        assertEquals(physique, AscensionOriginSourceHelper.getPhysiqueId(source));
    }

    @Test
    void aPhysiqueEvolvesByItsCatalystOnlyIntoAFormWhoseConnectionIsHeld() {
        ServerPlayer player = newPlayer("BodyEvolver");
        OriginSource source = AscensionOriginSourceHelper.getEntitySource(player);
        // The mortal body opens its path; the azure body it evolves into also needs the technique.
        assertTrue(AscensionOriginSourceHelper.setPhysique(source, AscensionCraft.prefix("mortal_body")));
        ItemStack stone = new ItemStack(ModItems.SPIRITUAL_STONE.get(), 2);
        // With only the mortal body and no technique, the stone evolves nothing and both stones
        // remain.
        use(player, stone);
        assertEquals(2, stone.getCount());

        assertTrue(AscensionOriginSourceHelper.addTechnique(source, TECHNIQUE));
        // Progress of 50 is set before evolving so the inspect output can show that it survived
        // the change of body.
        TestHost.run("ascension cultivation progress set BodyEvolver ascension:qi_cultivation 50");
        assertEquals("Evolved into Azure Body", use(player, stone));
        assertEquals(AscensionCraft.prefix("azure_body"), AscensionOriginSourceHelper.getPhysiqueId(source));
        // Both bodies open the path, so it keeps its progress across the evolution.
        assertTrue(String.join("\n", TestHost.run("ascension inspect cultivation BodyEvolver")).contains("(0_0), progress 50 / 100"));
        assertEquals(1, stone.getCount());
    }

    @Test
    void aYangHerbEatenRestoresStaminaUpToItsMaximum() {
        ServerPlayer player = TestHost.host().player;
        ResourceType stamina = AscensionResourceTypes.STAMINA.get();
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.FIRE_GINSENG.get()));
        // Raw, it gives back about 1 stamina: past the maximum, which caps it.
        stamina.setAmount(player, 99.5);
        TestHost.run("use");
        assertEquals(stamina.getMaximum(player), stamina.getAmount(player));
    }

    private static ServerPlayer newPlayer(String name) {
        HostMain host = TestHost.host();
        // A name-based UUID gives each named player the same id on every run.
        ServerPlayer player = new ServerPlayer(host.server, host.server.overworld(), UUID.nameUUIDFromBytes(name.getBytes(StandardCharsets.UTF_8)), name);
        // Placing the player registers it on the live server like a joined player.
        host.server.getPlayerList().placeNewPlayer(player);
        return player;
    }

    private static ItemStack carrying(Item item, Identifier id) {
        ItemStack stack = new ItemStack(item);
        // The registry id component tells the generic item which technique, bloodline or physique
        // it carries.
        stack.set(AscensionComponents.REGISTRY_ID_HOLDER.get(), id);
        return stack;
    }

    /** Uses the stack in the main hand; returns the last message the player was sent. */
    private static String use(ServerPlayer player, ItemStack stack) {
        player.setItemInHand(InteractionHand.MAIN_HAND, stack);
        // Posts the right-click event on the NeoForge bus so its subscribers handle the use.
        NeoForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickItem(player, InteractionHand.MAIN_HAND));
        List<Component> messages = player.getReceivedMessages();
        // Only the last message counts, so earlier messages from previous uses are ignored; an
        // empty string means nothing was sent.
        return messages.isEmpty() ? "" : messages.getLast().getString();
    }
}
