package net.dorrinor.ascension.common.entities.weapons;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.dorrinor.ascension.api.ascension.core.qi_coating.QiCoating;
import net.dorrinor.ascension.api.ascension.core.qi_coating.QiCoatingChannel;
import net.dorrinor.ascension.common.enchantments.AscEnchantments;
import net.dorrinor.ascension.common.item.weapons.ChakramItem;
import net.dorrinor.ascension.common.item.weapons.ChakramTier;
import net.dorrinor.ascension.common.sounds.AscSounds;
import net.dorrinor.ascension.common.util.ModTags;
import net.dorrinor.ascension.impl.core.skill.castable.QiCoatingManager;
import net.dorrinor.ascension.impl.core.skill.castable.QiCoatingSelectionService;
import net.dorrinor.ascension.impl.core.skill.castable.QiCoatingService;

/**
 * The flying disc — a thrown weapon that always turns for home.
 *
 * <p>Throwing uses the <em>weapon itself</em>. The weapon's base attack damage (or its chakram tier's damage)
 * applies at a charge-scaled multiplier, runs through {@link EnchantmentHelper#modifyDamage}, and the weapon's
 * attack enchantments post-process each hit.
 *
 * <p><b>Physics.</b> Travel is per-tick swept collision ({@code level.clip}). On a block hit it REFLECTS by
 * surface normal, losing some speed and gaining flight time ({@link #ricochetsLeft} / {@link #maxFlightTicks});
 * the Ricochet enchant adds bounces, the Razor Edge enchant more damage. Shallow impacts scrape along the face,
 * {@code ModTags.Blocks.NO_RICOCHET} blocks stop it and send it home, and bouncy blocks reflect it with extra
 * energy.
 *
 * <p><b>Homing.</b> Returns home velocity-blended, off the tier's {@code ricochetSpeed} with a short up-ramp.
 *
 * <p><b>Damage model.</b> Each entity is hit at most once per leg ({@link #hitThisLeg}); the set is cleared on
 * every ricochet and when the disc turns home. The return leg deals reduced damage.
 */
public class ChakramEntity extends Projectile {
    private static final EntityDataAccessor<ItemStack> DATA_ITEM =
            SynchedEntityData.defineId(ChakramEntity.class, EntityDataSerializers.ITEM_STACK);
    private static final EntityDataAccessor<Boolean> DATA_RETURNING =
            SynchedEntityData.defineId(ChakramEntity.class, EntityDataSerializers.BOOLEAN);

    /** Base bounces; each Ricochet level adds one. */
    private static final int BASE_RICOCHETS = 2;
    /** Base outbound flight ticks; a full charge adds up to four more. */
    private static final int BASE_FLIGHT_TICKS = 8;
    /** Flight ticks each surviving bounce buys. */
    private static final int FLIGHT_TICKS_PER_RICOCHET = 6;
    /** Cap on a returning leg — a snagged disc times out to the ground rather than flying forever. */
    private static final int MAX_RETURN_TICKS = 300;
    private static final double GRAVITY = 0.012;
    private static final double AIR_DRAG = 0.99;
    private static final double WATER_DRAG = 0.80;
    /** Extra flat damage per Razor Edge level. */
    private static final float RAZOR_EDGE_DAMAGE = 0.8f;
    private static final double CATCH_DISTANCE = 0.8;
    private static final int HIT_LEG_THRESHOLD = 20;
    /**
     * Grazing threshold — an impact this shallow (flight component along the face normal vs speed) won't
     * ricochet; the disc scrapes along the face and sheds speed instead.
     */
    private static final double GRAZE_THRESHOLD = 0.22;

    /** Slot value marking a disc thrown from the offhand. */
    public static final int OFFHAND_SLOT = -1;

    private float power = 1f;
    /** The hotbar slot this disc left from, or {@link #OFFHAND_SLOT}. */
    private int slot = OFFHAND_SLOT;

    /**
     * A creative throw never gives back or drops an item.
     */
    private boolean creative;
    /** Remaining bounces — ticks down per ricochet. */
    private int ricochetsLeft = BASE_RICOCHETS;
    /** Ticks flown this outbound flight (bounces extend the leash). */
    private int flightTicks;
    private int maxFlightTicks = BASE_FLIGHT_TICKS;
    /**
     * Reset by startReturning; drives the speed ramp and the MAX_RETURN_TICKS timeout.
     */
    private int returnTicks;

    /** The Swift Return level resolved at construction — cached so {@link #tickReturning} (which runs every tick
     *  of the return leg) need not walk the registry/item each pass. {@code -1} = not yet read. */
    private int swiftReturn = -1;
    private boolean phasingRecall;

    /** Entity ids struck during the CURRENT leg — the multi-hit gate, cleared when a new leg starts. */
    private final Set<Integer> hitThisLeg = new HashSet<>();

    /**
     * The coating selection the thrown weapon carried when it LEFT the thrower, or {@code null} if it wasn't
     * coated. Snapshotted at construction, so the hit doesn't lose its coating if the player swaps active
     * skills before the disc lands.
     */
    private QiCoatingSelectionService.Shown thrownElement;

    /**
     * Synced id of the qi coating carried by the thrown weapon, readable on the client. Empty means the disc
     * is not coated.
     */
    private static final EntityDataAccessor<String> DATA_COATING =
            SynchedEntityData.defineId(ChakramEntity.class, EntityDataSerializers.STRING);

    /** Cached parse of {@link #DATA_COATING}; null when the synced id is empty or unresolvable. */
    private QiCoating resolvedCoating;
    private String resolvedCoatingId = "";

    /**
     * This constructor leaves every field at its default; enchantment levels are read only by the
     * spawn constructor and lazily later.
     */
    public ChakramEntity(EntityType<? extends ChakramEntity> type, Level level) {
        super(type, level);
    }

    /** Server-side spawn constructor — launches the disc from just below the thrower's eye. */
    public ChakramEntity(EntityType<ChakramEntity> type, ServerLevel level, LivingEntity owner,
                         ItemStack item, float power, int slot, boolean creative) {
        super(type, level);
        setOwner(owner);
        setPos(owner.getX(), owner.getEyeY() - 0.15, owner.getZ());
        setItem(item);
        this.power = power;
        this.slot = slot;
        this.creative = creative;
        // Example: Ricochet II gives 4 bounces.
        this.ricochetsLeft = BASE_RICOCHETS + enchantLevel(AscEnchantments.RICOCHET);
        // Example: power 0.5 gives 8 + 2 = 10 ticks.
        this.maxFlightTicks = BASE_FLIGHT_TICKS + Math.round(4.0f * power);
        this.swiftReturn = enchantLevel(AscEnchantments.SWIFT_RETURN);
        this.phasingRecall = enchantLevel(AscEnchantments.PHASING_RECALL) > 0;
        // Snapshot the thrown weapon's coating from the EXTERNAL channel at throw time, so a mid-flight
        // skill swap can't strip it.
        captureCoating(owner, item);
    }

    private void captureCoating(LivingEntity owner, ItemStack item) {
        // Only a server-player thrower whose weapon coatsWeapon accepts, carrying a swordQi
        // EXTERNAL coating, yields a coated disc.
        if (!(owner instanceof ServerPlayer thrower) || !QiCoatingService.coatsWeapon(item)) return;
        var coating = QiCoatingManager.get(thrower, QiCoatingChannel.EXTERNAL);
        if (coating == null || !coating.swordQi()) return;
        entityData.set(DATA_COATING, coating.id().toString());
        // thrownElement lives only on the server; clients see just the synced id.
        this.thrownElement = QiCoatingSelectionService.shown(thrower.getUUID(), QiCoatingChannel.EXTERNAL).orElse(null);
    }

    /** The coating the disc is carrying, resolved from the synced id, or {@code null} if it is uncoated. */
    public QiCoating thrownCoating() {
        String id = entityData.get(DATA_COATING);
        // Re-parse only when the synced id changes. The cache starts as "", matching the synced
        // default, so an uncoated disc never parses.
        if (!id.equals(resolvedCoatingId)) {
            resolvedCoatingId = id;
            // A malformed or unknown id resolves to null, which is treated as uncoated.
            Identifier parsed = id.isEmpty() ? null : Identifier.tryParse(id);
            resolvedCoating = parsed == null ? null : QiCoating.byId(parsed, level().registryAccess());
        }
        return resolvedCoating;
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        builder.define(DATA_ITEM, ItemStack.EMPTY);
        builder.define(DATA_RETURNING, false);
        builder.define(DATA_COATING, "");
    }

    /** The carried weapon copy (also the item given back on catch). */
    public ItemStack getItem() {
        return entityData.get(DATA_ITEM);
    }

    /** Stores a single-item copy. */
    public void setItem(ItemStack item) {
        // Always a single item, whatever count the source stack had.
        entityData.set(DATA_ITEM, item.copyWithCount(1));
    }

    /** {@code true} once the disc turns for home. */
    public boolean isReturning() {
        return entityData.get(DATA_RETURNING);
    }

    private void setReturning(boolean returning) {
        entityData.set(DATA_RETURNING, returning);
    }

    /** The carried weapon's tier, else iron. */
    private ChakramTier tier() {
        // A non-chakram weapon takes iron's ricochetSpeed on the return.
        return getItem().getItem() instanceof ChakramItem disc ? disc.tier() : ChakramTier.IRON;
    }

    /**
     * The disc's THROWN base damage for the carried weapon: a chakram's tier damage, otherwise 1 plus the
     * weapon's flat main-hand attack damage modifiers, falling back to the iron tier when it has none.
     */
    private float thrownDamage(ItemStack item) {
        if (item.getItem() instanceof ChakramItem disc) return disc.tier().damage;
        float base = 1f;
        boolean found = false;
        ItemAttributeModifiers mods = item.getOrDefault(DataComponents.ATTRIBUTE_MODIFIERS, ItemAttributeModifiers.EMPTY);
        // Summed over all matching entries. Only flat ADD_VALUE main-hand damage counts, so a +5
        // sword gives 6; multiplied modifiers are ignored.
        for (ItemAttributeModifiers.Entry entry : mods.modifiers()) {
            if (entry.attribute().is(Attributes.ATTACK_DAMAGE) && entry.slot().test(EquipmentSlot.MAINHAND)
                    && entry.modifier().operation() == AttributeModifier.Operation.ADD_VALUE) {
                base += (float) entry.modifier().amount();
                found = true;
            }
        }
        // A weapon with no flat attack damage uses the iron tier's damage.
        return found ? base : ChakramTier.IRON.damage;
    }

    @Override
    public void tick() {
        super.tick();
        if (isRemoved()) return;
        // Clients only turn the disc; position and velocity come from the server.
        if (level().isClientSide()) {
            updateFacing();
            return;
        }
        Vec3 pos = position();
        if (isReturning()) {
            tickReturning(pos);
        } else {
            tickFlying(pos);
        }
        // Recompute facing once per server tick so the synced rotations track the arc.
        updateFacing();
    }

    /**
     * Tries to BREAK the block the disc is about to hit rather than ricochet off it — blocks tagged
     * {@code ModTags.Blocks.CHAKRAM_DESTRUCTION}. The block is destroyed without drops.
     *
     * @return {@code true} when the block is breakable and the disc should fly ON rather than treating the hit
     *         as a wall
     */
    private boolean tryBreakDestructible(BlockHitResult hit) {
        BlockState state = level().getBlockState(hit.getBlockPos());
        if (!state.is(ModTags.Blocks.CHAKRAM_DESTRUCTION)) return false;
        if (level() instanceof ServerLevel sl) {
            sl.destroyBlock(hit.getBlockPos(), false, this);
            sl.sendParticles(ParticleTypes.CRIT, hit.getLocation().x, hit.getLocation().y, hit.getLocation().z,
                    6, 0.2, 0.2, 0.2, 0.1);
        }
        return true;
    }

    // ===== Outbound flight =====

    private void tickFlying(Vec3 pos) {
        Vec3 vel = getDeltaMovement();
        Vec3 next = pos.add(vel);

        // Fluids are ignored, so water slows the disc through drag rather than stopping it.
        BlockHitResult blockHit = (BlockHitResult) level().clip(
                new ClipContext(pos, next, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this));
        boolean blocked = blockHit.getType() == HitResult.Type.BLOCK;
        // Entity hits stop at the impact point, so nothing behind the wall is struck this tick.
        Vec3 entityEnd = blocked ? blockHit.getLocation() : next;

        // Entity damage FIRST, against the clipped leg: a disc hitting someone AND a wall in the same tick
        // still damages them.
        if (level() instanceof ServerLevel serverLevel) {
            hitEntities(serverLevel, pos, entityEnd);
            // Stop if the disc was removed during the strikes.
            if (isRemoved()) return;
        }

        // onHitBlock has already placed the disc and set its velocity, so skip the move below; a
        // broken block instead lets the disc travel its full step to next.
        if (blocked) {
            // A broken block stops nothing: the disc flies on through the gap.
            if (!tryBreakDestructible(blockHit)) {
                onHitBlock(blockHit, vel);
                return;
            }
        }

        setPos(next.x, next.y, next.z);
        double drag = isInWater() ? WATER_DRAG : AIR_DRAG;
        // Re-read the velocity: each strike in hitEntities has cut it by 10%, and using the
        // earlier vel would undo that.
        vel = getDeltaMovement();
        // Drag first, then gravity. In air, (1, 0, 0) becomes (0.99, -0.012, 0) the next tick.
        setDeltaMovement(vel.x * drag, vel.y * drag - GRAVITY, vel.z * drag);
        flightTicks++;
        // Turns home on the tick flightTicks reaches the leash.
        if (level() instanceof ServerLevel && flightTicks >= maxFlightTicks) {
            startReturning();
        }
    }

    /**
     * The disc struck geometry: ricochet, graze, or stop — by block tag and angle of attack.
     *
     * <p><b>Ricochet</b> mirrors the velocity across the surface normal: the reflected vector is the
     * velocity minus twice its projection onto the normal. Shallow impacts ({@link #GRAZE_THRESHOLD})
     * scrape along the face instead, and the {@code ModTags.Blocks.NO_RICOCHET} tag stops the disc and
     * sends it home.
     */
    private void onHitBlock(BlockHitResult hit, Vec3 vel) {
        // Settle just off the impact plane so the next frame's clip doesn't read "already inside".
        Direction face = hit.getDirection();
        Vec3 normal = new Vec3(face.getStepX(), face.getStepY(), face.getStepZ());
        // 0.05 out along the face normal.
        Vec3 at = hit.getLocation().add(normal.scale(0.05));
        setPos(at.x, at.y, at.z);

        // Block-specific reaction first.
        BlockState state = level().getBlockState(hit.getBlockPos());
        boolean server = level() instanceof ServerLevel;
        // The block reacts on the server only.
        if (server) state.onProjectileHit(level(), state, hit, this);

        double flight = vel.dot(normal); // negative = approaching the surface
        double speed = vel.length();
        // Example: (0.5, -0.5, 0) hitting a top face with normal (0, 1, 0) gives flight -0.5 and
        // reflects to (0.5, 0.5, 0).
        Vec3 reflected = vel.subtract(normal.scale(2.0 * flight));

        // Order matters: NO_RICOCHET wins over BOUNCY, and both are checked before the graze and
        // bounce-count tests.
        if (state.is(ModTags.Blocks.NO_RICOCHET)) {
            // Soft surface: stop and turn home.
            setDeltaMovement(vel.scale(0.05));
            if (server) {
                thud(0.8f, 1.0f);
                startReturning();
            }
            return;
        }
        if (state.is(ModTags.Blocks.BOUNCY)) {
            // Bounce-pad surface: reflection with energy added (>1.0). Checked before the graze test so a
            // pad bounces the disc at any angle, and it costs no ricochet.
            setDeltaMovement(reflected.scale(1.05));
            if (server) {
                sound(AscSounds.CHAKRAM_RICOCHET.get(), 0.6f, 1.6f);
            }
            return;
        }
        // Example: (1, -0.1, 0) on a floor has flight -0.1 and speed about 1.005. Since 0.1 <
        // 0.221, it grazes.
        if (-flight < GRAZE_THRESHOLD * speed) {
            // Grazing blow: damp the into-surface component, keep most of the sliding one — it scrapes
            // along and loses momentum instead of bouncing.
            Vec3 along = vel.subtract(normal.scale(flight));
            // For that graze, along is (1, 0, 0), giving (0.93, 0.045, 0): a slight lift off the
            // face keeps the next clip from hitting it again at once.
            setDeltaMovement(along.scale(0.93).add(normal.scale(-flight * 0.45)));
            return;
        }
        // With no bounces left the disc rebounds weakly and goes home, so the decrement below is
        // skipped.
        if (server && ricochetsLeft <= 0) {
            // Out of bounces — a weak rebound, then home.
            setDeltaMovement(reflected.scale(0.35));
            thud(0.7f, 1.2f);
            startReturning();
            return;
        }
        ricochetsLeft--;
        // Example: an unenchanted full-charge throw leashes at 12 ticks, then 18 and 24 after its
        // two bounces.
        maxFlightTicks += FLIGHT_TICKS_PER_RICOCHET; // each bounce is a fresh, longer leash
        hitThisLeg.clear();                       // a new leg makes former victims hittable again
        setDeltaMovement(reflected.scale(0.85));
        if (level() instanceof ServerLevel serverLevel) {
            sound(AscSounds.CHAKRAM_RICOCHET.get(), 0.9f, 0.9f + random.nextFloat() * 0.3f);
            serverLevel.sendParticles(ParticleTypes.CRIT, at.x, at.y, at.z, 8, 0.1, 0.1, 0.1, 0.3);
        }
    }

    // ===== Return flight =====

    private void tickReturning(Vec3 pos) {
        // Phasing Recall: portal particles while the disc passes through solid blocks.
        if (phasingRecall && level() instanceof ServerLevel sl && level().getBlockState(BlockPos.containing(pos)).isSolid()) {
            sl.sendParticles(ParticleTypes.PORTAL, pos.x, pos.y, pos.z, 3, 0.1, 0.1, 0.1, 0.05);
        }
        Entity owner = getOwner();
        boolean server = level() instanceof ServerLevel;
        // A dead, spectating or other-dimension owner has no catch point; the disc drops instead.
        if (owner == null || !owner.isAlive() || owner.isSpectator() || owner.level() != level()) {
            if (server) dropAsItem(); // no home to return to
            return;
        }
        returnTicks++;
        if (server && returnTicks > MAX_RETURN_TICKS) {
            dropAsItem(); // snagged somewhere for too long
            return;
        }

        // Aim 0.45 below the eye.
        Vec3 toOwner = owner.getEyePosition().subtract(0, 0.45, 0).subtract(pos); // a little below the eye
        double distance = toOwner.length();
        // The catch is a radius around the thrower that scales with their width.
        double catchRadius = 1.2 + owner.getBbWidth() * 0.5;
        if (server && distance < catchRadius) {
            catchBy(owner);
            return;
        }
        // Swift Return: +0.35 base return speed per level.
        if (swiftReturn < 0) swiftReturn = enchantLevel(AscEnchantments.SWIFT_RETURN); // safety net for a restored disc
        // Example: Swift Return II gives (1.1 + 0.7) = 1.8 times the tier's ricochetSpeed.
        double speed = (1.1 + 0.35 * swiftReturn) * tier().ricochetSpeed;
        // returnTicks is at least 1 here, so turn starts at 0.45 and reaches the full 1.0 from the
        // seventh tick of the return.
        double turn = Math.min(1.0, 0.35 + returnTicks / 10.0); // speed ramp over the first ticks of the return
        // The step is clamped to the remaining distance so it cannot overshoot. The length check
        // avoids dividing by zero when the disc sits on the target point.
        Vec3 desired = distance > 1.0e-6
                ? toOwner.scale(Math.min(speed * turn, distance) / distance)
                : Vec3.ZERO;
        // Velocity blend off the previous velocity so the arc sweeps around instead of kinking.
        Vec3 vel = getDeltaMovement().scale(0.55).add(desired.scale(0.45));
        // Floor at 60% of the desired step, so blending against an opposing old velocity cannot
        // cancel the return.
        if (vel.length() < desired.length() * 0.6) vel = desired.scale(0.6); // never stall

        Vec3 next = pos.add(vel);

        // Blocks on the return leg break like outbound ones; anything else stops the disc and drops it.
        // Phasing Recall skips the test entirely and passes through.
        if (!phasingRecall) {
            BlockHitResult brk = (BlockHitResult) level().clip(
                    new ClipContext(pos, next, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this));
            if (brk.getType() == HitResult.Type.BLOCK && !tryBreakDestructible(brk)) {
                // Backs off 0.05 along the hit face before dropping, so the item entity spawns
                // outside the block.
                Vec3 at = brk.getLocation().add(brk.getDirection().getStepX() * 0.05,
                        brk.getDirection().getStepY() * 0.05, brk.getDirection().getStepZ() * 0.05);
                setPos(at.x, at.y, at.z);
                setDeltaMovement(Vec3.ZERO);
                if (server) {
                    thud(0.6f, 1.0f);
                    dropAsItem();
                }
                return;
            }
        }

        if (server) {
            // Entities are only struck once the block test has let the step through.
            hitEntities((ServerLevel) level(), pos, next);
            if (isRemoved()) return;
        }

        setPos(next.x, next.y, next.z);
        setDeltaMovement(vel);
    }

    /** Points the disc's rotation along its current velocity. */
    private void updateFacing() {
        Vec3 v = getDeltaMovement();
        double horizontal = v.horizontalDistance();
        // With no horizontal motion, yaw keeps its last value. Pitch clamps the divisor, so
        // straight up reads as 90 degrees.
        if (horizontal > 1.0e-4) {
            setYRot((float) Math.toDegrees(Math.atan2(v.x, v.z)));
        }
        setXRot((float) Math.toDegrees(Math.atan2(v.y, Math.max(horizontal, 1.0e-4))));
    }

    // ===== Entity strikes =====

    /**
     * Strikes every new entity along the leg from {@code from} to {@code to}. Target boxes are inflated and
     * tested against the segment, so a disc passing THROUGH a body within one tick still strikes it.
     */
    private void hitEntities(ServerLevel level, Vec3 from, Vec3 to) {
        Vec3 delta = to.subtract(from);
        AABB sweep = getBoundingBox().expandTowards(delta).inflate(0.4);
        Entity owner = getOwner();
        for (Entity entity : level.getEntities(this, sweep)) {
            if (!canDiscHit(entity, owner)) continue;
            AABB box = entity.getBoundingBox().inflate(0.35);
            // Broad box inflated by 0.4, narrow box by 0.35: an entity counts if the leg starts
            // inside it or crosses it.
            if (!box.contains(from) && !box.clip(from, to).isPresent()) continue;
            hurt(level, entity, owner);
            if (isRemoved()) return;
        }
    }

    /** Whether {@code entity} is a legitimate target this leg — not the thrower, their mount or pets, nor a disc. */
    private boolean canDiscHit(Entity entity, Entity owner) {
        if (entity == owner || !entity.isAlive()) return false;
        if (hitThisLeg.contains(entity.getId())) return false; // already struck during THIS leg
        if (entity instanceof ChakramEntity) return false;
        // Sharing a root vehicle excludes the thrower's mount and anything riding with them.
        if (owner != null && owner.getRootVehicle() == entity.getRootVehicle()) return false;
        // Never the thrower's own tamed pets.
        if (owner instanceof LivingEntity thrower && entity instanceof TamableAnimal pet && pet.isOwnedBy(thrower)) {
            return false;
        }
        return true;
    }

    /** The actual damage, dealt with the thrown weapon itself. */
    private void hurt(ServerLevel level, Entity entity, Entity owner) {
        // Recorded before damage is attempted, so a rejected hit still uses up this entity for the
        // leg.
        hitThisLeg.add(entity.getId());

        ItemStack item = getItem();
        // Charge scales from 0.45x at power 0 to 1.0x at power 1. Example: base 6 at power 0.5
        // gives 4.35; Razor Edge II adds 1.6 (5.95); returning makes it 4.76, before enchantment
        // modifiers.
        float damage = thrownDamage(item) * (0.45f + 0.55f * power);
        int razor = enchantLevel(AscEnchantments.RAZOR_EDGE);
        if (razor > 0) damage += RAZOR_EDGE_DAMAGE * razor;
        // Returning discs deal reduced damage.
        if (isReturning()) damage *= 0.8f;

        DamageSource source = AscensionDamage.chakram(this, owner != null ? owner : this);
        damage = EnchantmentHelper.modifyDamage(level, item, entity, source, damage);

        // Push, post-attack enchants, coating and the hit sound only follow a hit the target
        // accepted.
        if (entity.hurtServer(level, source, damage)) {
            if (entity instanceof LivingEntity living) {
                // Gentle horizontal push along the flight direction.
                Vec3 push = getDeltaMovement().multiply(1, 0, 1);
                if (push.lengthSqr() > 1.0e-4) {
                    // Push strength runs from 0.3 at power 0 to 0.45 at power 1.
                    push = push.normalize().scale(0.3 + 0.15 * power);
                    living.push(push.x, 0.08, push.z);
                }
                // Knockback, fire, and other weapon enchants apply — the item IS the attack.
                EnchantmentHelper.doPostAttackEffectsWithItemSource(level, entity, source, item);
                // A coated disc applies its coating on contact; thrownElement was snapshotted at throw.
                if (thrownElement != null && owner instanceof ServerPlayer thrower) {
                    QiCoatingService.onThrownHit(thrower, thrownElement, living, damage);
                }
            }
            sound(AscSounds.CHAKRAM_HIT.get(), 0.9f, 1.0f + random.nextFloat() * 0.2f);
        }
        // Speed bleeds a touch per strike.
        setDeltaMovement(getDeltaMovement().scale(0.9));
    }

    // ===== Catching & leaving =====

    private void startReturning() {
        // Safe to call again; only the first call resets the leg and plays the sound.
        if (isReturning()) return;
        setReturning(true);
        // The return is a fresh leg: targets struck outbound can be hit again.
        hitThisLeg.clear();
        returnTicks = 0;
        sound(AscSounds.CHAKRAM_RETURN.get(), 0.7f, 1.0f);
    }

    /**
     * Hands the disc back to a player thrower (nothing is given in creative) and removes it; any other owner
     * gets it dropped as an item.
     */
    private void catchBy(Entity owner) {
        if (owner instanceof Player player) {
            // A copy, so the stack handed back is separate from the disc's synced one.
            if (!creative) giveBack(player, getItem().copy());
            level().playSound(null, player.getX(), player.getY(), player.getZ(),
                    AscSounds.CHAKRAM_CATCH.get(), SoundSource.PLAYERS, 0.7f, 0.95f + random.nextFloat() * 0.15f);
            discard();
            return;
        }
        dropAsItem();
    }

    /**
     * Back to the offhand or the hotbar slot it was thrown from when that is empty, else into the inventory,
     * else dropped at the player's feet.
     */
    private void giveBack(Player player, ItemStack item) {
        Inventory inv = player.getInventory();
        if (slot == OFFHAND_SLOT && player.getOffhandItem().isEmpty()) {
            player.setItemInHand(InteractionHand.OFF_HAND, item);
        } else if (slot >= 0 && slot < 9 && inv.getItem(slot).isEmpty()) {
            inv.setItem(slot, item);
        } else if (!inv.add(item) && !item.isEmpty()) {
            var drop = new ItemEntity(level(), player.getX(), player.getY(), player.getZ(), item);
            drop.setNoPickUpDelay();
            level().addFreshEntity(drop);
        }
    }

    /** Falls as its item (none in creative) and removes the disc. */
    private void dropAsItem() {
        // Creative or an empty item drops nothing, but the disc is still removed.
        if (level() instanceof ServerLevel serverLevel && !creative && !getItem().isEmpty()) {
            var drop = new ItemEntity(serverLevel, getX(), getY(), getZ(), getItem().copy());
            drop.setDefaultPickUpDelay();
            serverLevel.addFreshEntity(drop);
        }
        discard();
    }

    private void thud(float volume, float pitch) {
        sound(AscSounds.CHAKRAM_THUD.get(), volume, pitch);
    }

    private void sound(SoundEvent event, float volume, float pitch) {
        // A null player sends the sound to everyone nearby, thrower included.
        level().playSound(null, getX(), getY(), getZ(), event, SoundSource.PLAYERS, volume, pitch);
    }

    /** Level of {@code key} on the disc's item; {@code 0} off-server or when the registry can't answer. */
    private int enchantLevel(ResourceKey<Enchantment> key) {
        // Server-only: the enchant levels drive gameplay, which is server-authoritative.
        if (!(level() instanceof ServerLevel)) return 0;
        // Any registry failure falls back to level 0.
        try {
            return level().registryAccess().lookup(Registries.ENCHANTMENT)
                    .flatMap(reg -> reg.get(key))
                    .map(holder -> EnchantmentHelper.getItemEnchantmentLevel(holder, getItem()))
                    .orElse(0);
        } catch (RuntimeException e) {
            return 0; // registry can't answer — base rules apply
        }
    }

    // ===== Persistence =====

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        super.addAdditionalSaveData(output);
        // An empty item is not written; on load the disc keeps its EMPTY default.
        if (!getItem().isEmpty()) output.store("Item", ItemStack.CODEC, getItem());
        output.putBoolean("Returning", isReturning());
        output.putFloat("Power", power);
        output.putInt("Slot", slot);
        output.putBoolean("Creative", creative);
        output.putInt("RicochetsLeft", ricochetsLeft);
        output.putInt("FlightTicks", flightTicks);
        output.putInt("MaxFlightTicks", maxFlightTicks);
        output.putBoolean("PhasingRecall", phasingRecall);
        output.putString("QiCoating", entityData.get(DATA_COATING));
        if (thrownElement != null) {
            output.putString("QiCoatingElement", thrownElement.element().toString());
            output.putString("QiCoatingSkill", thrownElement.skill().toString());
        }
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        super.readAdditionalSaveData(input);
        // The item is read first because the PhasingRecall fallback below reads its enchantments.
        input.read("Item", ItemStack.CODEC).ifPresent(this::setItem);
        setReturning(input.getBooleanOr("Returning", false));
        power = input.getFloatOr("Power", 1f);
        slot = input.getIntOr("Slot", OFFHAND_SLOT);
        creative = input.getBooleanOr("Creative", false);
        ricochetsLeft = input.getIntOr("RicochetsLeft", BASE_RICOCHETS);
        flightTicks = input.getIntOr("FlightTicks", 0);
        maxFlightTicks = input.getIntOr("MaxFlightTicks", BASE_FLIGHT_TICKS);
        phasingRecall = input.getBooleanOr("PhasingRecall", enchantLevel(AscEnchantments.PHASING_RECALL) > 0);
        entityData.set(DATA_COATING, input.getStringOr("QiCoating", ""));
        var elementId = Identifier.tryParse(input.getStringOr("QiCoatingElement", ""));
        var skillId = Identifier.tryParse(input.getStringOr("QiCoatingSkill", ""));
        // Absent keys read as "", so a disc saved uncoated restores with no element.
        thrownElement = (elementId == null || skillId == null || elementId.getPath().isEmpty())
                ? null : new QiCoatingSelectionService.Shown(elementId, skillId);
    }

    @Override
    public boolean shouldRenderAtSqrDistance(double distSqr) {
        // Renders within 64 blocks; the comparison is on squared distance.
        return distSqr < 64.0 * 64.0;
    }
}
