/*
 * Exercises alchemy end to end on the host's single shared player. Each test places its furnace
 * with setblock at its own x and z so furnaces never overlap. Tests fill the inventory with give
 * and drive menus, ticks, aim and attacks through console commands. They then inspect the furnace
 * block entity and the player's items and data. Because the player is shared, restorePlayer resets
 * it after every test. Pills for eating and bottle tests come from the bottled_medicine loot
 * function rather than from a furnace.
 */
package net.dorrinor.ascension;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import com.google.gson.JsonParser;
import com.mojang.serialization.JsonOps;
import com.mojang.serialization.MapCodec;

import net.dorrinor.ascension.api.ascension.core.alchemy.AlchemyStabilization;
import net.dorrinor.ascension.api.ascension.core.alchemy.medicinal.MedicinalDecay;
import net.dorrinor.ascension.api.ascension.core.alchemy.medicinal.MedicinalImpurities;
import net.dorrinor.ascension.api.ascension.core.source.AscensionOriginSourceHelper;
import net.dorrinor.ascension.common.blocks.entity.AlchemyFurnaceBlockEntity;
import net.dorrinor.ascension.common.blocks.entity.AlchemyFurnaceBlockEntity.Phase;
import net.dorrinor.ascension.common.data_attachements.AscensionAttachments;
import net.dorrinor.ascension.common.gui.menus.alchemy.AlchemyFurnaceMenu;
import net.dorrinor.ascension.common.gui.menus.jade_bottle.JadeBottleMenu;
import net.dorrinor.ascension.common.item.ModItems;
import net.dorrinor.ascension.common.item.components.AscensionComponents;
import net.dorrinor.ascension.network.alchemy.ServerboundStabilizationHitPacket;
import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.functions.LootItemFunction;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.network.ClientPacketDistributor;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** The alchemy furnace, its batch and minigame, pills and herbs taken as medicine, and the jade bottle. */
class AlchemyTest {
    /** Hotbar slot n of the player in the furnace menu (4 furnace slots, then 27 inventory slots). */
    private static final int HOTBAR = 31;

    /** A fresh furnace at x 0 z, the player beside it with an empty inventory holding the given herbs in hotbar order. */
    private static AlchemyFurnaceBlockEntity furnace(int x, int z, String block, int qualityTier, String... herbs) {
        ServerPlayer player = TestHost.host().player;
        // Closes any open menu so the use below opens the furnace menu fresh.
        player.closeContainer();
        player.getInventory().clearContent();
        // Stands the player centred on the block's z and 1.5 blocks short of its x, so the use
        // below reaches the furnace.
        player.teleportTo(x - 1.5, 0, z + .5);
        TestHost.run("setblock " + x + " 0 " + z + " ascension:" + block);
        for (String herb : herbs) TestHost.run("give @s ascension:" + herb);
        // Relies on the emptied inventory so the i-th given herb sits in slot i; the quality tier
        // is the only herb data the tests vary.
        for (int i = 0; i < herbs.length; i++) player.getInventory().getItem(i).set(AscensionComponents.HERB_DATA.get(), new AscensionComponents.HerbData(qualityTier, 0));
        TestHost.run("use " + x + " 0 " + z);
        // Fails here if the use did not open the furnace menu, before any test step runs.
        assertInstanceOf(AlchemyFurnaceMenu.class, player.containerMenu);
        return (AlchemyFurnaceBlockEntity) player.level().getBlockEntity(new BlockPos(x, 0, z));
    }

    /** Leaves the shared player as the other tests expect it: at the start, healed, with nothing open or held. */
    @AfterEach
    void restorePlayer() {
        ServerPlayer player = TestHost.host().player;
        player.closeContainer();
        player.getInventory().clearContent();
        player.removeAllEffects();
        player.setData(AscensionAttachments.MEDICINAL_IMPURITIES.get(), new MedicinalImpurities.State(0, 0));
        player.setHealth(player.getMaxHealth());
        player.teleportTo(0, 0, 0);
        player.setXRot(0);
        player.setYRot(0);
    }

    /**
     * Formats the furnace position as the "x y z" that the console commands take.
     */
    private static String at(AlchemyFurnaceBlockEntity furnace) {
        BlockPos pos = furnace.getBlockPos();
        return pos.getX() + " " + pos.getY() + " " + pos.getZ();
    }

    @Test
    void batchRunsFromTheMenuToAPillOrResidue() {
        ServerPlayer player = TestHost.host().player;
        AlchemyFurnaceBlockEntity furnace = furnace(10, 0, "alchemy_furnace", 4, "ginseng", "lingzhi_mushroom", "peach");
        // quickmove of HOTBAR + n shift-clicks hotbar slot n into the furnace, so ginseng and then
        // lingzhi mushroom fill ingredient slots 0 and 1.
        TestHost.run("quickmove " + HOTBAR);
        TestHost.run("quickmove " + (HOTBAR + 1));
        // The peach is no alchemy material: the ingredient slots refuse it.
        TestHost.run("quickmove " + (HOTBAR + 2));
        // The refused peach stays in hotbar slot 2, and the third ingredient slot stays empty.
        assertTrue(furnace.inventory().getItem(2).isEmpty());
        assertEquals(ModItems.PEACH.get(), player.getInventory().getItem(2).getItem());
        // Menu buttons 0 and 5 each set a different extraction choice, which is read back from the
        // furnace plan.
        TestHost.run("click 0");
        assertEquals(AscensionCraft.prefix("careful_extraction"), furnace.plan().extraction());
        TestHost.run("click 5");
        assertEquals(AscensionCraft.prefix("balanced_extraction"), furnace.plan().extraction());

        // Using the furnace while sneaking starts the batch and takes the ingredients out of their
        // slots.
        TestHost.run("use " + at(furnace) + " sneak");
        assertEquals(Phase.EXTRACTION, furnace.phase());
        assertTrue(furnace.inventory().getItem(0).isEmpty() && furnace.inventory().getItem(1).isEmpty());
        // While running, the preparation is locked and a second start is refused.
        TestHost.run("click 0");
        assertEquals(AscensionCraft.prefix("balanced_extraction"), furnace.plan().extraction());
        assertTrue(TestHost.run("use " + at(furnace) + " sneak").contains("The furnace is already refining."));

        // Extraction, reaction and condensation each last 80 ticks, and stabilization runs for the
        // settings' duration.
        TestHost.run("tick 80");
        assertEquals(Phase.REACTION, furnace.phase());
        TestHost.run("tick 80");
        assertEquals(Phase.STABILIZATION, furnace.phase());
        TestHost.run("tick " + furnace.stabilizationSettings().durationTicks());
        assertEquals(Phase.CONDENSATION, furnace.phase());
        TestHost.run("tick 80");
        assertEquals(Phase.SUCCESS, furnace.phase());
        ItemStack pill = furnace.inventory().getItem(AlchemyFurnaceBlockEntity.OUTPUT_SLOT);
        assertEquals(ModItems.PROCEDURAL_PILL.get(), pill.getItem());
        assertNotNull(pill.get(AscensionComponents.MEDICINAL_PILL.get()));
        assertNotNull(pill.get(AscensionComponents.MEDICINAL_DECAY.get()));
        // Essence and a cultivation affinity: the cultivation effect leads (its priority outweighs healing).
        assertEquals("Cultivation Pill", pill.getHoverName().getString());
        // Sixty more ticks return the furnace to IDLE, but the pill stays in the output slot and
        // blocks the next start.
        TestHost.run("tick 60");
        assertEquals(Phase.IDLE, furnace.phase());
        // The output must be emptied before the next batch.
        assertTrue(TestHost.run("use " + at(furnace) + " sneak").contains("Place ingredients the furnace can refine, and empty its output."));

        // Low-grade herbs with the minigame missed drop below the lowest grade: residue.
        AlchemyFurnaceBlockEntity poor = furnace(10, 4, "alchemy_furnace", 0, "ginseng");
        TestHost.run("quickmove " + HOTBAR);
        TestHost.run("use " + at(poor) + " sneak");
        // 240 ticks covers the three 80-tick phases, plus the stabilization duration with no hits
        // made during it.
        TestHost.run("tick " + (240 + poor.stabilizationSettings().durationTicks()));
        assertEquals(Phase.FAILURE, poor.phase());
        assertEquals(ModItems.PILL_RESIDUE.get(), poor.inventory().getItem(AlchemyFurnaceBlockEntity.OUTPUT_SLOT).getItem());
    }

    @Test
    void stabilizationHitsAimedOnTimeScoreOncePerTarget() {
        ServerPlayer player = TestHost.host().player;
        AlchemyFurnaceBlockEntity furnace = furnace(20, 0, "alchemy_furnace", 1, "ginseng");
        TestHost.run("quickmove " + HOTBAR);
        TestHost.run("use " + at(furnace) + " sneak");
        // 160 ticks is extraction plus reaction, which lands exactly in the stabilization phase.
        TestHost.run("tick 160");
        assertEquals(Phase.STABILIZATION, furnace.phase());
        AlchemyStabilization.Settings settings = furnace.stabilizationSettings();
        BlockPos pos = furnace.getBlockPos();
        for (int target = 0; target < settings.targetCount(); target++) {
            while (player.level().getGameTime() - furnace.stabilizationStartTick() < settings.hitTick(target) - 1) TestHost.run("tick 1");
            // Direction from the eye to the target's world position. It becomes yaw -atan2(x, z)
            // and pitch -asin(y) in degrees, in the game's convention where yaw 0 faces +z and
            // positive pitch looks down.
            Vec3 aim = AlchemyStabilization.position(pos, furnace.getBlockState(), AlchemyStabilization.targetPosition(settings, furnace.stabilizationSeed(), target))
                    .subtract(player.getEyePosition()).normalize();
            TestHost.run("look " + Math.toDegrees(-Math.atan2(aim.x, aim.z)) + " " + Math.toDegrees(-Math.asin(aim.y)));
            TestHost.run("tick 1");
            TestHost.run("attack");
        }
        TestHost.run("tick 1");
        // Each target sets its own bit and scores 100, so with 3 targets the mask is 0b111 = 7 and
        // the score is 300.
        assertEquals((1 << settings.targetCount()) - 1, furnace.stabilizationHitMask());
        assertEquals(100 * settings.targetCount(), furnace.stabilizationScore());
        // A target already hit, or a hit whose timing is far from the server clock, scores nothing.
        int elapsed = (int) (player.level().getGameTime() - furnace.stabilizationStartTick());
        ClientPacketDistributor.sendToServer(new ServerboundStabilizationHitPacket(pos, 0, elapsed));
        assertEquals(100 * settings.targetCount(), furnace.stabilizationScore());
        // Called directly so its boolean result can be checked, which the packet route does not
        // expose.
        assertFalse(furnace.hitStabilization(player, 0, elapsed + 20));
        // With the minigame won, even a plain herb condenses to a pill.
        TestHost.run("tick " + (settings.durationTicks() + 80));
        assertTrue(furnace.inventory().getItem(AlchemyFurnaceBlockEntity.OUTPUT_SLOT).is(ModItems.PROCEDURAL_PILL.get()));
    }

    @Test
    void insightFurnacePredictsPillsWhileIdle() {
        ServerPlayer player = TestHost.host().player;
        AlchemyFurnaceBlockEntity plain = furnace(40, 0, "alchemy_furnace", 1, "ginseng");
        TestHost.run("quickmove " + HOTBAR);
        // A plain furnace never predicts, even with an ingredient in place.
        assertTrue(((AlchemyFurnaceMenu) player.containerMenu).predictedPills(player).isEmpty());
        assertFalse(plain.hasPillPrediction());

        AlchemyFurnaceBlockEntity insight = furnace(40, 4, "insight_alchemy_furnace", 1, "ginseng", "snow_ginseng");
        TestHost.run("quickmove " + HOTBAR);
        TestHost.run("quickmove " + (HOTBAR + 1));
        AlchemyFurnaceMenu menu = (AlchemyFurnaceMenu) player.containerMenu;
        List<ItemStack> predicted = menu.predictedPills(player);
        assertEquals(List.of("Healing Pill", "Tempering Pill"), predicted.stream().map(stack -> stack.getHoverName().getString()).toList());
        // Label 4 is the focus selector, which shows Auto until it is cycled.
        assertEquals("Steady Heating", menu.selectionLabel(1, player));
        assertEquals("Auto", menu.selectionLabel(4, player));
        // Predictions are given only while idle, so once the batch is started they are empty.
        TestHost.run("tick 1");
        TestHost.run("use " + at(insight) + " sneak");
        TestHost.run("tick 1");
        assertTrue(menu.predictedPills(player).isEmpty());
    }

    @Test
    void focusCyclesThroughEffectsAndBackToAuto() {
        ServerPlayer player = TestHost.host().player;
        // No herbs are needed, because the focus buttons work on an empty furnace.
        furnace(50, 0, "alchemy_furnace", 1);
        AlchemyFurnaceMenu menu = (AlchemyFurnaceMenu) player.containerMenu;
        // Five beneficial effects in the data, so Auto plus five positions; backwards from Auto wraps to the last.
        TestHost.run("click 9");
        assertEquals("Vigor", menu.selectionLabel(4, player));
        TestHost.run("click 4");
        assertEquals("Auto", menu.selectionLabel(4, player));
        TestHost.run("click 4");
        assertEquals("Cultivation", menu.selectionLabel(4, player));
    }

    @Test
    void brokenFurnaceDropsItsSlotsAndSavedStateLoadsBack() {
        ServerPlayer player = TestHost.host().player;
        AlchemyFurnaceBlockEntity furnace = furnace(60, 0, "alchemy_furnace", 1, "ginseng", "lingzhi_mushroom");
        TestHost.run("quickmove " + HOTBAR);
        TestHost.run("quickmove " + (HOTBAR + 1));
        TestHost.run("click 0");
        TestHost.run("use " + at(furnace) + " sneak");
        // 100 ticks is past the 80-tick extraction, so the batch is mid-reaction when it is saved.
        TestHost.run("tick 100");
        var saved = furnace.saveWithoutMetadata(player.level().registryAccess());
        // A fresh block entity loaded from the save must restore the phase, the plan and the
        // alchemist who started the batch.
        AlchemyFurnaceBlockEntity loaded = new AlchemyFurnaceBlockEntity(furnace.getBlockPos(), furnace.getBlockState());
        loaded.loadWithComponents(saved, player.level().registryAccess());
        assertEquals(Phase.REACTION, loaded.phase());
        assertEquals(furnace.plan(), loaded.plan());
        assertEquals(player.getUUID(), loaded.alchemistId());

        // Items are put straight into an ingredient slot and the output slot (3), so both kinds of
        // slot are checked for dropping.
        furnace.inventory().setItem(0, new ItemStack(ModItems.GINSENG.get()));
        furnace.inventory().setItem(3, new ItemStack(ModItems.PILL_RESIDUE.get()));
        // Replacing the block with air breaks it, and exactly these two stacks must drop within
        // one block of it.
        TestHost.run("setblock " + at(furnace) + " minecraft:air");
        List<ItemStack> drops = player.level().getEntitiesOfClass(ItemEntity.class, new AABB(furnace.getBlockPos()).inflate(1)).stream().map(ItemEntity::getItem).toList();
        assertEquals(2, drops.size());
        assertTrue(drops.stream().anyMatch(stack -> stack.is(ModItems.GINSENG.get())) && drops.stream().anyMatch(stack -> stack.is(ModItems.PILL_RESIDUE.get())));
    }

    @Test
    void eatingPillsAndRawHerbsAppliesMedicineAndImpurities() {
        ServerPlayer player = TestHost.host().player;
        player.getInventory().clearContent();
        // Builds a jade bottle holding a stack of 2 ginseng pills through the loot function, then
        // takes that stack out to eat.
        ItemStack bottle = bottled("{\"ingredients\":[\"ascension:ginseng\"],\"count\":2}");
        ItemStack pill = bottle.get(DataComponents.CONTAINER).allItemsCopyStream().findFirst().orElseThrow();
        player.setItemInHand(InteractionHand.MAIN_HAND, pill);
        // Health 4 leaves room for the healing to show.
        player.setHealth(4);
        double impurities = MedicinalImpurities.get(player);
        // The command output is scanned for the restoration message.
        assertTrue(TestHost.run("use").stream().anyMatch(line -> line.startsWith("Restored ")));
        assertTrue(player.getHealth() > 4);
        assertEquals(1, player.getMainHandItem().getCount());
        double afterPill = MedicinalImpurities.get(player);
        assertTrue(afterPill > impurities);

        // A raw herb heals less and leaves more impurity than the same herb refined.
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.GINSENG.get(), 2));
        float health = player.getHealth();
        TestHost.run("use");
        assertEquals(1, player.getMainHandItem().getCount());
        assertTrue(player.getHealth() > health);
        assertTrue(MedicinalImpurities.get(player) - afterPill > afterPill - impurities);
        // Impurities taken in at time 0 decay as at any other time (10 a day).
        double taken = MedicinalImpurities.get(player);
        // Restamps the impurities as taken at game time 0, so decay counts from the world's start.
        // The expected value is then taken minus gameTime * 10 / 24000, floored at 0. For example,
        // 5 at game time 12000 decays by exactly 5, down to 0.
        player.setData(AscensionAttachments.MEDICINAL_IMPURITIES.get(), new MedicinalImpurities.State(taken, 0));
        TestHost.run("tick 1200");
        assertEquals(Math.max(0, taken - player.level().getGameTime() * 10 / 24000.0), MedicinalImpurities.get(player), 1e-9);
        // A herb that is no alchemy material is not eaten.
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.PEACH.get()));
        TestHost.run("use");
        assertEquals(1, player.getMainHandItem().getCount());

        // An expired pill can't be taken: it crumbles to residue.
        ItemStack expired = pill.copy();
        // An initial age of 1e12 ticks is far past any pill's life, so the copy counts as expired.
        MedicinalDecay.setInitialAge(expired, MedicinalDecay.now(player.level()), 1e12);
        player.setItemInHand(InteractionHand.MAIN_HAND, expired);
        player.setHealth(4);
        TestHost.run("use");
        assertEquals(ModItems.PILL_RESIDUE.get(), player.getMainHandItem().getItem());
        // Health stays at 4, because the expired pill only crumbles.
        assertEquals(4, player.getHealth());
    }

    private static ItemStack bottled(String json) {
        // Looks the loot function up by its registered id and parses its JSON config through its
        // codec, as loot data would.
        MapCodec<? extends LootItemFunction> codec = BuiltInRegistries.LOOT_FUNCTION_TYPE.getValue(AscensionCraft.prefix("bottled_medicine"));
        LootItemFunction function = codec.codec().parse(JsonOps.INSTANCE, JsonParser.parseString(json)).getOrThrow();
        // Applied to a jade bottle, with a bare loot context built from the player's server level.
        return function.apply(new ItemStack(ModItems.JADE_BOTTLE.get()), new LootContext((ServerLevel) TestHost.host().player.level()));
    }

    private static boolean refused(MapCodec<? extends LootItemFunction> codec, String json) {
        try {
            // A refusal may show as an error result or as an exception thrown during parsing;
            // either counts.
            return codec.codec().parse(JsonOps.INSTANCE, JsonParser.parseString(json)).isError();
        } catch (IllegalArgumentException e) {
            return true;
        }
    }

    @Test
    void bottledMedicineLootFillsAJadeBottleOrLeavesItEmpty() {
        ItemStack bottle = bottled("{\"ingredients\":[\"ascension:ginseng\",\"ascension:lingzhi_mushroom\"],\"count\":3}");
        ItemStack pill = bottle.get(DataComponents.CONTAINER).allItemsCopyStream().findFirst().orElseThrow();
        // count sets the size of the single pill stack in the bottle.
        assertEquals(3, pill.getCount());
        assertTrue(pill.is(ModItems.PROCEDURAL_PILL.get()));
        // Pills made inside the bottle decay at the jade rate, not the open-air rate.
        assertEquals(MedicinalDecay.jadeRate(), pill.get(AscensionComponents.MEDICINAL_DECAY.get()).preservationRate());
        // No resolvable ingredient, or a starting age past the pill's life: the bottle stays empty.
        assertFalse(bottled("{\"ingredients\":[\"ascension:peach\"]}").has(DataComponents.CONTAINER));
        assertFalse(bottled("{\"ingredients\":[\"ascension:ginseng\"],\"initial_age_ticks\":1000000000000}").has(DataComponents.CONTAINER));
        // Age and vitality together, or no ingredient, are refused when the data loads.
        MapCodec<? extends LootItemFunction> codec = BuiltInRegistries.LOOT_FUNCTION_TYPE.getValue(AscensionCraft.prefix("bottled_medicine"));
        assertTrue(refused(codec, "{\"ingredients\":[\"ascension:ginseng\"],\"initial_age_ticks\":5,\"remaining_vitality\":0.5}"));
        assertTrue(refused(codec, "{\"ingredients\":[]}"));
        // Any other item passes through.
        assertFalse(((LootItemFunction) codec.codec().parse(JsonOps.INSTANCE, JsonParser.parseString("{\"ingredients\":[\"ascension:ginseng\"]}")).getOrThrow())
                .apply(new ItemStack(ModItems.GINSENG.get()), new LootContext((ServerLevel) TestHost.host().player.level())).has(DataComponents.CONTAINER));
    }

    @Test
    void jadeBottleKeepsOnlyLivePillsAtItsSlowerRate() {
        ServerPlayer player = TestHost.host().player;
        player.closeContainer();
        player.getInventory().clearContent();
        ItemStack bottle = bottled("{\"ingredients\":[\"ascension:ginseng\"],\"count\":2}");
        player.setItemInHand(InteractionHand.MAIN_HAND, bottle);
        // A ginseng in slot 1, to try inserting into the bottle later.
        player.getInventory().setItem(1, new ItemStack(ModItems.GINSENG.get()));
        // Using the held bottle opens its menu, whose slot 0 shows the two pills.
        TestHost.run("use");
        JadeBottleMenu menu = assertInstanceOf(JadeBottleMenu.class, player.containerMenu);
        assertEquals(2, menu.getSlot(0).getItem().getCount());
        // Shift-click out: the pills leave the bottle and decay at the open-air rate again.
        TestHost.run("quickmove 0");
        assertTrue(menu.getSlot(0).getItem().isEmpty());
        assertTrue(bottle.get(DataComponents.CONTAINER).allItemsCopyStream().findFirst().orElse(ItemStack.EMPTY).isEmpty());
        // The shift-clicked pills land in hotbar slot 8, which is where the assertion looks.
        ItemStack out = player.getInventory().getItem(8);
        assertTrue(out.is(ModItems.PROCEDURAL_PILL.get()));
        assertEquals(MedicinalDecay.OPEN_AIR_RATE, out.get(AscensionComponents.MEDICINAL_DECAY.get()).preservationRate());
        // A herb is refused; the pills go back in at the jade rate.
        TestHost.run("quickmove " + (JadeBottleMenu.SLOTS + 27 + 1));
        assertTrue(menu.getSlot(0).getItem().isEmpty());
        TestHost.run("quickmove " + (JadeBottleMenu.SLOTS + 27 + 8));
        assertEquals(MedicinalDecay.jadeRate(), menu.getSlot(0).getItem().get(AscensionComponents.MEDICINAL_DECAY.get()).preservationRate());
        // The bottle's stored container follows the menu and holds both pills again.
        assertEquals(2, bottle.get(DataComponents.CONTAINER).allItemsCopyStream().findFirst().orElseThrow().getCount());
    }

    @Test
    void expiredPillsInTheInventoryTurnToResidue() {
        ServerPlayer player = TestHost.host().player;
        player.closeContainer();
        player.getInventory().clearContent();
        ItemStack pill = bottled("{\"ingredients\":[\"ascension:ginseng\"],\"count\":2}").get(DataComponents.CONTAINER).allItemsCopyStream().findFirst().orElseThrow();
        ItemStack expired = pill.copy();
        // Same expiry approach as above, applied only to the copy so the two stacks differ.
        MedicinalDecay.setInitialAge(expired, MedicinalDecay.now(player.level()), 1e12);
        player.getInventory().setItem(20, expired);
        player.getInventory().setItem(21, pill);
        // Ticking lets the inventory convert the expired stack: it becomes residue at the same
        // count of 2, and the live pill next to it is untouched.
        TestHost.run("tick 200");
        assertEquals(ModItems.PILL_RESIDUE.get(), player.getInventory().getItem(20).getItem());
        assertEquals(2, player.getInventory().getItem(20).getCount());
        assertTrue(player.getInventory().getItem(21).is(ModItems.PROCEDURAL_PILL.get()));
    }

    @Test
    void defaultTechniquesAndMedicineDataAreLoaded() {
        var access = TestHost.host().server.registryAccess();
        // Checks that the medicinal effect and reaction registries load known entries, and that
        // each default alchemy technique is an AlchemyTechnique.
        var effects = net.dorrinor.ascension.api.ascension.core.alchemy.medicinal.MedicinalRegistries.EFFECTS.get(access);
        var reactions = net.dorrinor.ascension.api.ascension.core.alchemy.medicinal.MedicinalRegistries.REACTIONS.get(access);
        assertNotNull(effects.getValue(AscensionCraft.prefix("healing")));
        assertNotNull(reactions.getValue(AscensionCraft.prefix("yin_yang_harmony")));
        for (Identifier id : List.of(AscensionCraft.prefix("balanced_extraction"), AscensionCraft.prefix("steady_heating"),
                AscensionCraft.prefix("balanced_stabilization"), AscensionCraft.prefix("conservative_condensation"))) {
            assertInstanceOf(net.dorrinor.ascension.impl.core.technique.AlchemyTechnique.class,
                    net.dorrinor.ascension.api.ascension.core.CoreRegistries.TECHNIQUE_REGISTRY.get(access).getValue(id), id.toString());
        }
    }

    @Test
    void aCultivationPillAdvancesTheEatersPath() {
        ServerPlayer player = TestHost.host().player;
        // The path is added by command and removed at the end, so other tests on the shared player
        // don't inherit it.
        TestHost.run("ascension cultivation path add @s ascension:qi_cultivation");
        var path = AscensionOriginSourceHelper.getPathInstance(AscensionOriginSourceHelper.getEntitySource(player), AscensionCraft.prefix("qi_cultivation"));
        // Two pills from the same ingredients, so both doses should match.
        ItemStack pill = bottled("{\"ingredients\":[\"ascension:ginseng\",\"ascension:lingzhi_mushroom\"]}").get(DataComponents.CONTAINER).allItemsCopyStream().findFirst().orElseThrow();
        ItemStack second = pill.copy();
        double before = path.getProgress();
        // The progress goes to the client's HUD bar as it is sent.
        player.setItemInHand(InteractionHand.MAIN_HAND, pill);
        TestHost.run("use");
        assertTrue(player.getMainHandItem().isEmpty());
        // clean is the gain with no impurities present.
        double clean = path.getProgress() - before;
        assertTrue(clean > 0, path.getProgress() + " <= " + before);
        // Impurities already weakened the dose's absorption; cultivation takes the dose back whole.
        TestHost.run("ascension cultivation progress set @s ascension:qi_cultivation " + (int) before);
        player.setData(AscensionAttachments.MEDICINAL_IMPURITIES.get(), new MedicinalImpurities.State(50, player.level().getGameTime()));
        player.setItemInHand(InteractionHand.MAIN_HAND, second);
        TestHost.run("use");
        // Within 5% of the clean gain, so impurities must not reduce the progress the pill gives.
        assertEquals(clean, path.getProgress() - before, clean * 0.05);
        TestHost.run("ascension cultivation path remove @s ascension:qi_cultivation");
    }
}
