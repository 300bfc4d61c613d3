/*
 * Runs a four-stage pill-refining furnace with three ingredient slots and one output slot. start()
 * turns one item from each filled slot into extracts, and serverTick then moves the batch through
 * a fixed order of phases. EXTRACTION waits, REACTION drains qi from the starting player,
 * STABILIZATION scores timed aimed hits, and CONDENSATION writes a pill or residue to the output
 * slot. SUCCESS or FAILURE then returns the furnace to IDLE. Batch state lives in fields that
 * finish() clears, and is mirrored to the menu through menuData and to clients through full-tag
 * block updates.
 */
package net.dorrinor.ascension.common.blocks.entity;

import com.geckolib.animatable.GeoBlockEntity;
import com.geckolib.animatable.instance.AnimatableInstanceCache;
import com.geckolib.animatable.manager.AnimatableManager;
import com.geckolib.animation.AnimationController;
import com.geckolib.animation.RawAnimation;
import com.geckolib.util.GeckoLibUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.Container;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.dorrinor.ascension.AscensionCraft;
import net.dorrinor.ascension.api.ascension.core.alchemy.AlchemyContext;
import net.dorrinor.ascension.api.ascension.core.alchemy.AlchemyMaterial;
import net.dorrinor.ascension.api.ascension.core.alchemy.AlchemyMaterials;
import net.dorrinor.ascension.api.ascension.core.alchemy.AlchemyMergeResolver;
import net.dorrinor.ascension.api.ascension.core.alchemy.AlchemyPlanEvaluator;
import net.dorrinor.ascension.api.ascension.core.alchemy.AlchemyProcessHooks;
import net.dorrinor.ascension.api.ascension.core.alchemy.AlchemyRefinementPlan;
import net.dorrinor.ascension.api.ascension.core.alchemy.AlchemyStabilization;
import net.dorrinor.ascension.api.ascension.core.alchemy.AlchemySubstance;
import net.dorrinor.ascension.api.ascension.core.alchemy.medicinal.MedicinalComposition;
import net.dorrinor.ascension.api.ascension.core.alchemy.medicinal.MedicinalDecay;
import net.dorrinor.ascension.api.ascension.core.alchemy.medicinal.MedicinalEffectResolver;
import net.dorrinor.ascension.api.ascension.core.alchemy.medicinal.MedicinalIngredientQuality;
import net.dorrinor.ascension.api.ascension.core.alchemy.medicinal.MedicinalPillFactory;
import net.dorrinor.ascension.api.ascension.core.alchemy.medicinal.MedicinalReactionResolver;
import net.dorrinor.ascension.api.ascension.core.resource.ResourceSourceIdentity;
import net.dorrinor.ascension.api.ascension.core.resource.ResourceTransactionService;
import net.dorrinor.ascension.common.blocks.ModBlocks;
import net.dorrinor.ascension.common.gui.menus.alchemy.AlchemyFurnaceMenu;
import net.dorrinor.ascension.common.item.ModItems;
import net.dorrinor.ascension.impl.core.technique.AlchemyTechnique;
import net.dorrinor.ascension.impl.resource.AscensionResourceTypes;

import org.jspecify.annotations.Nullable;

public class AlchemyFurnaceBlockEntity extends BlockEntity implements MenuProvider, GeoBlockEntity {
    /**
     * Slots 0 to 2 hold ingredients and slot 3 holds the output, so the container is
     * MAX_INGREDIENTS + 1 = 4 slots wide.
     */
    public static final int MAX_INGREDIENTS = 3, OUTPUT_SLOT = 3;
    /**
     * Length of every timed phase except STABILIZATION, which takes its length from the
     * stabilization settings. SUCCESS and FAILURE run for three quarters of this, which is 60
     * ticks.
     */
    public static final int PHASE_TICKS = 80;
    /**
     * The reaction counts as fed when at least this share of the full qi demand (qi per tick times
     * PHASE_TICKS) was delivered. Less than that costs one grade.
     */
    private static final double REQUIRED_REACTION_QI_FRACTION = .8;
    private static final ResourceSourceIdentity REACTION_QI_SOURCE = ResourceSourceIdentity.of(AscensionCraft.prefix("alchemy_reaction"), ResourceSourceIdentity.Tags.SKILL);
    public enum Phase { IDLE, EXTRACTION, REACTION, STABILIZATION, CONDENSATION, SUCCESS, FAILURE }
    private static final RawAnimation IDLE = RawAnimation.begin().thenLoop("misc.idle"), HEATING = RawAnimation.begin().thenLoop("misc.heating"), REFINING = RawAnimation.begin().thenLoop("misc.refining");
    private static final RawAnimation SUCCESS_ANIM = RawAnimation.begin().thenPlay("misc.success").thenLoop("misc.idle"), FAILURE_ANIM = RawAnimation.begin().thenPlay("misc.failure").thenLoop("misc.idle");
    private final AnimatableInstanceCache animationCache = GeckoLibUtil.createInstanceCache(this);
    /**
     * Forwards container changes to the block entity, so any slot edit marks the furnace dirty and
     * it gets saved.
     */
    private final SimpleContainer items = new SimpleContainer(MAX_INGREDIENTS + 1) { @Override public void setChanged() { super.setChanged(); AlchemyFurnaceBlockEntity.this.setChanged(); } };
    private final ContainerData menuData = new ContainerData() {
        // Index 0 is the phase ordinal and 1 is the tick count. Indexes 2 to 5 are the technique
        // index of each of the four stages, 6 is the focus index, 7 and 8 are the qi and
        // stabilization progress (0 to 100), and 9 is the stabilization length. Indexes 2 and up
        // read 0 while there is no level.
        @Override public int get(int i) { if (i == 0) return phase.ordinal(); if (i == 1) return phaseTicks; if (level == null) return 0; if (i >= 2 && i <= 2 + MAX_INGREDIENTS) return plan.index(level.registryAccess(), AlchemyTechnique.Stage.values()[i - 2]); if (i == 6) return plan.focusIndex(level.registryAccess()); if (i == 7) return reactionQiProgress(); if (i == 8) return stabilizationProgress(); if (i == 9) return stabilizationSettings.durationTicks(); return 0; }
        // Client-side mirror of get. Only the phase, ticks and plan indexes can be written. An
        // out-of-range phase ordinal is ignored, and indexes 7 to 9 are read-only.
        @Override public void set(int i, int value) { if (i == 0 && value >= 0 && value < Phase.values().length) phase = Phase.values()[value]; if (i == 1) phaseTicks = value; if (level != null && i >= 2 && i <= 2 + MAX_INGREDIENTS) plan = plan.indexed(level.registryAccess(), AlchemyTechnique.Stage.values()[i - 2], value); if (level != null && i == 6) plan = plan.indexedFocus(level.registryAccess(), value); }
        @Override public int getCount() { return 10; }
    };
    /**
     * Batch state. The extracts are fixed at start, and the composition and ingredient count are
     * filled by the reaction. ruined marks a catastrophic merge. batchIngredientQuality starts at
     * .35 until a batch sets it.
     */
    private Phase phase = Phase.IDLE; private int phaseTicks; private List<AlchemySubstance> extracts = List.of(); private MedicinalComposition composition = MedicinalComposition.EMPTY; private int ingredientCount; private double batchIngredientQuality = .35; private boolean ruined; private AlchemyRefinementPlan plan = AlchemyRefinementPlan.DEFAULT;
    /**
     * Reaction qi bookkeeping and the stabilization minigame state. The hit mask has one bit per
     * target already hit, and the score sums the points of those hits.
     */
    private @Nullable UUID alchemistId; private double reactionQiPerTick, reactionQiDelivered; private int reactionGradePenalty; private AlchemyStabilization.Settings stabilizationSettings = AlchemyStabilization.Settings.DEFAULT; private long stabilizationStartTick, stabilizationSeed; private int stabilizationHitMask, stabilizationScore, stabilizationGradePenalty;

    public AlchemyFurnaceBlockEntity(BlockPos pos, BlockState state) { super(AscBlockEntities.ALCHEMY_FURNACE_BE.get(), pos, state); }
    /**
     * Only the insight furnace block reports that it can predict the pill.
     */
    public boolean hasPillPrediction() { return getBlockState().is(ModBlocks.INSIGHT_ALCHEMY_FURNACE.get()); }
    public Container inventory() { return items; }
    public ContainerData menuData() { return menuData; }
    public Phase phase() { return phase; }
    public AlchemyRefinementPlan plan() { return plan; }
    public @Nullable UUID alchemistId() { return alchemistId; }
    public AlchemyStabilization.Settings stabilizationSettings() { return stabilizationSettings; }
    public long stabilizationStartTick() { return stabilizationStartTick; }
    public long stabilizationSeed() { return stabilizationSeed; }
    public int stabilizationHitMask() { return stabilizationHitMask; }
    public int stabilizationScore() { return stabilizationScore; }

    // Slots 0-3 select the technique of each stage, slot 4 selects the focus.
    public boolean cyclePreparation(int slot, Player player, int direction) {
        // Changes are only made on the server while idle, with a step of exactly +1 or -1 and a
        // slot from 0 to 4.
        if ((direction != 1 && direction != -1) || level == null || level.isClientSide() || phase != Phase.IDLE || slot < 0 || slot > 4) return false;
        if (slot != 4) {
            AlchemyTechnique.Stage stage = AlchemyTechnique.Stage.values()[slot];
            List<Identifier> choices = AlchemyRefinementPlan.choices(level.registryAccess(), stage);
            if (choices.isEmpty()) return false;
            int current = plan.index(level.registryAccess(), stage);
            boolean changed = false;
            // Walks away from the current choice one step at a time and takes the first technique
            // the player has learned or that counts as basic. For example, with 4 choices, current
            // 3 and direction +1, it tries 0, then 1, then 2. Offset 4 lands back on 3 and is
            // skipped, so false means no other usable choice exists.
            for (int offset = 1; offset <= choices.size(); offset++) {
                int next = Math.floorMod(current + direction * offset, choices.size());
                if (next == current || !AlchemyRefinementPlan.isLearnedOrBasic(level.registryAccess(), player, choices.get(next))) continue;
                plan = plan.with(stage, choices.get(next));
                changed = true;
                break;
            }
            if (!changed) return false;
        } else {
            // The focus cycle has one index more than the focus choice list and wraps around. With
            // 3 choices, index 3 plus 1 gives 0. Unlike stages, focus choices are not checked
            // against what the player has learned.
            int count = AlchemyRefinementPlan.focusChoices(level.registryAccess()).size() + 1;
            if (count <= 1) return false;
            plan = plan.indexedFocus(level.registryAccess(), Math.floorMod(plan.focusIndex(level.registryAccess()) + direction, count));
        }
        setChanged();
        // The update packet carries the full saved tag, so clients see the new plan right away.
        level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_ALL);
        return true;
    }

    public boolean isRunning() { return phase != Phase.IDLE && phase != Phase.SUCCESS && phase != Phase.FAILURE; }
    /**
     * SUCCESS and FAILURE last 80 * 3 / 4 = 60 ticks, and every other phase lasts PHASE_TICKS.
     */
    public static int duration(Phase phase) { return phase == Phase.SUCCESS || phase == Phase.FAILURE ? PHASE_TICKS * 3 / 4 : PHASE_TICKS; }
    public int phaseDuration() { return phase == Phase.STABILIZATION ? stabilizationSettings.durationTicks() : duration(phase); }
    public boolean canStart() {
        // A batch can only start when idle, with the output slot emptied and at least one
        // ingredient slot filled.
        if (phase != Phase.IDLE || !items.getItem(OUTPUT_SLOT).isEmpty()) return false;
        for (int i = 0; i < MAX_INGREDIENTS; i++) if (!items.getItem(i).isEmpty()) return true; return false;
    }

    /**
     * Every filled slot must resolve to a material and give a non-empty extract under the current
     * plan. If any fails, it returns false and nothing is consumed. The player becomes the
     * alchemist who feeds qi and hits the stabilization targets.
     */
    public boolean start(Player player) {
        if (player == null || !canStart() || level == null || level.isClientSide()) return false;
        AlchemyContext context = AlchemyContext.of(level, worldPosition, null); List<AlchemySubstance> previews = new ArrayList<>(); List<ItemStack> ingredients = new ArrayList<>();
        for (int i = 0; i < MAX_INGREDIENTS; i++) {
            ItemStack stack = items.getItem(i); if (stack.isEmpty()) continue;
            AlchemyMaterial material = AlchemyMaterials.resolve(stack, context).orElse(null); if (material == null) return false;
            AlchemySubstance extract = AlchemyPlanEvaluator.extract(material, context, plan, level.registryAccess());
            // The copy keeps the stack and its count as it was before removeItem below shrinks the
            // same stack. That copy is what the quality average is computed from.
            if (extract.isEmpty()) return false; previews.add(extract); ingredients.add(stack.copy());
        }
        // Reagents are consumed as a complete batch only after every extraction
        // preview succeeded. A qi shortage during the reaction only lowers the grade.
        if (previews.isEmpty()) return false;
        // Takes exactly one item from each filled slot, however many the stack holds.
        for (int i = 0; i < MAX_INGREDIENTS; i++) if (!items.getItem(i).isEmpty()) items.removeItem(i, 1);
        batchIngredientQuality = MedicinalIngredientQuality.average(ingredients);
        // Clears everything left from an earlier batch, so penalties, hits and qi do not carry
        // over.
        extracts = List.copyOf(previews); composition = MedicinalComposition.EMPTY; ingredientCount = 0; ruined = false; alchemistId = player.getUUID(); reactionQiPerTick = reactionQiDelivered = 0; reactionGradePenalty = stabilizationGradePenalty = 0; stabilizationHitMask = stabilizationScore = 0; stabilizationStartTick = stabilizationSeed = 0L;
        transition(Phase.EXTRACTION);
        return true;
    }

    public static void serverTick(Level level, BlockPos pos, BlockState state, AlchemyFurnaceBlockEntity furnace) {
        // Runs only on the server and does nothing while idle.
        if (!(level instanceof ServerLevel serverLevel) || furnace.phase == Phase.IDLE) return;
        // Qi is drawn on every reaction tick, including the tick that ends the phase, before the
        // count is advanced.
        if (furnace.phase == Phase.REACTION) furnace.supplyReactionQi(serverLevel);
        // Progress is marked dirty once every 20 ticks, so a save mid-phase keeps roughly the
        // current tick count.
        if (++furnace.phaseTicks < furnace.phaseDuration()) { if (furnace.phaseTicks % 20 == 0) furnace.setChanged(); return; }
        switch (furnace.phase) {
            case EXTRACTION -> furnace.transition(Phase.REACTION);
            // The penalty applies only when qi is demanded and delivery fell short of 80% of the
            // demand. The tiny epsilon absorbs floating-point error. With 2 qi per tick, 160 is
            // the full demand and under 128 costs a grade. A ruined batch goes to FAILURE, and
            // finish(false) puts residue in the output.
            case REACTION -> { furnace.reactionGradePenalty = furnace.reactionQiPerTick > 0 && furnace.reactionQiDelivered + .000001 < furnace.reactionQiPerTick * PHASE_TICKS * REQUIRED_REACTION_QI_FRACTION ? 1 : 0; furnace.performReactions(); furnace.transition(furnace.ruined ? Phase.FAILURE : Phase.STABILIZATION); if (furnace.ruined) furnace.finish(false); }
            // Compares the 0 to 100 stabilization progress with the required score scaled to
            // percent. For example, a required score of .6 needs 60, so 59 costs one grade. Then
            // the plan's stabilization is applied to the composition.
            case STABILIZATION -> { furnace.stabilizationGradePenalty = furnace.stabilizationProgress() < Math.round(furnace.stabilizationSettings.requiredScore() * 100) ? 1 : 0; furnace.stabilize(); furnace.transition(Phase.CONDENSATION); }
            // Resolves the composition's effects and condenses a pill using the final quality, the
            // plan focus, the condensation technique's precision and the summed grade penalties (0
            // to 2). An empty result counts as failure and leaves pill residue in the output.
            case CONDENSATION -> { AlchemyTechnique.Refinement refinement = AlchemyPlanEvaluator.technique(furnace.plan, AlchemyTechnique.Stage.CONDENSATION, level.registryAccess()); ItemStack pill = MedicinalPillFactory.condense(MedicinalEffectResolver.resolve(furnace.composition, level.registryAccess()), furnace.ingredientCount, level.registryAccess(), MedicinalDecay.now(level), AlchemyPlanEvaluator.finalQuality(furnace.batchIngredientQuality, furnace.plan, level.registryAccess()), furnace.plan.focus(), refinement.focusPrecision(), furnace.reactionGradePenalty + furnace.stabilizationGradePenalty); boolean success = !pill.isEmpty(); furnace.items.setItem(OUTPUT_SLOT, success ? pill : new ItemStack(ModItems.PILL_RESIDUE.get())); furnace.finish(success); furnace.transition(success ? Phase.SUCCESS : Phase.FAILURE); }
            // After the 60-tick result phase the furnace returns to IDLE. The output slot keeps
            // its item, and canStart refuses until it is taken.
            case SUCCESS, FAILURE -> furnace.transition(Phase.IDLE);
        }
    }

    /**
     * Draws qi only from the starting player, and only while they are online, alive, in this level
     * and close to the furnace.
     */
    private void supplyReactionQi(ServerLevel serverLevel) {
        if (reactionQiPerTick <= 0 || alchemistId == null) return;
        Player player = serverLevel.getServer().getPlayerList().getPlayer(alchemistId);
        if (player == null || player.level() != serverLevel || !player.isAlive()) return;
        double dx = player.getX() - (worldPosition.getX() + .5), dz = player.getZ() - (worldPosition.getZ() + .5);
        // The player must be within 1.5 blocks horizontally of the block centre (2.25 squared) and
        // within 1.5 blocks vertically.
        if (dx * dx + dz * dz > 2.25 || Math.abs(player.getY() - (worldPosition.getY() + .5)) > 1.5) return;
        ResourceTransactionService.Result result = ResourceTransactionService.drain(player, AscensionResourceTypes.QI.getId(), REACTION_QI_SOURCE, reactionQiPerTick);
        // Only what the drain actually applied is counted. Negative results are ignored, and the
        // total is capped at the full phase demand.
        reactionQiDelivered = Math.min(reactionQiPerTick * PHASE_TICKS, reactionQiDelivered + Math.max(0, result.appliedAmount()));
    }

    /**
     * Reports 100 when the heating technique asks for no qi. Otherwise it reports the delivered
     * share in percent. For example, 2 per tick with 80 delivered gives round(100 * 80 / 160) =
     * 50.
     */
    private int reactionQiProgress() { return reactionQiPerTick <= 0 ? 100 : Mth.clamp((int) Math.round(100 * reactionQiDelivered / (reactionQiPerTick * PHASE_TICKS)), 0, 100); }

    /**
     * Divides the summed points by the number of targets, giving the average points per target
     * clamped to 0 to 100. For example, with 3 targets scoring 100, 60 and 0, round(160 / 3) = 53.
     * With no targets it reports 0.
     */
    private int stabilizationProgress() { return stabilizationSettings.targetCount() <= 0 ? 0 : Mth.clamp((int) Math.round((double) stabilizationScore / stabilizationSettings.targetCount()), 0, 100); }
    /** Checks the client's hit timing against the server clock and rebuilds the target position on the server. */
    public boolean hitStabilization(Player player, int target, int clientAge) {
        // Only the alchemist can score, only during STABILIZATION, only on a valid target index,
        // and each target only once, as tracked by its bit in the hit mask.
        if (!(level instanceof ServerLevel serverLevel) || phase != Phase.STABILIZATION || alchemistId == null || !alchemistId.equals(player.getUUID()) || !player.isAlive() || player.level() != serverLevel || target < 0 || target >= stabilizationSettings.targetCount() || (stabilizationHitMask & (1 << target)) != 0) return false;
        // The client's claimed age of the target must be between 12 ticks behind and 3 ticks ahead
        // of the server's own count since stabilization began.
        int tick = (int) (serverLevel.getGameTime() - stabilizationStartTick); if (clientAge < tick - 12 || clientAge > tick + 3) return false;
        int points = AlchemyStabilization.points(stabilizationSettings, target, clientAge); if (points <= 0) return false;
        // The target position is derived from the stored seed and target index, so the client
        // cannot supply it.
        Vec3 center = AlchemyStabilization.position(worldPosition, getBlockState(), AlchemyStabilization.targetPosition(stabilizationSettings, stabilizationSeed, target));
        Vec3 eye = player.getEyePosition(), delta = center.subtract(eye); double distance = delta.length();
        // The eye must be 0.15 to 3.5 blocks from the target, and the look direction must fall
        // inside a cone that covers a 0.36-block radius at that distance. At distance 2 the
        // half-angle is atan2(.36, 2), about 0.178 rad, so the dot product must be at least about
        // 0.984.
        if (distance > 3.5 || distance < .15 || delta.normalize().dot(player.getLookAngle()) < Math.cos(Math.atan2(.36, distance))) return false;
        ClipContext clip = new ClipContext(eye, center, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player);
        // A ray from the eye that hits any block other than the furnace itself blocks the hit.
        BlockHitResult hit = serverLevel.clip(clip); if (hit.getType() == HitResult.Type.BLOCK && !hit.getBlockPos().equals(worldPosition)) return false;
        stabilizationHitMask |= 1 << target; stabilizationScore += points;
        // A perfect 100-point hit plays the chime at a higher pitch.
        serverLevel.playSound(null, worldPosition, SoundEvents.AMETHYST_BLOCK_CHIME, SoundSource.BLOCKS, .7f, points == 100 ? 1.5f : 1f);
        // Syncs the new hit mask and score to clients through the block update.
        setChanged(); serverLevel.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_ALL); return true;
    }

    /**
     * Folds the extracts into one composition in the order they were taken from the slots, using
     * the plan's safe and explosion energy limits. A catastrophic merge sets ruined and stops the
     * fold. The composition then keeps the merges made before that step.
     */
    private void performReactions() {
        MedicinalComposition next = MedicinalComposition.EMPTY; int count = 0; AlchemyProcessHooks.ProcessSettings hooks = AlchemyPlanEvaluator.reactions(plan, level.registryAccess());
        for (AlchemySubstance incoming : extracts) { MedicinalReactionResolver.Step step = MedicinalReactionResolver.add(next, count, incoming, hooks.safeEnergyDelta(), hooks.explosionEnergyDelta(), level.registryAccess()); if (step.outcome() == AlchemyMergeResolver.Outcome.CATASTROPHIC) { ruined = true; break; } next = step.composition(); count = step.ingredientCount(); }
        composition = next; ingredientCount = count;
    }

    /**
     * An empty composition is left as it is.
     */
    private void stabilize() { if (!composition.isEmpty()) composition = AlchemyPlanEvaluator.stabilize(composition, ingredientCount, plan, level.registryAccess()); }
    /**
     * Clears all per-batch state. The plan, phase, stabilization settings and batch quality stay
     * as they are. A failed batch also overwrites the output slot with pill residue.
     */
    private void finish(boolean success) { if (!success) items.setItem(OUTPUT_SLOT, new ItemStack(ModItems.PILL_RESIDUE.get())); extracts = List.of(); composition = MedicinalComposition.EMPTY; ingredientCount = 0; ruined = false; alchemistId = null; reactionGradePenalty = stabilizationGradePenalty = 0; reactionQiDelivered = reactionQiPerTick = 0; stabilizationStartTick = stabilizationSeed = 0; stabilizationHitMask = stabilizationScore = 0; }
    /**
     * Entering REACTION sets the qi demand from the heating technique. Entering STABILIZATION, on
     * the server only, loads the settings and records the start tick and a fresh random seed. Both
     * the hit timing check and the target positions depend on those two values. Each transition
     * restarts the tick count and syncs clients.
     */
    private void transition(Phase next) { if (next == Phase.REACTION && level != null) { reactionQiPerTick = AlchemyPlanEvaluator.technique(plan, AlchemyTechnique.Stage.HEATING, level.registryAccess()).qiPerTick(); reactionQiDelivered = 0; } if (next == Phase.STABILIZATION && level instanceof ServerLevel serverLevel) { stabilizationSettings = AlchemyPlanEvaluator.technique(plan, AlchemyTechnique.Stage.STABILIZATION, level.registryAccess()).stabilization(); stabilizationStartTick = serverLevel.getGameTime(); stabilizationSeed = serverLevel.getRandom().nextLong(); stabilizationHitMask = stabilizationScore = 0; } phase = next; phaseTicks = 0; setChanged(); if (level != null && !level.isClientSide()) level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_ALL); }

    @Override public Component getDisplayName() { return Component.translatable(hasPillPrediction() ? "block.ascension.insight_alchemy_furnace" : "block.ascension.alchemy_furnace"); }
    @Override public AbstractContainerMenu createMenu(int id, Inventory inventory, Player player) { return new AlchemyFurnaceMenu(id, inventory, this); }
    /**
     * Maps the phase to a looping clip each frame. The result phases play their clip once and then
     * fall back to the idle loop.
     */
    @Override public void registerControllers(AnimatableManager.ControllerRegistrar controllers) { controllers.add(new AnimationController<>("furnace", 0, state -> state.setAndContinue(switch (phase) { case EXTRACTION -> HEATING; case REACTION, STABILIZATION, CONDENSATION -> REFINING; case SUCCESS -> SUCCESS_ANIM; case FAILURE -> FAILURE_ANIM; default -> IDLE; }))); }
    @Override public AnimatableInstanceCache getAnimatableInstanceCache() { return animationCache; }
    /**
     * Only filled slots are written. Since loading treats a missing slot as empty, a slot emptied
     * since the last save is cleared on load.
     */
    @Override protected void saveAdditional(ValueOutput output) { super.saveAdditional(output); for (int i = 0; i < MAX_INGREDIENTS + 1; i++) if (!items.getItem(i).isEmpty()) output.store("Slot" + i, ItemStack.CODEC, items.getItem(i)); output.store("Extracts", AlchemySubstance.CODEC.listOf(), extracts); output.store("MedicinalComposition", MedicinalComposition.CODEC, composition); output.putInt("IngredientCount", ingredientCount); output.putDouble("BatchIngredientQuality", batchIngredientQuality); output.putInt("Phase", phase.ordinal()); output.putInt("PhaseTicks", phaseTicks); output.putBoolean("Ruined", ruined); output.store("RefinementPlan", AlchemyRefinementPlan.CODEC, plan); if (alchemistId != null) output.putString("Alchemist", alchemistId.toString()); output.putDouble("ReactionQiPerTick", reactionQiPerTick); output.putDouble("ReactionQiDelivered", reactionQiDelivered); output.putInt("ReactionGradePenalty", reactionGradePenalty); output.store("StabilizationSettings", AlchemyStabilization.Settings.CODEC, stabilizationSettings); output.putLong("StabilizationStartTick", stabilizationStartTick); output.putLong("StabilizationSeed", stabilizationSeed); output.putInt("StabilizationHitMask", stabilizationHitMask); output.putInt("StabilizationScore", stabilizationScore); output.putInt("StabilizationGradePenalty", stabilizationGradePenalty); }
    /**
     * Restores the state with every value bounded. The phase ordinal is clamped, an unreadable
     * alchemist UUID becomes null, qi values that are not finite become 0, and qi delivered is
     * capped by the demand. The settings are read before phaseTicks is capped, so a stabilization
     * phase is capped by its saved length. The hit mask keeps only targetCount low bits (3 targets
     * give 0b111), and the score is capped at 100 per target.
     */
    @Override protected void loadAdditional(ValueInput input) { super.loadAdditional(input); for (int i = 0; i < MAX_INGREDIENTS + 1; i++) items.setItem(i, input.read("Slot" + i, ItemStack.CODEC).orElse(ItemStack.EMPTY)); extracts = input.read("Extracts", AlchemySubstance.CODEC.listOf()).orElse(List.of()); composition = input.read("MedicinalComposition", MedicinalComposition.CODEC).orElse(MedicinalComposition.EMPTY); ingredientCount = Math.max(0, Math.min(MAX_INGREDIENTS, input.getIntOr("IngredientCount", 0))); batchIngredientQuality = Mth.clamp(input.getDoubleOr("BatchIngredientQuality", .35), 0, 1); phase = Phase.values()[Mth.clamp(input.getIntOr("Phase", 0), 0, Phase.values().length - 1)]; phaseTicks = Math.max(0, input.getIntOr("PhaseTicks", 0)); ruined = input.getBooleanOr("Ruined", false); plan = input.read("RefinementPlan", AlchemyRefinementPlan.CODEC).orElse(AlchemyRefinementPlan.DEFAULT); String savedAlchemist = input.getStringOr("Alchemist", ""); try { alchemistId = savedAlchemist.isEmpty() ? null : UUID.fromString(savedAlchemist); } catch (IllegalArgumentException ignored) { alchemistId = null; } reactionQiPerTick = input.getDoubleOr("ReactionQiPerTick", 0); if (!Double.isFinite(reactionQiPerTick)) reactionQiPerTick = 0; reactionQiPerTick = Mth.clamp(reactionQiPerTick, 0, 1000D); reactionQiDelivered = input.getDoubleOr("ReactionQiDelivered", 0); if (!Double.isFinite(reactionQiDelivered)) reactionQiDelivered = 0; reactionQiDelivered = Mth.clamp(reactionQiDelivered, 0, reactionQiPerTick * PHASE_TICKS); reactionGradePenalty = Mth.clamp(input.getIntOr("ReactionGradePenalty", 0), 0, 1); stabilizationSettings = input.read("StabilizationSettings", AlchemyStabilization.Settings.CODEC).orElse(AlchemyStabilization.Settings.DEFAULT); phaseTicks = Math.min(phaseTicks, phaseDuration()); stabilizationStartTick = input.getLongOr("StabilizationStartTick", 0); stabilizationSeed = input.getLongOr("StabilizationSeed", 0); stabilizationHitMask = input.getIntOr("StabilizationHitMask", 0) & ((1 << stabilizationSettings.targetCount()) - 1); stabilizationScore = Mth.clamp(input.getIntOr("StabilizationScore", 0), 0, stabilizationSettings.targetCount() * 100); stabilizationGradePenalty = Mth.clamp(input.getIntOr("StabilizationGradePenalty", 0), 0, 1); }
    /**
     * On the server, drops the contents of all four slots, output included, before the block is
     * removed, and empties each slot so nothing is dropped twice.
     */
    @Override public void preRemoveSideEffects(BlockPos pos, BlockState state) { super.preRemoveSideEffects(pos, state); if (level instanceof ServerLevel) for (int i = 0; i < MAX_INGREDIENTS + 1; i++) { ItemStack stack = items.getItem(i); if (!stack.isEmpty()) { Block.popResource(level, pos, stack.copy()); items.setItem(i, ItemStack.EMPTY); } } }
    /**
     * Clients receive the same data as a save without metadata, which carries the plan, phase and
     * stabilization seed that the client needs to show the targets.
     */
    @Override public CompoundTag getUpdateTag(HolderLookup.Provider registries) { return saveWithoutMetadata(registries); }
    @Override public @Nullable Packet<ClientGamePacketListener> getUpdatePacket() { return ClientboundBlockEntityDataPacket.create(this); }
}
