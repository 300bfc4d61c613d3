/*
 * Integration tests that drive a running game through TestHost: each one issues commands, advances
 * server ticks and then checks world, entity or client state. They cover the inner world, its
 * ambient qi, springs, herbs and veins, and the space-rift skills. Several tests share one second
 * player, built lazily by guestInside and left inside its tier-1 plot, so they see each other's
 * changes to that player. Each newly created player is placed at its own coordinates, away from
 * the others.
 */
package net.dorrinor.ascension;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashSet;
import java.util.Set;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import net.dorrinor.ascension.chunks.atmospheric_qi.ChunkHelper;
import net.dorrinor.ascension.chunks.atmospheric_qi.ChunkQiHandler;
import net.dorrinor.ascension.client.visual.SpaceRiftClientState;
import net.dorrinor.ascension.common.blocks.ModBlocks;
import net.dorrinor.ascension.common.herbs.ModHerbs;
import net.dorrinor.ascension.impl.resource.AscensionResourceTypes;
import net.dorrinor.ascension.api.ascension.core.resource.ResourceType;
import net.dorrinor.ascension.impl.core.innerworld.InnerWorld;
import net.dorrinor.ascension.impl.core.innerworld.InnerWorldGhost;
import net.dorrinor.ascension.impl.core.innerworld.InnerWorldPlots;
import net.dorrinor.ascension.network.SpaceRiftInteractPayload;
import net.dorrinor.ascension.skill_casting.AscensionSkillListener;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.dorrinor.ascension.common.entities.rat.TreasureRatEntity;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.client.network.ClientPacketDistributor;
import net.dorrinor.zenithlib.common.ZenithAttachments;
import net.dorrinor.zenithlib.input.action.ActionManager;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.Test;

/** A player's inner world: the admin commands, the background build, and the way in and out. */
class InnerWorldTest {
    /**
     * The skill id used both to grant the inner world skill and to put it in slot 0.
     */
    private static final String INNER_WORLD = "ascension:castable/inner_world";

    @Test
    void plotGridIsOneToOneAndCentresLieOnTheirChunks() {
        Set<String> seen = new HashSet<>();
        // Covers the first 200 plot indices. Every index must land on a new grid cell, or seen.add
        // returns false.
        for (int i = 0; i < 200; i++) {
            int[] g = InnerWorld.plotGrid(i);
            assertTrue(seen.add(g[0] + ":" + g[1]));
            // The centre's chunk coordinate is the grid cell times 512. For example, cell (1, -2)
            // puts the centre in chunk (512, -1024), so plots are 512 chunks apart.
            assertEquals(g[0] * 512, InnerWorld.plotCenter(i).getX() >> 4);
            assertEquals(g[1] * 512, InnerWorld.plotCenter(i).getZ() >> 4);
        }
        // At tier 128 the radius stays under 256, so a plot spans at most 2 * 255 + 1 = 511
        // chunks. That fits inside the 512-chunk spacing, so neighbouring plots don't overlap.
        assertTrue(InnerWorld.radiusChunksForTier(128) < 256);
    }

    @Test
    void plotGrowsAndItsOwnerTravelsInAndOut() {
        ServerPlayer player = TestHost.host().player;
        // Expects the host player to have no plot yet, so no earlier test may grow one for the
        // host.
        assertTrue(String.join("\n", TestHost.run("ascension innerworld info @s")).contains("has no inner world yet"));

        // The path comes first, since a player without one is refused, as the pathless test shows.
        TestHost.run("ascension cultivation path add @s ascension:qi_cultivation");
        String grown = String.join("\n", TestHost.run("ascension innerworld grow @s 2"));
        int radius = InnerWorld.radiusChunksForTier(2);
        assertTrue(grown.contains("raised to tier 2 (" + radius + "-chunk radius"), grown);
        // Lowering the tier is refused, so the plot stays at tier 2.
        assertTrue(String.join("\n", TestHost.run("ascension innerworld settier @s 1")).contains("tiers only go up"));

        // The built area is a square of 2r+1 chunks a side. Waiting that many ticks plus five
        // expects at least one chunk built per tick. With r = 3, for example, that is 49 chunks
        // and 54 ticks.
        int chunks = (2 * radius + 1) * (2 * radius + 1);
        TestHost.run("tick " + (chunks + 5));
        String info = String.join("\n", TestHost.run("ascension innerworld info @s"));
        assertTrue(info.contains("built radius " + radius + "/" + radius + " chunks"), info);
        assertFalse(info.contains("(growing)"), info);
        InnerWorldPlots.Plot plot = InnerWorldPlots.get(player.getUUID());
        assertNotNull(plot.seed);
        Level innerWorld = player.getServer().getLevel(InnerWorld.DIMENSION);
        // The block at the plot centre, read in the inner world dimension, must be smooth quartz.
        assertEquals(Blocks.SMOOTH_QUARTZ, innerWorld.getBlockState(InnerWorld.plotCenter(plot.index)).getBlock());
        assertTrue(String.join("\n", TestHost.run("ascension innerworld debug @s")).contains("[Plot] #" + plot.index));

        Level from = player.level();
        double x = player.getX(), y = player.getY(), z = player.getZ();
        // A box of 2 blocks around the spot the player left, used to find the ghost left behind
        // and later to check that it has gone.
        AABB stood = new AABB(x - 2, y - 2, z - 2, x + 2, y + 2, z + 2);
        TestHost.run("ascension skill add @s " + INNER_WORLD);
        TestHost.run("ascension skill slot @s 0 " + INNER_WORLD);
        // Holding the cast input for 2 ticks casts the skill in slot 0.
        TestHost.run("hold " + AscensionSkillListener.skillCast + " 2");
        assertEquals(InnerWorld.DIMENSION, player.level().dimension());
        assertNotNull(plot.session);
        // Exactly one ghost stands where the player was.
        assertEquals(1, from.getEntitiesOfClass(InnerWorldGhost.class, stood).size());
        assertTrue(String.join("\n", TestHost.run("ascension innerworld info @s")).contains("currently inside"));
        // The chunk under the player inside the plot has a positive capacity, and the inspect
        // output must show that same number.
        long capacity = ChunkHelper.getQiHandler(player.level().getChunkAt(player.blockPosition())).getCapacity();
        String chunk = String.join("\n", TestHost.run("ascension inspect chunk"));
        assertTrue(capacity > 0 && chunk.contains(" / " + capacity + ", regen: "), chunk);

        TestHost.run("tick 600");
        // After 600 ticks (30 seconds), at least one mob has spawned within 64 blocks.
        assertFalse(innerWorld.getEntitiesOfClass(Mob.class, player.getBoundingBox().inflate(64)).isEmpty());

        // The ghost's chunk is unloaded while its owner goes back, and loaded again after: it goes then.
        InnerWorldGhost ghost = from.getEntitiesOfClass(InnerWorldGhost.class, stood).get(0);
        // Taking the ghost out of the level, as an unload would, means the return trip cannot find
        // it to discard it.
        from.removeEntityFromLevel(ghost);
        TestHost.run("hold " + AscensionSkillListener.skillCast + " 2");
        assertEquals(from.dimension(), player.level().dimension());
        // Exact equality: the player comes back to the very spot they left.
        assertEquals(x, player.getX());
        assertEquals(null, plot.session);
        assertTrue(from.getEntitiesOfClass(InnerWorldGhost.class, stood).isEmpty());
        // Once re-added, the ghost's first tick finds its owner's session gone, and
        // InnerWorldGhost.tick discards it.
        from.addFreshEntity(ghost);
        TestHost.run("tick 1");
        assertTrue(ghost.isRemoved());
    }

    /**
     * Cached by guestInside and shared by every test that calls it.
     */
    private static ServerPlayer guest;

    /** Casts the inner world skill slotted first, pressing the player's cast input as {@code hold} does for Dev. */
    private static void cast(ServerPlayer player) {
        // Uses the scoreboard name rather than @s, so the command targets this player and not the
        // host.
        TestHost.run("ascension skill add " + player.getScoreboardName() + " " + INNER_WORLD);
        TestHost.run("ascension skill slot " + player.getScoreboardName() + " 0 " + INNER_WORLD);
        ActionManager actions = player.getData(ZenithAttachments.ACTION_MANAGER);
        // Sets the cast input on this player's ActionManager for 2 ticks, then releases it so
        // later ticks don't cast again.
        actions.setActive(AscensionSkillListener.skillCast, true);
        TestHost.run("tick 2");
        actions.setActive(AscensionSkillListener.skillCast, false);
    }

    /** A second player, on the path the profile is for, whose tier-1 plot is built and who stands inside it. */
    private static synchronized ServerPlayer guestInside() {
        // Synchronized, with an early return, so the guest is built only once. Later callers get
        // it wherever earlier tests left it.
        if (guest != null) return guest;
        MinecraftServer server = TestHost.host().server;
        // nameUUIDFromBytes gives the same id for the same name on every run.
        guest = new ServerPlayer(server, server.overworld(), UUID.nameUUIDFromBytes("Guest".getBytes(StandardCharsets.UTF_8)), "Guest");
        server.getPlayerList().placeNewPlayer(guest);
        guest.setPos(40, guest.getY(), 40);
        TestHost.run("ascension cultivation path add Guest ascension:qi_cultivation");
        TestHost.run("ascension innerworld grow Guest 1");
        // Polls every 20 ticks, up to 100 times (2000 ticks), until the info text no longer says
        // the plot is growing.
        for (int i = 0; i < 100 && String.join("", TestHost.run("ascension innerworld info Guest")).contains("growing"); i++) TestHost.run("tick 20");
        cast(guest);
        assertEquals(InnerWorld.DIMENSION, guest.level().dimension());
        return guest;
    }

    @Test
    void innerWorldWithoutAPathIsRefusedAndLeavesNoGhostOrPlot() {
        MinecraftServer server = TestHost.host().server;
        ServerPlayer pathless = new ServerPlayer(server, server.overworld(), UUID.nameUUIDFromBytes("Pathless".getBytes(StandardCharsets.UTF_8)), "Pathless");
        server.getPlayerList().placeNewPlayer(pathless);
        // Placed at (-60, -60), clear of the guest at (40, 40).
        pathless.setPos(-60, pathless.getY(), -60);
        cast(pathless);
        assertEquals(Level.OVERWORLD, pathless.level().dimension());
        // The refusal is the newest chat message the player received.
        assertTrue(pathless.getReceivedMessages().getLast().getString().contains("needs a cultivation path"));
        // No ghost and no plot: the refusal comes before either is made.
        assertTrue(pathless.level().getEntitiesOfClass(InnerWorldGhost.class, pathless.getBoundingBox().inflate(3)).isEmpty());
        assertEquals(null, InnerWorldPlots.get(pathless.getUUID()));
    }

    @Test
    void builtChunksCarryTheirPlotsAmbientQi() {
        ServerPlayer player = guestInside();
        BlockPos center = InnerWorld.plotCenter(InnerWorldPlots.get(player.getUUID()).index);
        // The qi handler of the chunk holding the plot centre.
        ChunkQiHandler qi = ChunkHelper.getQiHandler(player.level().getChunk(center.getX() >> 4, center.getZ() >> 4));
        long capacity = qi.getCapacity();
        // The profile's 300 capacity, scaled by tier 1 (x1.5) and more near springs or on the strongest theme.
        assertTrue(capacity >= 450, "capacity " + capacity);
        // Drained, it regenerates once a second (about a hundredth of the capacity) and stops at the capacity.
        qi.extractQi((int) capacity);
        // After 400 ticks (20 seconds) at about 1% a second, the chunk holds some qi but is still
        // short of full.
        TestHost.run("tick 400");
        assertTrue(qi.getQi() > 0 && qi.getQi() < capacity, "qi " + qi.getQi());
        // By then 2800 ticks (140 seconds) have passed, more than the roughly 100 seconds a refill
        // needs, so the amount must have stopped exactly at the capacity.
        TestHost.run("tick 2400");
        assertEquals(capacity, qi.getQi());
        // A chunk between plots belongs to none and keeps its own qi.
        assertEquals(0, ChunkHelper.getQiHandler(player.level().getChunk(center.getX() / 16 + 256, 40)).getCapacity());
    }

    @Test
    void thePlotHoldsSpiritualVeinsAndItsTreasureRatsRollTheirRarity() {
        ServerPlayer player = guestInside();
        Level level = player.level();
        BlockPos center = InnerWorld.plotCenter(InnerWorldPlots.get(player.getUUID()).index);
        boolean vein = false;
        // Searches a 129 by 129 block area, from 32 to 8 blocks below the centre, for a spirit
        // stone cluster.
        for (BlockPos pos : BlockPos.betweenClosed(center.offset(-64, -32, -64), center.offset(64, -8, 64))) {
            if (level.getBlockState(pos).is(ModBlocks.SPIRIT_STONE_CLUSTER.get())) {
                vein = true;
                break;
            }
        }
        assertTrue(vein, "no spiritual vein in the plot");
        TestHost.run("tick 600");
        // getFirst throws if no treasure rat spawned within 64 blocks in those 600 ticks, which
        // fails the test.
        TreasureRatEntity rat = level.getEntitiesOfClass(TreasureRatEntity.class, player.getBoundingBox().inflate(64)).getFirst();
        // The inspect output must list a rarity pool for the rat.
        assertTrue(String.join("\n", TestHost.run("ascension inspect mob " + rat.getUUID())).contains("  Pool ascension:rarity: "));
    }

    @Test
    void emptyHerbSitesAroundTheOwnerAreReplanted() {
        ServerPlayer player = guestInside();
        Level level = player.level();
        BlockPos herb = null;
        // Searches 40 blocks out and 30 up or down from the guest. immutable() copies the
        // position, because betweenClosed reuses one mutable BlockPos for every step.
        for (BlockPos pos : BlockPos.betweenClosed(player.blockPosition().offset(-40, -30, -40), player.blockPosition().offset(40, 30, 40))) {
            if (ModHerbs.get(BuiltInRegistries.BLOCK.getKey(level.getBlockState(pos).getBlock())) != null) {
                herb = pos.immutable();
                break;
            }
        }
        assertNotNull(herb, "no wild herb placed around the dais");
        BlockState planted = level.getBlockState(herb);
        level.removeBlock(herb, false);
        MinecraftServer server = TestHost.host().server;
        // Ticks to just past the next multiple of 6000. At tick 13500, for example, it runs 6000 -
        // 1500 + 1 = 4501 ticks and reaches 18001.
        TestHost.run("tick " + (6000 - server.getTickCount() % 6000 + 1));
        assertEquals(planted.getBlock(), level.getBlockState(herb).getBlock());
    }

    @Test
    void springsRestoreQiOnlyToThoseStandingInThem() {
        ServerPlayer player = guestInside();
        Level level = player.level();
        BlockPos dais = player.blockPosition();
        BlockPos spring = null;
        // Searches 60 blocks out, 40 down and 20 up from the dais for a spring source block.
        for (BlockPos pos : BlockPos.betweenClosed(dais.offset(-60, -40, -60), dais.offset(60, 20, 60))) {
            if (level.getBlockState(pos).getBlock() == ModBlocks.LIQUIFIED_SPIRITUAL_QI_BLOCK.get()) {
                spring = pos.immutable();
                break;
            }
        }
        assertNotNull(spring, "no qi spring near the dais");
        ResourceType qi = AscensionResourceTypes.QI.get();
        assertTrue(qi.getMaximum(player) > 0);
        MinecraftServer server = TestHost.host().server;
        qi.setAmount(player, 0);
        // Crosses the next 20-tick boundary. At tick 57, for example, it runs 4 ticks and reaches
        // 61. The qi stays 0, so standing outside a spring restores nothing.
        TestHost.run("tick " + (20 - server.getTickCount() % 20 + 1));
        assertEquals(0.0, qi.getAmount(player));

        player.teleportTo(spring.getX() + 0.5, spring.getY(), spring.getZ() + 0.5);
        // One second in the spring gives one restoration step.
        TestHost.run("tick 20");
        // 2% of the pool a second, twice that with the eyes under.
        double restored = qi.getAmount(player);
        // Exact equality: the step restores precisely 2% or 4% of the maximum and nothing else
        // adds to the pool.
        assertTrue(restored == qi.getMaximum(player) * 0.02 || restored == qi.getMaximum(player) * 0.04, "restored " + restored);
        // Sent back to the dais, so later tests that search around the guest's position start from
        // there.
        player.teleportTo(dais.getX() + 0.5, dais.getY(), dais.getZ() + 0.5);
    }

    @Test
    void absorptionCultivatesTwiceAsFastInASpring() {
        MinecraftServer server = TestHost.host().server;
        ServerPlayer bather = new ServerPlayer(server, server.overworld(), UUID.nameUUIDFromBytes("Bather".getBytes(StandardCharsets.UTF_8)), "Bather");
        server.getPlayerList().placeNewPlayer(bather);
        // Placed at (-90, 90), away from the other test players.
        bather.setPos(-90, bather.getY(), 90);
        BlockPos feet = bather.blockPosition();
        // The source block at its feet means the bather stands in a spring.
        TestHost.run("setblock " + feet.getX() + " " + feet.getY() + " " + feet.getZ() + " ascension:liquified_spiritual_qi");
        TestHost.run("ascension cultivation path add Bather ascension:qi_cultivation");
        TestHost.run("ascension skill add Bather ascension:castable/absorption_cultivation");
        TestHost.run("ascension skill slot Bather 0 ascension:castable/absorption_cultivation");
        // The diamond in the main hand is what the absorption skill takes qi from.
        bather.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.DIAMOND));
        ActionManager actions = bather.getData(ZenithAttachments.ACTION_MANAGER);
        actions.setActive(AscensionSkillListener.skillCast, true);
        TestHost.run("tick 45");
        actions.setActive(AscensionSkillListener.skillCast, false);
        TestHost.run("tick 1");
        // A diamond holds 50 qi (progress 50 / 100 on dry land); doubled, it fills the realm and breaks through.
        String inspected = String.join("\n", TestHost.run("ascension inspect cultivation Bather"));
        // 50 doubled to 100 fills the first realm exactly, so the player breaks through with no
        // progress carried over into the next realm's 200.
        assertTrue(inspected.contains("Qi Condensation Middle (0_1), progress 0 / 200"), inspected);
    }

    @Test
    void riftClientCommandOpensALocalRiftThatCannotBeUsed() throws Exception {
        // Ensures the host is running before Minecraft.getInstance() is used.
        TestHost.host();
        Minecraft minecraft = Minecraft.getInstance();
        // Counts the rift snapshots the client holds for its current dimension.
        int before = SpaceRiftClientState.get().snapshots(minecraft.level.dimension().identifier()).size();
        TestHost.run("rift front 2 3");
        assertEquals(before + 1, SpaceRiftClientState.get().snapshots(minecraft.level.dimension().identifier()).size());
        // The distance argument is capped at 32, so 99 is refused with the float argument's error
        // text.
        assertEquals("Float must not be more than 32.0, found 99.0", TestHost.run("rift front 99").get(0));
        // A real-time wait, since the rift's state is read from the client.
        Thread.sleep(1500);
        // No rift can be picked within 8 blocks along the look, so the local rift is not
        // interactable.
        assertEquals(null, SpaceRiftClientState.get().pickInteractable(minecraft.player.getEyePosition(), minecraft.player.getLookAngle(), 8));
    }

    @Test
    void voidPocketRiftOpensTheEnderChestOnceOpenAndFaced() throws InterruptedException {
        ServerPlayer player = TestHost.host().player;
        // Closes any open menu and levels the pitch, so the rift opened in front lies along the
        // look direction.
        player.closeContainer();
        player.setXRot(0);
        TestHost.run("ascension skill add @s ascension:castable/void_pocket");
        TestHost.run("ascension skill slot @s 0 ascension:castable/void_pocket");
        TestHost.run("hold " + AscensionSkillListener.skillCast + " 3");
        Minecraft minecraft = Minecraft.getInstance();
        Thread.sleep(1800);
        // Picks the rift within 6 blocks. If none is found, .id() throws and the test fails.
        UUID rift = SpaceRiftClientState.get().pickInteractable(minecraft.player.getEyePosition(), minecraft.player.getLookAngle(), 6).id();
        // The server refuses a use before the open delay, one of another rift, and one turned away.
        ClientPacketDistributor.sendToServer(new SpaceRiftInteractPayload(rift));
        // Still the inventory menu after 25 ticks: the early use was refused.
        TestHost.run("tick 25");
        assertTrue(player.containerMenu instanceof InventoryMenu);
        ClientPacketDistributor.sendToServer(new SpaceRiftInteractPayload(UUID.randomUUID()));
        float yRot = player.getYRot();
        // Turned 180 degrees, so the player faces away from the rift for the last refused use.
        player.setYRot(yRot + 180);
        ClientPacketDistributor.sendToServer(new SpaceRiftInteractPayload(rift));
        TestHost.run("tick 1");
        assertTrue(player.containerMenu instanceof InventoryMenu);
        // The original yaw is restored, so the use below is made facing the rift.
        player.setYRot(yRot);

        TestHost.run("tick 1");
        TestHost.run("use");
        TestHost.run("tick 1");
        // The open menu must be a chest menu backed by this player's own ender chest inventory.
        assertTrue(player.containerMenu instanceof ChestMenu menu && menu.getContainer() == player.getEnderChestInventory());
        // Closing the chest ends the rift: the client cuts its 14 s down to the closing phase.
        player.closeContainer();
        TestHost.run("tick 1");
        Thread.sleep(1500);
        // After 1.5 seconds, no snapshot is left for the dimension.
        assertTrue(SpaceRiftClientState.get().snapshots(player.level().dimension().identifier()).isEmpty());
        TestHost.run("use");
        TestHost.run("tick 1");
        // With the rift gone, using it again opens nothing.
        assertTrue(player.containerMenu instanceof InventoryMenu);
    }
}
