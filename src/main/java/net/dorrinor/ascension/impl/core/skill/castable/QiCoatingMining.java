package net.dorrinor.ascension.impl.core.skill.castable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.function.Function;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.ItemTags;
import net.minecraft.tags.TagKey;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BoneMealItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.item.crafting.AbstractCookingRecipe;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.item.crafting.SingleRecipeInput;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.BonemealableBlock;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.gameevent.GameEvent;
import net.minecraft.world.level.gamerules.GameRules;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.common.ItemAbilities;
import net.neoforged.neoforge.common.ItemAbility;
import net.neoforged.neoforge.event.entity.living.LivingDropsEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.level.BlockDropsEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.dorrinor.ascension.AscensionCraft;
import net.dorrinor.ascension.api.ascension.core.qi_coating.QiCoatingChannel;
import net.dorrinor.ascension.api.ascension.core.qi_coating.QiCoatingElement;
import net.dorrinor.ascension.api.ascension.core.skill.castable.ActiveSkillCostDefinition;
import net.dorrinor.ascension.api.ascension.core.source.AscensionOriginSourceHelper;
import net.dorrinor.ascension.api.ascension.value.ScaledValue;
import net.dorrinor.ascension.api.rpg_engine.source.OriginSource;
import net.dorrinor.ascension.impl.core.skill.passive.PassiveTriggerService;

import org.jspecify.annotations.Nullable;

/**
 * Qi coating effects on tools: refined and collected mining drops, fortune and silk touch, mining
 * speed, collected kill drops, area tilling and path making, bone-mealing with a hoe, and block
 * transforms on right click.
 */
@EventBusSubscriber(modid = "ascension")
public final class QiCoatingMining {

    /** Scaling key for the number of items refined or collected. */
    public static final Identifier ITEMS = AscensionCraft.prefix("qi_coating/items");

    /** Scaling key for the number of blocks an area transform changes. */
    public static final Identifier BLOCKS = AscensionCraft.prefix("qi_coating/blocks");

    /** Re-entrance guard: only the initial transform opens the area; the area changes must not. */
    private static boolean reachingRound;

    /** Hard cap on an area radius. */
    private static final double MAX_AREA_RADIUS = 8;

    /** Gap after which a player stops topping up their charge, and the area fires (~1s). */
    private static final int RELEASE_TICKS = 20;

    /** Each player's charge in progress, fired when {@link #RELEASE_TICKS} pass untouched. */
    private static final Map<UUID, AreaCharge> AREA_CHARGES = new HashMap<>();

    /**
     * Ids whose charge has run out, gathered first so AREA_CHARGES is not changed while its
     * entries are being iterated. It is emptied at the end of every tick.
     */
    private static final List<UUID> RELEASED = new ArrayList<>();

    /** Scratch filled by {@link #collectArea} and applied by {@link #changeCollected}. */
    private static final List<BlockPos> AREA_BLOCKS = new ArrayList<>();

    /**
     * Parallel to AREA_BLOCKS: entry i is the new state for the position at index i, so both lists
     * are always filled and cleared together.
     */
    private static final List<BlockState> AREA_STATES = new ArrayList<>();


    /**
     * Static event holder only; never instantiated.
     */
    private QiCoatingMining() {
    }


    /**
     * Refine and collect drops from a block broken with the coated tool. Drops with a smelting recipe
     * are smelted when {@link QiCoatingElement.Mining#smelt()} is set, drops of the block's own item
     * become the item of its {@code convert} mapping, and all land in the inventory when
     * {@code to_inventory} is set. A denied roll leaves the drops untouched.
     */
    @SubscribeEvent
    public static void onBlockDrops(BlockDropsEvent event) {
        if (!(event.getBreaker() instanceof ServerPlayer player)) return;
        if (!QiCoatingService.coatsWeapon(event.getTool())) return;
        var shown = shown(player);
        var definition = element(player, shown);
        QiCoatingElement.Mining effects = definition == null ? null
                : definition.externalOnMine().orElse(null);
        if (effects == null) return;
        ServerLevel level = event.getLevel();
        // The reroll comes before smelting and crushing, so those act on the rerolled drops.
        ItemStack enchanted = enchanted(level, effects, event.getState(), event.getTool());
        if (enchanted != null) reroll(event, level, enchanted);

        List<ItemEntity> drops = event.getDrops();
        if (drops.isEmpty()) return;
        Item sourceItem = event.getState().getBlock().asItem();
        QiCoatingElement.Conversion direct = effects.convert().get(sourceItem);
        // One smeltable drop is enough to turn on smelting; drops without a recipe fall through to
        // crushing below.
        boolean smelting = effects.smelt() && drops.stream().anyMatch(drop -> smelted(level, drop.getItem()) != null);
        // A block with no item form yields AIR from asItem(), which must not match the drops.
        boolean crushing = direct != null && sourceItem != Items.AIR
                && drops.stream().anyMatch(drop -> drop.getItem().is(sourceItem));
        // With nothing to refine or collect, no roll is made and no cost is paid.
        if (!smelting && !crushing && !effects.toInventory()) return;

        // A conversion rides on its own costs.
        List<ActiveSkillCostDefinition> costs = crushing
                ? direct.costs().orElse(effects.costs())
                : effects.costs();
        // The cost scales by the total item count before refining, e.g. one drop of 3 and one of 1
        // give ITEMS = 4.
        if (!PassiveTriggerService.run(player, player, shown.skill(), List.of(),
                costs,
                List.of(), itemCount(drops)))
            return;
        for (ItemEntity drop : drops) {
            ItemStack stack = drop.getItem();
            if (smelting) {
                AbstractCookingRecipe smelted = smelted(level, stack);
                if (smelted != null) {
                    ItemStack result = smelted.assemble(new SingleRecipeInput(stack));
                    // The recipe yields one craft per input, so its count is multiplied by the
                    // stack size, e.g. 3 ores with a 1-item result give 3 ingots.
                    drop.setItem(result.copyWithCount(result.getCount() * stack.getCount()));
                    // A smelted drop is not also crushed.
                    continue;
                }
            }
            // Crushing keeps the stack size and swaps only the item.
            if (crushing && stack.is(sourceItem)) drop.setItem(new ItemStack(direct.item(), stack.getCount()));
        }
        if (effects.toInventory()) takeIn(player, drops);
    }

    /**
     * A copy of the tool with the coating's fortune levels added and, on matching blocks, silk touch.
     * {@code null} when neither applies.
     */
    private static @Nullable ItemStack enchanted(ServerLevel level, QiCoatingElement.Mining effects,
            BlockState state, ItemStack tool) {
        // Silk touch applies only to blocks matched by the coating's silk touch set; an empty
        // setting means no silk touch.
        boolean silkTouch = effects.silkTouch().map(state::is).orElse(false);
        if (effects.fortune() <= 0 && !silkTouch) return null;
        HolderLookup.RegistryLookup<Enchantment> enchantments = level.registryAccess()
                .lookupOrThrow(Registries.ENCHANTMENT);
        ItemStack copy = tool.copy();
        EnchantmentHelper.updateEnchantments(copy, mutable -> {
            if (effects.fortune() > 0) {
                Holder<Enchantment> fortune = enchantments.getOrThrow(Enchantments.FORTUNE);
                // Fortune is added on top of the tool's own level, e.g. Fortune III plus a coating
                // of 2 rolls at 5.
                mutable.set(fortune, mutable.getLevel(fortune) + effects.fortune());
            }
            if (silkTouch) mutable.set(enchantments.getOrThrow(Enchantments.SILK_TOUCH), 1);
        });
        return copy;
    }

    /**
     * Drop rolls are static, so a bigger enchant level is rolled again against the block's loot table
     * instead, with the event drops swapped for the fresh ones. Block entity data rides along the way
     * vanilla itself threads it. No-op when the block drops game rule is off.
     */
    private static void reroll(BlockDropsEvent event, ServerLevel level, ItemStack enchanted) {
        // With block drops off, the event drops are left as they came.
        if (!level.getGameRules().get(GameRules.BLOCK_DROPS)) return;
        BlockPos pos = event.getPos();
        RandomSource random = level.getRandom();
        List<ItemEntity> drops = event.getDrops();
        // The original drops are discarded before the fresh roll replaces them.
        drops.clear();
        for (ItemStack stack : Block.getDrops(event.getState(), level, pos, event.getBlockEntity(),
                event.getBreaker(), enchanted)) {
            if (stack.isEmpty()) continue;
            // Spread within ±0.25 of the block center and lowered by half an item's height, like
            // vanilla's own drop spawning.
            ItemEntity drop = new ItemEntity(level, pos.getX() + 0.5 + Mth.nextDouble(random, -0.25, 0.25),
                    pos.getY() + 0.5 + Mth.nextDouble(random, -0.25, 0.25) - EntityType.ITEM.getHeight() / 2.0,
                    pos.getZ() + 0.5 + Mth.nextDouble(random, -0.25, 0.25), stack);
            drop.setDefaultPickUpDelay();
            drops.add(drop);
        }
    }

    /** Whether the coating grants silk touch on this block, for the break side. */
    public static boolean keepsWhole(Player player, BlockState state, ItemStack tool) {
        // The client side always reports no silk touch.
        if (!(player instanceof ServerPlayer)) return false;
        if (!QiCoatingService.coatsWeapon(tool)) return false;
        QiCoatingElement definition = element(player, shown(player));
        QiCoatingElement.Mining effects = definition == null ? null
                : definition.externalOnMine().orElse(null);
        return effects != null && effects.silkTouch().map(state::is).orElse(false);
    }

    /**
     * Collect a killed mob's normal drops straight into the inventory with {@code to_inventory}.
     * Direct attacks only; a denied roll leaves the items untouched.
     */
    @SubscribeEvent
    public static void onLivingDrops(LivingDropsEvent event) {
        if (!(event.getSource().getEntity() instanceof ServerPlayer player)) return;
        // Only a hit dealt by the player themself counts, so kills by projectiles or other
        // indirect sources are skipped.
        if (event.getSource().getDirectEntity() != player) return;
        if (event.getDrops().isEmpty()) return;
        if (!QiCoatingService.coatsWeapon(player.getMainHandItem())) return;
        var shown = shown(player);
        var definition = element(player, shown);
        QiCoatingElement.Kill effects = definition == null ? null
                : definition.externalOnKill().orElse(null);
        if (effects == null || !effects.toInventory()) return;
        if (!PassiveTriggerService.run(player, player, shown.skill(), List.of(),
                effects.costs(), List.of(), itemCount(event.getDrops())))
            return;
        takeIn(player, event.getDrops());
    }

    /** Stacks that did not fit stay behind as the entities they came in. */
    private static void takeIn(ServerPlayer player, Collection<ItemEntity> drops) {
        // The iterator is used so that fully absorbed entities can be removed while walking the
        // collection.
        for (Iterator<ItemEntity> it = drops.iterator(); it.hasNext(); ) {
            ItemStack stack = it.next().getItem();
            player.getInventory().add(stack);
            // add() empties what fit and shrinks the source otherwise, so the remainder falls naturally.
            if (stack.isEmpty()) it.remove();
        }
    }

    /**
     * Counts items, not entities: two stacks of 16 give 32.
     */
    private static Map<Identifier, Double> itemCount(Collection<ItemEntity> drops) {
        return Map.of(ITEMS, (double) drops.stream().mapToInt(drop -> drop.getItem().getCount()).sum());
    }

    /**
     * Mining speed edits: airborne and submerged penalties are lifted, and a coated tool may speed
     * matching blocks up further.
     */
    @SubscribeEvent
    public static void onBreakSpeed(PlayerEvent.BreakSpeed event) {
        Player player = event.getEntity();
        // The speed is only changed on the server side.
        if (player.level().isClientSide()) return;
        var definition = element(player, shown(player));
        applySpeed(event, definition);
    }

    /** The speed maths for an already resolved element. */
    public static void applySpeed(PlayerEvent.BreakSpeed event, @Nullable QiCoatingElement element) {
        ItemStack tool = event.getEntity().getMainHandItem();
        QiCoatingElement.Mining effects = element == null ? null
                : element.externalOnMine().orElse(null);
        if (effects == null || !QiCoatingService.coatsWeapon(tool)) return;
        Player player = event.getEntity();
        // The ×5 undoes vanilla's fifth-speed penalty for mining off the ground. Like every edit
        // here, it multiplies whatever speed is already set.
        if (effects.airborne() && !player.onGround()) event.setNewSpeed(event.getNewSpeed() * 5);
        if (effects.underwater()
                && player.getFluidInteraction().isEyeInFluidMatching(player, (holder, fluid, height) -> fluid.getIsWaterLike())) {
            // Dividing the shared penalty out keeps a diving helm's relief from compounding with it.
            float submerged = (float) player.getAttributeValue(Attributes.SUBMERGED_MINING_SPEED);
            // Dividing by the attribute undoes it, e.g. 0.2 gives ×5. Values of 0 or 1 and above
            // are left alone, which also keeps this from dividing by zero.
            if (submerged > 0 && submerged < 1) event.setNewSpeed(event.getNewSpeed() / submerged);
        }
        BlockState state = event.getState();
        for (QiCoatingElement.Speed speed : effects.speed()) {
            // With no tool filter any coated tool qualifies. Every matching entry multiplies in
            // turn, so two ×2 entries give ×4.
            if (state.is(speed.blocks()) && speed.tools().map(tool::is).orElse(true))
                event.setNewSpeed(event.getNewSpeed() * speed.multiplier());
        }
    }

    /**
     * Widen an uncharged tool transform to the area around it: a hoe tills, a shovel paths. The
     * clicked block itself is left to the base tool, and denied rolls, downward faces or covered
     * blocks leave the event alone.
     */
    @SubscribeEvent
    public static void onToolModification(BlockEvent.BlockToolModificationEvent event) {
        // Simulated events are skipped because collectArea and chargesArea fire simulated
        // transforms themselves. The flag keeps the area's own changes from opening another area.
        if (reachingRound || event.isSimulated()
                || !(event.getPlayer() instanceof ServerPlayer player)
                || !(event.getLevel() instanceof ServerLevel level)) return;
        ToolArea kind = ToolArea.of(event.getItemAbility());
        ItemStack tool = event.getHeldItemStack();
        if (kind == null || !tool.is(kind.tools)) return;
        var shown = shown(player);
        QiCoatingElement.Use definition = usable(player, shown, tool);
        QiCoatingElement.Area area = kind.area(definition);
        // Areas with a charge time go through onChargeArea and releaseArea instead.
        if (definition == null || area == null || area.chargeTicks() > 0) return;
        // Only reaches floors, and only open ones: a covered block refuses the whole area.
        if (event.getContext().getClickedFace() == Direction.DOWN
                || !level.getBlockState(event.getPos().above()).isAir()) return;
        UseOnContext context = event.getContext();
        collectArea(level, player, tool, context.getHand(), kind, event.getPos(),
                context.getClickedFace(), areaRadius(area, player, shown.skill(), 0), false);
        if (AREA_BLOCKS.isEmpty()) return;
        if (!PassiveTriggerService.run(player, player, shown.skill(), List.of(),
                area.costs().orElse(definition.costs()), List.of(), Map.of(BLOCKS, AREA_BLOCKS.size() + 1.0))) {
            // On a denied roll the gathered lists are dropped here, since changeCollected, which
            // would clear them, is not reached.
            AREA_BLOCKS.clear();
            AREA_STATES.clear();
            return;
        }
        changeCollected(level, player);
    }

    /** Start or top up a player's charge while they hold an area-granting tool; never swing then. */
    @SubscribeEvent
    public static void onChargeArea(PlayerInteractEvent.RightClickBlock event) {
        if (event.getHand() != InteractionHand.MAIN_HAND) return;
        if (!(event.getEntity() instanceof ServerPlayer player)
                || !(event.getLevel() instanceof ServerLevel level)) return;
        ItemStack tool = event.getItemStack();
        ToolArea kind = ToolArea.of(tool);
        if (kind == null) return;
        var shown = shown(player);
        var definition = element(player, shown);
        if (!chargesArea(definition, player, tool, event.getHitVec())) return;
        QiCoatingElement.Area area = kind.area(definition.externalOnUse().orElse(null));
        if (area == null) return;
        long now = level.getGameTime();
        AreaCharge charge = AREA_CHARGES.get(player.getUUID());
        // A new charge starts when there is none, or when the level or tool kind changed.
        // Otherwise clicks on another block keep the first center, face and start.
        if (charge == null || charge.level != level || charge.kind != kind) {
            charge = new AreaCharge(kind, level, event.getPos().immutable(), event.getHitVec().getDirection(), now);
            AREA_CHARGES.put(player.getUUID(), charge);
        }
        // Every click keeps the charge alive for another RELEASE_TICKS.
        charge.last = now;
        double progress = charge.progress(area);
        int reach = Mth.floor(areaRadius(area, player, shown.skill(), progress));
        // Reach starts at -1, so the first click always plays the sound. Each later step up plays
        // again, with pitch rising from 0.6 to 1.6 as progress nears 1.
        if (reach > charge.reach) {
            charge.reach = reach;
            level.playSound(null, charge.center, kind.sound, SoundSource.PLAYERS, 0.6F, 0.6F + (float) progress);
        }
        // Cancelling stops the vanilla transform and the swing while charging.
        event.setCanceled(true);
        event.setCancellationResult(InteractionResult.CONSUME);
    }

    /**
     * Whether this click builds a charge: the coating must grant a charged area for the main-hand
     * tool, and the clicked block must be open above and have a transform for that tool.
     */
    public static boolean chargesArea(@Nullable QiCoatingElement element, Player player, ItemStack tool,
                                      BlockHitResult hit) {
        // The stack must be the very main-hand instance, not just an equal one.
        if (element == null || tool != player.getMainHandItem()) return false;
        if (hit.getDirection() == Direction.DOWN) return false;
        ToolArea kind = ToolArea.of(tool);
        QiCoatingElement.Area area = kind == null ? null
                : kind.area(element.externalOnUse().orElse(null));
        if (area == null || area.chargeTicks() <= 0) return false;
        // Simulated transform check, so nothing is changed here.
        BlockPos pos = hit.getBlockPos();
        if (!player.level().getBlockState(pos.above()).isAir()) return false;
        UseOnContext context = new UseOnContext(player.level(), player, InteractionHand.MAIN_HAND, tool, hit);
        // The simulate flag is true, so nothing is changed here and the fired event is one
        // onToolModification ignores.
        return player.level().getBlockState(pos).getToolModifiedState(context, kind.ability, true) != null;
    }

    /** Fire a charge early, on deliberate release; no-op without one or on a swapped tool. */
    public static void releaseArea(ServerPlayer player) {
        AreaCharge charge = AREA_CHARGES.remove(player.getUUID());
        // The charge is removed even when the player has changed level, so it is dropped without
        // firing.
        if (charge == null || player.level() != charge.level) return;
        // Progress counts up to the moment of release.
        charge.last = charge.level.getGameTime();
        releaseArea(player, charge);
    }

    /** Fire charges that were not topped up for {@link #RELEASE_TICKS}. */
    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post event) {
        if (AREA_CHARGES.isEmpty()) return;
        // Each charge is timed against its own level's clock. It fires once more than
        // RELEASE_TICKS ticks have passed, i.e. 21 ticks after the last top-up.
        for (var entry : AREA_CHARGES.entrySet())
            if (entry.getValue().level.getGameTime() - entry.getValue().last > RELEASE_TICKS)
                RELEASED.add(entry.getKey());
        for (int i = 0; i < RELEASED.size(); i++) {
            UUID id = RELEASED.get(i);
            AreaCharge charge = AREA_CHARGES.remove(id);
            ServerPlayer player = event.getServer().getPlayerList().getPlayer(id);
            // The charge is dropped unfired when the player is offline or in another level.
            if (player != null && player.level() == charge.level) releaseArea(player, charge);
        }
        RELEASED.clear();
    }

    private static void releaseArea(ServerPlayer player, AreaCharge charge) {
        ItemStack tool = player.getMainHandItem();
        // Swapping to a tool of another kind cancels the area.
        if (!tool.is(charge.kind.tools)) return;
        var shown = shown(player);
        QiCoatingElement.Use definition = usable(player, shown, tool);
        QiCoatingElement.Area area = charge.kind.area(definition);
        if (definition == null || area == null || area.chargeTicks() <= 0) return;
        ServerLevel level = charge.level;
        // The center is included here because the charging click was cancelled and the base tool
        // never changed it.
        collectArea(level, player, tool, InteractionHand.MAIN_HAND, charge.kind, charge.center,
                charge.face, areaRadius(area, player, shown.skill(), charge.progress(area)), true);
        if (AREA_BLOCKS.isEmpty()) return;
        if (!PassiveTriggerService.run(player, player, shown.skill(), List.of(),
                area.costs().orElse(definition.costs()), List.of(), Map.of(BLOCKS, AREA_BLOCKS.size() * 1.0))) {
            AREA_BLOCKS.clear();
            AREA_STATES.clear();
            return;
        }
        changeCollected(level, player);
        level.playSound(null, charge.center, charge.kind.sound, SoundSource.BLOCKS, 1, 1);
        // One durability point per fired area, however many blocks it changed.
        tool.hurtAndBreak(1, player, EquipmentSlot.MAINHAND);
        player.swing(InteractionHand.MAIN_HAND, true);
    }

    private static double areaRadius(QiCoatingElement.Area area, ServerPlayer player, Identifier skill, double progress) {
        OriginSource source = AscensionOriginSourceHelper.getEntitySource(player);
        ScaledValue.Context context = new ScaledValue.Context(source, skill, player, player, progress, Map.of());
        // The resolved radius is clamped to 0..MAX_AREA_RADIUS.
        return Mth.clamp(area.radius().resolve(context), 0, MAX_AREA_RADIUS);
    }

    /**
     * Gather every spot on the center's layer within {@code radius} whose tool transform succeeds into
     * {@link #AREA_BLOCKS}, with its new {@link #AREA_STATES state}. Covered spots and spots the
     * player may not interact with are skipped.
     */
    private static void collectArea(ServerLevel level, ServerPlayer player, ItemStack tool,
                                    InteractionHand hand, ToolArea kind, BlockPos center, Direction face,
                                    double radius, boolean includeCenter) {
        AREA_BLOCKS.clear();
        AREA_STATES.clear();
        int reach = Mth.floor(radius);
        // The extra half lets edge blocks in. Radius 2 gives a limit of 6.25, which takes offset
        // (2,1) at 5 but not (2,2) at 8.
        double limit = (radius + 0.5) * (radius + 0.5);
        BlockPos.MutableBlockPos above = new BlockPos.MutableBlockPos();
        for (int dx = -reach; dx <= reach; dx++) {
            for (int dz = -reach; dz <= reach; dz++) {
                if (dx * dx + dz * dz > limit) continue;
                if (!includeCenter && dx == 0 && dz == 0) continue;
                BlockPos target = center.offset(dx, 0, dz);
                // Each target needs open air above it, just like the clicked block.
                if (!level.getBlockState(above.setWithOffset(target, Direction.UP)).isAir()
                        || !level.mayInteract(player, target))
                    continue;
                UseOnContext context = new UseOnContext(level, player, hand, tool,
                        new BlockHitResult(Vec3.atCenterOf(target), face, target, false));
                // This is simulated, so nothing changes until changeCollected applies the returned
                // state.
                BlockState state = level.getBlockState(target).getToolModifiedState(context, kind.ability, true);
                if (state == null) continue;
                AREA_BLOCKS.add(target);
                AREA_STATES.add(state);
            }
        }
    }

    /**
     * Apply the states gathered by {@link #collectArea}, clearing the lists whether or not an earlier
     * side effect throws halfway.
     */
    private static void changeCollected(ServerLevel level, ServerPlayer player) {
        // Set while applying so any transform events raised by these changes do not start a nested
        // area.
        reachingRound = true;
        try {
            for (int i = 0; i < AREA_BLOCKS.size(); i++) {
                BlockPos target = AREA_BLOCKS.get(i);
                BlockState state = AREA_STATES.get(i);
                // Flag 11 updates neighbours (1), sends the change to clients (2) and re-renders
                // immediately (8).
                level.setBlock(target, state, 11);
                level.gameEvent(GameEvent.BLOCK_CHANGE, target, GameEvent.Context.of(player, state));
            }
        } finally {
            reachingRound = false;
            AREA_BLOCKS.clear();
            AREA_STATES.clear();
        }
    }

    @SubscribeEvent
    public static void onLoggedOut(PlayerEvent.PlayerLoggedOutEvent event) {
        // A pending charge is dropped without firing when its player leaves.
        AREA_CHARGES.remove(event.getEntity().getUUID());
    }

    @SubscribeEvent
    public static void onServerStopped(ServerStoppedEvent event) {
        // Charges hold level references, so none survive a server stop.
        AREA_CHARGES.clear();
    }

    /**
     * Grow crops with a coated hoe's right click, when the click is plain bone-mealing rather than
     * tilling.
     */
    @SubscribeEvent
    public static void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
        if (event.getHand() != InteractionHand.MAIN_HAND) return;
        if (!(event.getEntity() instanceof ServerPlayer player)
                || !(event.getLevel() instanceof ServerLevel level)) return;
        ItemStack stack = event.getItemStack();
        var shown = shown(player);
        QiCoatingElement.Use definition = usableHoe(player, shown, stack);
        BlockPos target = event.getPos();
        BlockState grown = level.getBlockState(target);
        if (definition == null || !definition.bonemeal()) return;
        if (!(grown.getBlock() instanceof BonemealableBlock growable)) return;
        if (!growable.isValidBonemealTarget(level, target, grown)) return;
        // Tillables are the hoe's own click and are left to it.
        UseOnContext context = new UseOnContext(level, player, event.getHand(), stack, event.getHitVec());
        // The simulated till check leaves tillable blocks to the hoe's own click.
        if (grown.getToolModifiedState(context, ItemAbilities.HOE_TILL, true) != null) return;
        if (!PassiveTriggerService.run(player, player, shown.skill(), List.of(),
                definition.costs(), List.of(), Map.of()))
            return;
        // A fresh bone meal stack is used, so none is taken from the player. Level event 1505
        // shows the growth particles.
        if (BoneMealItem.applyBonemeal(new ItemStack(Items.BONE_MEAL), level, target, player))
            level.levelEvent(1505, target, 15);
        event.setCanceled(true);
        event.setCancellationResult(InteractionResult.SUCCESS);
    }

    /**
     * Transform the looked-at block, fluid sources included, into the block the coating's transform
     * map names for it.
     */
    @SubscribeEvent
    public static void onRightClickItem(PlayerInteractEvent.RightClickItem event) {
        if (event.getHand() != InteractionHand.MAIN_HAND) return;
        if (!(event.getEntity() instanceof ServerPlayer player)
                || !(event.getLevel() instanceof ServerLevel level)) return;
        ItemStack stack = event.getItemStack();
        var shown = shown(player);
        QiCoatingElement.Use definition = usable(player, shown, stack);
        if (definition == null || definition.transform().isEmpty()) return;
        Vec3 from = player.getEyePosition();
        // The ray reaches as far as the player's block interaction range.
        Vec3 to = from.add(player.getViewVector(1.0F).scale(player.blockInteractionRange()));
        BlockHitResult hit = level.clip(new ClipContext(from, to, ClipContext.Block.OUTLINE,
                ClipContext.Fluid.SOURCE_ONLY, player));
        if (hit.getType() != HitResult.Type.BLOCK) return;
        BlockPos target = hit.getBlockPos();
        BlockState hitState = level.getBlockState(target);
        // The lookup is keyed by block, so every state of a block maps the same way.
        QiCoatingElement.Transform carve = definition.transform().get(hitState.getBlock());
        if (carve == null) return;
        if (hitState.getBlock() instanceof LiquidBlock && !hitState.getFluidState().isSource()) return;
        if (!level.mayInteract(player, target)) return;
        if (!player.mayUseItemAt(target, hit.getDirection(), stack)) return;
        if (!PassiveTriggerService.run(player, player, shown.skill(), List.of(),
                carve.costs().orElse(definition.costs()), List.of(), Map.of()))
            return;
        // The new block is placed in its default state, so no property of the old state carries
        // over.
        BlockState carved = carve.block().defaultBlockState();
        level.setBlockAndUpdate(target, carved);
        level.gameEvent(GameEvent.BLOCK_CHANGE, target, GameEvent.Context.of(player, carved));
        level.playSound(null, target, carved.getSoundType(level, target, player).getPlaceSound(), SoundSource.BLOCKS, 1, 1);
        player.swing(InteractionHand.MAIN_HAND, true);
        event.setCanceled(true);
        event.setCancellationResult(InteractionResult.SUCCESS);
    }

    private static QiCoatingElement.@Nullable Use usableHoe(ServerPlayer player, QiCoatingSelectionService.@Nullable Shown shown, ItemStack stack) {
        return stack.is(ItemTags.HOES) ? usable(player, shown, stack) : null;
    }

    /** A usable effect demands the coated item still sit in the main hand. */
    private static QiCoatingElement.@Nullable Use usable(ServerPlayer player, QiCoatingSelectionService.@Nullable Shown shown, ItemStack stack) {
        // The stack must be the very main-hand instance, not just an equal one, so an off-hand
        // copy or a swapped stack gets nothing.
        if (stack != player.getMainHandItem()) return null;
        if (!QiCoatingService.coatsWeapon(stack)) return null;
        var definition = element(player, shown);
        return definition == null ? null : definition.externalOnUse().orElse(null);
    }

    private static QiCoatingSelectionService.@Nullable Shown shown(Player player) {
        return QiCoatingSelectionService.shown(player.getUUID(), QiCoatingChannel.EXTERNAL).orElse(null);
    }

    private static QiCoatingElement element(Player player, QiCoatingSelectionService.@Nullable Shown shown) {
        return shown == null ? null : shown.definition(player.registryAccess());
    }

    private static @Nullable AbstractCookingRecipe smelted(ServerLevel level, ItemStack stack) {
        return level.recipeAccess().getRecipeFor(RecipeType.SMELTING, new SingleRecipeInput(stack), level)
                .map(RecipeHolder::value).orElse(null);
    }

    /** Which tool transform an area fires: hoe tilling or shovel path making. */
    public enum ToolArea {
        TILL(ItemTags.HOES, ItemAbilities.HOE_TILL, SoundEvents.HOE_TILL, QiCoatingElement.Use::till),
        FLATTEN(ItemTags.SHOVELS, ItemAbilities.SHOVEL_FLATTEN, SoundEvents.SHOVEL_FLATTEN, QiCoatingElement.Use::flatten);

        /**
         * Cached so the lookups do not clone the values array each call.
         */
        private static final ToolArea[] VALUES = values();

        private final TagKey<Item> tools;
        private final ItemAbility ability;
        private final SoundEvent sound;
        private final Function<QiCoatingElement.Use, Optional<QiCoatingElement.Area>> area;

        ToolArea(TagKey<Item> tools, ItemAbility ability, SoundEvent sound,
                 Function<QiCoatingElement.Use, Optional<QiCoatingElement.Area>> area) {
            this.tools = tools;
            this.ability = ability;
            this.sound = sound;
            this.area = area;
        }

        /**
         * The first match in declaration order wins, so an item tagged both ways counts as a hoe.
         */
        private static @Nullable ToolArea of(ItemStack stack) {
            for (ToolArea kind : VALUES) if (stack.is(kind.tools)) return kind;
            return null;
        }

        private static @Nullable ToolArea of(ItemAbility itemAbility) {
            for (ToolArea kind : VALUES) if (kind.ability == itemAbility) return kind;
            return null;
        }

        private QiCoatingElement.@Nullable Area area(QiCoatingElement.@Nullable Use use) {
            QiCoatingElement.Area found = use == null ? null : area.apply(use).orElse(null);
            // An area that does not reach counts as no area.
            return found != null && found.reaches() ? found : null;
        }
    }

    /** One player's charge in progress on a clicked block. */
    private static final class AreaCharge {
        private final ToolArea kind;
        private final ServerLevel level;
        private final BlockPos center;
        private final Direction face;
        private final long start;

        private long last;
        /**
         * Below any floored radius, so the first computed reach always counts as growth.
         */
        private int reach = -1;

        private AreaCharge(ToolArea kind, ServerLevel level, BlockPos center, Direction face, long start) {
            this.kind = kind;
            this.level = level;
            this.center = center;
            this.face = face;
            this.start = start;
            this.last = start;
        }

        private double progress(QiCoatingElement.Area area) {
            // Clamped to 0..1, e.g. 20 ticks into a 40-tick charge gives 0.5.
            return Mth.clamp((double) (last - start) / area.chargeTicks(), 0, 1);
        }
    }
}
