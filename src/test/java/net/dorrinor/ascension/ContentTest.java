/*
 * Plays item and command content on the booted host. It throws and catches chakrams, steers a
 * controlled sword, runs ascension commands and compares their exact reply lines, and regenerates
 * the data files against the committed ones. World-touching tests run inside at, which moves the
 * shared host player to its own x column (500 to 600). This lets near, which matches entities
 * within 3 blocks of that x, see only that test's chakrams, drops and rats. TestHost.run executes
 * a command and returns its output lines, and summonRat reads the new rat's UUID out of the first
 * one.
 */
package net.dorrinor.ascension;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;
import net.dorrinor.ascension.common.enchantments.AscEnchantments;
import net.dorrinor.ascension.common.entities.weapons.ChakramEntity;
import net.dorrinor.ascension.common.entities.weapons.ControlledSwordEntity;
import net.dorrinor.ascension.common.item.ModItems;
import net.dorrinor.ascension.common.item.components.AscensionComponents;
import net.dorrinor.ascension.common.util.ModTags;
import net.dorrinor.ascension.api.ascension.core.resource.ResourceType;
import net.dorrinor.ascension.impl.resource.AscensionResourceTypes;
import net.dorrinor.ascension.skill_casting.AscensionSkillListener;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.data.loading.DatagenModLoader;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Content: the chakram throw and the controlled sword, the give and worldgen commands, and the data generators. */
class ContentTest {

    /** Runs {@code body} with the player standing at x (facing +z), away from other tests' entities; restores after. */
    private static void at(double x, Runnable body) {
        // The player is the one host player shared by all tests, so its position is saved first.
        ServerPlayer player = TestHost.host().player;
        Vec3 before = player.position();
        // The arguments set y and z to 0 and yaw and pitch to 0, and yaw 0 faces +z. Throws and
        // casts therefore head toward the rats summoned at positive z.
        player.snapTo(x, 0, 0, 0, 0);
        try {
            body.run();
        } finally {
            // Being in finally, the restore runs even when an assertion in body throws. The main
            // hand is emptied because most bodies leave an item there.
            player.snapTo(before.x, before.y, before.z, 0, 0);
            player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        }
    }

    private static LivingEntity summonRat(double x, double z) {
        // The reply line carries the UUID in parentheses, and the text between its first '(' and
        // first ')' is parsed.
        String line = TestHost.run("summon ascension:treasure_rat " + x + " 1 " + z).getFirst();
        UUID id = UUID.fromString(line.substring(line.indexOf('(') + 1, line.indexOf(')')));
        return (LivingEntity) TestHost.host().player.level().getEntity(id);
    }

    /**
     * isInstance also matches subclasses. Only x is filtered, so an entity at any y or z counts,
     * which is why each test gets its own x column.
     */
    private static List<Entity> near(Class<? extends Entity> type, double x) {
        return TestHost.host().player.level().getAllEntities().stream()
                .filter(e -> type.isInstance(e) && Math.abs(e.getX() - x) < 3).toList();
    }

    @Test
    void aThrownChakramHitsAMobWithTheChakramDamageTypeAndIsCaughtBack() {
        at(500, () -> {
            ServerPlayer player = TestHost.host().player;
            player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.IRON_CHAKRAM.get()));
            LivingEntity rat = summonRat(500, 4);
            // use acts on the held chakram: the stack leaves the hand and exactly one
            // ChakramEntity appears.
            TestHost.run("use");
            assertTrue(player.getMainHandItem().isEmpty());
            assertEquals(1, near(ChakramEntity.class, 500).size());

            // Sixty ticks give the chakram time to reach the rat at z=4 and fly back to be caught.
            TestHost.run("tick 60");
            // The iron chakram's 4 damage, with a 1e-4 tolerance for float health.
            assertEquals(rat.getMaxHealth() - 4.0F, rat.getHealth(), 1.0e-4);
            assertTrue(rat.getLastDamageSource().is(ModTags.DamageTypes.CHAKRAM));
            assertTrue(near(ChakramEntity.class, 500).isEmpty());
            assertTrue(player.getMainHandItem().is(ModItems.IRON_CHAKRAM.get()));
            // One throw with one hit leaves the caught stack at damage value 1.
            assertEquals(1, player.getMainHandItem().getDamageValue());
        });
    }

    @Test
    void anEnchantedChakramDealsRazorEdgeDamageAndRicochetsOffAWall() {
        at(520, () -> {
            ServerPlayer player = TestHost.host().player;
            ItemStack disc = new ItemStack(ModItems.IRON_CHAKRAM.get());
            // Enchantments are looked up through the level's registry access by their key, and
            // level 2 is then written into the stack's enchantments.
            var razor = player.level().registryAccess().lookupOrThrow(Registries.ENCHANTMENT).getOrThrow(AscEnchantments.RAZOR_EDGE);
            EnchantmentHelper.updateEnchantments(disc, enchantments -> enchantments.set(razor, 2));
            player.setItemInHand(InteractionHand.MAIN_HAND, disc);
            LivingEntity rat = summonRat(520, 3);
            // The stone at z=6 lies beyond the rat at z=3 on the throw's line, as a wall to bounce
            // off.
            TestHost.run("setblock 520 1 6 minecraft:stone");
            TestHost.run("use");
            // Two ticks are enough to strike the rat and reach the wall, before the chakram turns
            // for home.
            TestHost.run("tick 2");
            // Iron's 4 plus 0.8 per Razor Edge level.
            assertEquals(rat.getMaxHealth() - 5.6F, rat.getHealth(), 1.0e-4);
            ChakramEntity chakram = (ChakramEntity) near(ChakramEntity.class, 520).getFirst();
            // After a +z throw, negative z velocity means the chakram reversed at the stone.
            // isReturning false shows the bounce is not the homeward flight.
            assertTrue(chakram.getDeltaMovement().z < 0, "bounced back off the wall");
            assertFalse(chakram.isReturning());
        });
    }

    @Test
    void aChakramBreaksIceBouncesOffAMushroomBlockAndStopsAtSnow() {
        at(600, () -> {
            ServerPlayer player = TestHost.host().player;
            player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.IRON_CHAKRAM.get()));
            // Ice at z=3 and the mushroom block at z=8 lie ahead of the throw. The snow block at
            // z=-2 lies behind the player, where the bounce sends the chakram.
            TestHost.run("setblock 600 1 3 minecraft:ice");
            TestHost.run("setblock 600 1 8 minecraft:red_mushroom_block");
            TestHost.run("setblock 600 1 -2 minecraft:snow_block");
            TestHost.run("use");
            // The entity is taken right after the throw so that the same instance is followed
            // across the later ticks.
            ChakramEntity chakram = (ChakramEntity) near(ChakramEntity.class, 600).getFirst();
            TestHost.run("tick 2");
            // Flew on through the ice it broke; the mushroom block pads it back faster than it came, not home.
            assertTrue(player.level().getBlockState(new BlockPos(600, 1, 3)).isAir());
            // This is the speed just before the bounce, compared with the speed one tick later.
            double in = chakram.getDeltaMovement().length();
            TestHost.run("tick 1");
            assertTrue(chakram.getDeltaMovement().z < 0 && chakram.getDeltaMovement().length() > in);
            assertFalse(chakram.isReturning());
            // Snow stops it and sends it home.
            TestHost.run("tick 3");
            assertTrue(chakram.isReturning());
        });
    }

    @Test
    void aChakramIsNotThrownWhenItWouldBreakAndDropsWhenItsWayHomeIsWalledOff() {
        at(540, () -> {
            ServerPlayer player = TestHost.host().player;
            ItemStack worn = new ItemStack(ModItems.IRON_CHAKRAM.get());
            // One point short of maximum damage, so one more use would break it.
            worn.setDamageValue(worn.getMaxDamage() - 1);
            player.setItemInHand(InteractionHand.MAIN_HAND, worn);
            TestHost.run("use");
            assertTrue(near(ChakramEntity.class, 540).isEmpty());
            // The refused throw leaves the worn stack in hand and spawns nothing.
            assertEquals(worn, player.getMainHandItem());

            player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.IRON_CHAKRAM.get()));
            TestHost.run("use");
            // After 8 ticks outward, a two-block-high wall is set at z=20 (y 0 and 1) across the
            // way back. The 40 ticks after that let the homeward flight meet it.
            TestHost.run("tick 8");
            TestHost.run("setblock 540 0 20 minecraft:stone");
            TestHost.run("setblock 540 1 20 minecraft:stone");
            TestHost.run("tick 40");
            assertTrue(near(ChakramEntity.class, 540).isEmpty());
            assertTrue(player.getMainHandItem().isEmpty());
            // Exactly one item entity near x=540: the chakram was dropped instead of caught.
            List<Entity> drops = near(ItemEntity.class, 540);
            assertEquals(1, drops.size());
            assertTrue(((ItemEntity) drops.getFirst()).getItem().is(ModItems.IRON_CHAKRAM.get()));
        });
    }

    @Test
    void aControlledSwordStrikesTheMobItIsSteeredInto() {
        at(560, () -> {
            ServerPlayer player = TestHost.host().player;
            player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.IRON_SWORD));
            LivingEntity rat = summonRat(560, 3);
            // The skill is learned, put in slot 0, and its cast input held 10 ticks through the
            // hold command, with the iron sword in hand.
            TestHost.run("ascension skill add @s ascension:castable/sword_control");
            TestHost.run("ascension skill slot @s 0 ascension:castable/sword_control");
            TestHost.run("hold " + AscensionSkillListener.skillCast + " 10");
            // The rat at z=3 is straight ahead of the player facing +z, so the steered sword
            // reaches it while the input is held.
            assertTrue(rat.getHealth() < rat.getMaxHealth());
            assertTrue(rat.getLastDamageSource().is(DamageTypes.PLAYER_ATTACK));
            TestHost.run("tick 10");
            // Ten more ticks and no controlled sword is left near x=560, while the iron sword is
            // in the hand again.
            assertTrue(near(ControlledSwordEntity.class, 560).isEmpty());
            assertTrue(player.getMainHandItem().is(Items.IRON_SWORD));
            // Lets the cast cooldown run out and takes the skill back, for other tests' casts.
            TestHost.run("tick 50");
            TestHost.run("ascension skill remove @s ascension:castable/sword_control");
        });
    }

    @Test
    void effectCommandPutsATimedQiFlowOnAPlayerAndClearsIt() {
        ServerPlayer player = TestHost.host().player;
        ResourceType qi = AscensionResourceTypes.QI.get();
        TestHost.run("ascension cultivation path add @s ascension:qi_cultivation");
        // Qi starts at 0 so that the amount read later is exactly what the flow restored.
        qi.setAmount(player, 0);
        // An unknown effect id is refused with a reply line instead of being applied.
        assertEquals(List.of("Unknown skill effect ascension:nope"), TestHost.run("ascension effect apply @s ascension:nope 40"));
        assertEquals(List.of("Applied ascension:medicinal_qi_flow to Dev"), TestHost.run("ascension effect apply @s ascension:medicinal_qi_flow 40 5"));
        // One pulse a second at the given potency; cleared, it restores no more.
        TestHost.run("tick 20");
        // Starting from 0, twenty ticks give one pulse at potency 5, which is 5.0.
        assertEquals(5.0, qi.getAmount(player));
        assertEquals(List.of("Cleared 1 skill effect(s)"), TestHost.run("ascension effect clear @s"));
        TestHost.run("tick 20");
        assertEquals(5.0, qi.getAmount(player));
        // The path is taken off again so later tests find the host player without it.
        TestHost.run("ascension cultivation path remove @s ascension:qi_cultivation");
    }

    @Test
    void unslotTakesTheSkillOffItsSlotAndSaysWhenItIsEmpty() {
        TestHost.run("ascension skill add @s ascension:castable/void_pocket");
        TestHost.run("ascension skill slot @s 3 ascension:castable/void_pocket");
        // Unslot replies with the skill id, slot number and player name.
        assertEquals(List.of("Took ascension:castable/void_pocket off slot 3 of Dev"), TestHost.run("ascension skill unslot @s 3"));
        // Calling unequip on the same slot, now empty, gets the empty-slot reply.
        assertEquals(List.of("Slot 3 is empty"), TestHost.run("ascension skill unequip @s 3"));
        // The display lists an empty slot as its number followed by '-'.
        assertTrue(TestHost.run("ascension skill display @s").contains("  3: -"));
    }

    @Test
    void mobInspectWithNoSelectorTakesTheMobThePlayerLooksAt() {
        at(580, () -> {
            ServerPlayer player = TestHost.host().player;
            LivingEntity rat = summonRat(580, 4);
            // dy runs from the player's eye up to the middle of the rat's box. atan2 of dy over
            // the z distance gives the pitch toward it, negated because Minecraft pitch is
            // positive when looking down.
            double dy = rat.getY() + rat.getBbHeight() / 2 - player.getEyeY();
            player.setXRot((float) -Math.toDegrees(Math.atan2(dy, rat.getZ() - player.getZ())));
            assertEquals("===Mob (Treasure Rat)===", TestHost.run("ascension mobs inspect").getFirst());
            // The pitch is levelled and the rat discarded, so later work in this column sees
            // neither.
            player.setXRot(0);
            rat.discard();
        });
    }

    @Test
    void giveHandsAManualCarryingTheTechniqueIdAndRefusesAnUnknownId() {
        ServerPlayer player = TestHost.host().player;
        Identifier technique = AscensionCraft.prefix("azure_breathing");
        assertEquals(List.of("Gave technique " + technique + " to Dev"), TestHost.run("ascension give technique " + technique));
        // The manual carries the technique id in its REGISTRY_ID_HOLDER component, and any
        // technique manual in the inventory holding that id passes.
        assertTrue(manuals(player).stream().anyMatch(stack -> technique.equals(stack.get(AscensionComponents.REGISTRY_ID_HOLDER.get()))));

        // The manuals are counted before the two refused gives to show that neither adds one.
        int held = manuals(player).size();
        assertEquals(List.of("Unknown technique ascension:no_such_technique"), TestHost.run("ascension give technique ascension:no_such_technique"));
        // A technique id given as a physique is refused, so the id is checked against the kind the
        // command names.
        assertEquals(List.of("Unknown physique " + technique), TestHost.run("ascension give physique " + technique));
        assertEquals(held, manuals(player).size());
    }

    /**
     * Walks every inventory slot by index and collects the technique manual stacks themselves.
     */
    private static List<ItemStack> manuals(ServerPlayer player) {
        List<ItemStack> found = new java.util.ArrayList<>();
        for (int slot = 0; slot < player.getInventory().getContainerSize(); slot++) {
            if (player.getInventory().getItem(slot).is(ModItems.TECHNIQUE_MANUAL.get())) found.add(player.getInventory().getItem(slot));
        }
        return found;
    }

    @Test
    void worldgenDebugReportsTheModsBiomesAndPagodaAtTheRootAndUnderDebug() {
        List<String> biomes = TestHost.run("ascension worldgen biomes");
        assertEquals(9, biomes.size());
        assertTrue(biomes.contains("ascension:golden_steppe: not loaded [open_country]"), biomes.toString());
        // Under debug, the structures listing starts with a heading line, then one line per
        // structure.
        assertEquals(List.of("===Structures===", "ascension:pagoda_large: not loaded [pagodas]"), TestHost.run("ascension debug worldgen structures"));
    }

    @Test
    void dataModeWritesTheSameFilesAsTheCommittedGeneratedFolder(@TempDir Path out) throws IOException {
        // Runs the data generators on the host's mod bus into a fresh temporary folder.
        DatagenModLoader.begin(TestHost.host().modBus, out);
        java.util.Map<String, String> written = files(out);
        java.util.Map<String, String> committed = files(Path.of("src/generated/resources"));
        // Key sets are compared first, so a missing or extra file fails before any text is
        // compared. After that, each file's full text is checked, with its path as the message.
        assertEquals(committed.keySet(), written.keySet());
        written.forEach((name, text) -> assertEquals(committed.get(name), text, name));
        // The generated chakram item tag must list 8 values.
        assertEquals(8, JsonParser.parseString(written.get("data/ascension/tags/item/chakrams.json"))
                .getAsJsonObject().getAsJsonArray("values").size());
    }

    /**
     * Maps each regular file under root to its text, keyed by its path relative to root, with
     * backslashes turned into slashes so keys match on every platform. The TreeMap keeps keys
     * sorted. try-with-resources closes the Files.walk stream.
     */
    private static java.util.Map<String, String> files(Path root) throws IOException {
        java.util.Map<String, String> out = new java.util.TreeMap<>();
        try (var walk = Files.walk(root)) {
            for (Path file : walk.filter(Files::isRegularFile).toList()) {
                out.put(root.relativize(file).toString().replace('\\', '/'), Files.readString(file));
            }
        }
        return out;
    }
}
