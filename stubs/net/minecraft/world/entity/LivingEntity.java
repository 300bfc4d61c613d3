// Stand-in for Minecraft's net.minecraft.world.entity.LivingEntity (the game can't be had here): only the members the mod calls.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.core.Holder;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeMap;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingDropsEvent;
import net.neoforged.neoforge.event.entity.living.LivingExperienceDropEvent;
import org.jetbrains.annotations.Nullable;

/** A living thing: health and death, attributes, effects, equipment. Damage is applied as given; no armour or knockback. */
public abstract class LivingEntity extends Entity {
    private final AttributeMap attributes;
    private final Map<Holder<MobEffect>, MobEffectInstance> activeEffects = new LinkedHashMap<>();
    private final Map<EquipmentSlot, ItemStack> equipment = new EnumMap<>(EquipmentSlot.class);
    /** Each slot's stack as of the last tick, whose attribute modifiers are the ones applied. */
    private final Map<EquipmentSlot, ItemStack> lastEquipmentItems = new EnumMap<>(EquipmentSlot.class);
    private float health;
    protected boolean dead;
    public int deathTime;
    public int hurtTime;
    public int hurtDuration = 10;
    protected int attackStrengthTicker;
    public float yBodyRot;
    public float yHeadRot;
    /** Movement input: sideways and forward. */
    public float xxa, zza;
    public boolean swinging;
    public InteractionHand swingingArm = InteractionHand.MAIN_HAND;
    @Nullable private LivingEntity lastHurtByMob;
    private int lastHurtByMobTimestamp;
    @Nullable private DamageSource lastDamageSource;
    protected ItemStack useItem = ItemStack.EMPTY;
    @Nullable private InteractionHand usedItemHand;
    protected int useItemRemaining;
    private int ticksUsingItem;
    private boolean fallFlying;
    protected int lastHurtByPlayerTime;

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        this.attributes = new AttributeMap(DefaultAttributes.getSupplier(type));
        this.health = getMaxHealth();
    }

    public static AttributeSupplier.Builder createLivingAttributes() {
        return AttributeSupplier.builder().add(Attributes.MAX_HEALTH).add(Attributes.KNOCKBACK_RESISTANCE).add(Attributes.MOVEMENT_SPEED)
                .add(Attributes.ARMOR).add(Attributes.SUBMERGED_MINING_SPEED);
    }

    @Override protected void defineSynchedData(net.minecraft.network.syncher.SynchedEntityData.Builder builder) { }
    @Override protected void addAdditionalSaveData(net.minecraft.world.level.storage.ValueOutput output) { }
    @Override protected void readAdditionalSaveData(net.minecraft.world.level.storage.ValueInput input) { }
    @Override public void tick() {
        super.tick();
        attackStrengthTicker++;
        if (hurtTime > 0) hurtTime--;
        if (isUsingItem()) ticksUsingItem++;
        detectEquipmentUpdates();
        tickEffects();
        if (!dead || !isDeadOrDying()) aiStep();
        if (isDeadOrDying()) tickDeath();
    }

    /** Movement and AI of one tick: applies motion (no physics). */
    public void aiStep() {
        Vec3 motion = getDeltaMovement();
        if (motion.lengthSqr() > 1.0E-7) move(MoverType.SELF, motion);
    }

    /** A slot whose stack changed since the last tick: the old stack's attribute modifiers come off, the new one's go on. */
    private void detectEquipmentUpdates() {
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            ItemStack old = lastEquipmentItems.getOrDefault(slot, ItemStack.EMPTY);
            ItemStack current = getItemBySlot(slot);
            if (ItemStack.matches(current, old)) continue;
            old.forEachModifier(slot, (attribute, modifier) -> {
                AttributeInstance instance = attributes.getInstance(attribute);
                if (instance != null) instance.removeModifier(modifier);
            });
            current.forEachModifier(slot, (attribute, modifier) -> {
                AttributeInstance instance = attributes.getInstance(attribute);
                if (instance != null) {
                    instance.removeModifier(modifier.id());
                    instance.addTransientModifier(modifier);
                }
            });
            lastEquipmentItems.put(slot, current.copy());
        }
    }

    private void tickEffects() {
        activeEffects.values().removeIf(effect -> !effect.tick());
    }

    /** Removes the body 20 ticks after death. */
    protected void tickDeath() {
        deathTime++;
        if (deathTime >= 20 && !isRemoved()) remove(RemovalReason.KILLED);
    }

    // --- health and damage ---
    public float getHealth() { return health; }
    public void setHealth(float health) { this.health = Math.clamp(health, 0.0F, getMaxHealth()); }
    public float getMaxHealth() { return (float) getAttributeValue(Attributes.MAX_HEALTH); }
    /**
     * No LivingHealEvent is posted here, unlike NeoForge, where handlers can change or cancel the
     * amount before it is added.
     */
    public void heal(float amount) { if (getHealth() > 0.0F) setHealth(getHealth() + amount); }
    public boolean isDeadOrDying() { return getHealth() <= 0.0F; }
    @Override public boolean isAlive() { return !isRemoved() && getHealth() > 0.0F; }
    /**
     * Always zero here, unlike Minecraft, which returns the entity's current absorption.
     */
    public float getAbsorptionAmount() { return 0.0F; }

    /** Posts LivingDamageEvent.Pre, takes the (possibly changed) damage from health, posts Post, and dies at zero. */
    @Override public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        // No hurt cooldown, armour or absorption here, so every hit lands in full, unlike
        // Minecraft, which ignores weaker hits during invulnerability ticks and reduces damage by
        // armour.
        if (isInvulnerableTo(level, source) || dead || isDeadOrDying() || amount <= 0.0F) return false;
        LivingDamageEvent.Pre pre = NeoForge.EVENT_BUS.post(new LivingDamageEvent.Pre(this, source, amount));
        float damage = Math.max(0.0F, pre.getNewDamage());
        float before = getHealth();
        if (source.getEntity() instanceof LivingEntity attacker) setLastHurtByMob(attacker);
        lastDamageSource = source;
        setHealth(before - damage);
        hurtTime = hurtDuration;
        NeoForge.EVENT_BUS.post(new LivingDamageEvent.Post(this, source, amount, damage, before - getHealth()));
        if (isDeadOrDying()) die(source);
        return true;
    }

    @Override public void kill(ServerLevel level) { hurtServer(level, level.damageSources().genericKill(), Float.MAX_VALUE); }

    /** Posts LivingDeathEvent (cancelling it keeps the entity alive), then the drop events. */
    public void die(DamageSource source) {
        if (isRemoved() || dead) return;
        if (NeoForge.EVENT_BUS.post(new LivingDeathEvent(this, source)).isCanceled()) {
            if (getHealth() <= 0.0F) setHealth(1.0F);
            return;
        }
        dead = true;
        if (level() instanceof ServerLevel server) {
            List<ItemEntity> drops = new ArrayList<>();
            dropEquipment(server, drops);
            LivingDropsEvent dropsEvent = NeoForge.EVENT_BUS.post(new LivingDropsEvent(this, source, drops, lastHurtByPlayerTime > 0));
            if (!dropsEvent.isCanceled()) for (ItemEntity drop : dropsEvent.getDrops()) server.addFreshEntity(drop);
            int xp = getBaseExperienceReward(server);
            LivingExperienceDropEvent xpEvent = NeoForge.EVENT_BUS.post(new LivingExperienceDropEvent(this, getKillCredit() instanceof net.minecraft.world.entity.player.Player p ? p : null, xp));
            if (!xpEvent.isCanceled()) droppedExperience = xpEvent.getDroppedExperience();
        }
    }

    /** Experience handed out at the last death (no orbs are spawned). */
    public int droppedExperience;

    protected int getBaseExperienceReward(ServerLevel level) { return 0; }

    /** Stacks this entity drops on death; none here (no loot tables). */
    protected void dropEquipment(ServerLevel level, List<ItemEntity> drops) { }

    @Nullable public LivingEntity getKillCredit() { return lastHurtByMob; }
    @Nullable public LivingEntity getLastHurtByMob() { return lastHurtByMob; }
    public int getLastHurtByMobTimestamp() { return lastHurtByMobTimestamp; }
    public void setLastHurtByMob(@Nullable LivingEntity mob) {
        lastHurtByMob = mob;
        lastHurtByMobTimestamp = tickCount;
        // Nothing in this stub counts this down, unlike Minecraft, which lowers it every tick.
        if (mob instanceof net.minecraft.world.entity.player.Player) lastHurtByPlayerTime = 100;
    }
    @Nullable public DamageSource getLastDamageSource() { return lastDamageSource; }

    // --- attributes ---
    public AttributeMap getAttributes() { return attributes; }
    @Nullable public AttributeInstance getAttribute(Holder<Attribute> attribute) { return attributes.getInstance(attribute); }
    public double getAttributeValue(Holder<Attribute> attribute) { return attributes.getValue(attribute); }
    public double getAttributeBaseValue(Holder<Attribute> attribute) { return attributes.getBaseValue(attribute); }
    public float getSpeed() { return (float) getAttributeValue(Attributes.MOVEMENT_SPEED); }

    // --- effects ---
    public boolean addEffect(MobEffectInstance effect) { return addEffect(effect, null); }
    /**
     * No event is posted, no immunity is checked and no attribute modifiers of the effect are
     * applied here, unlike NeoForge, which fires MobEffectEvent and applies those modifiers when
     * the effect is added.
     */
    public boolean addEffect(MobEffectInstance effect, @Nullable Entity source) {
        MobEffectInstance old = activeEffects.get(effect.getEffect());
        if (old == null) { activeEffects.put(effect.getEffect(), effect); return true; }
        return old.update(effect);
    }
    public boolean hasEffect(Holder<MobEffect> effect) { return activeEffects.containsKey(effect); }
    @Nullable public MobEffectInstance getEffect(Holder<MobEffect> effect) { return activeEffects.get(effect); }
    public boolean removeEffect(Holder<MobEffect> effect) { return activeEffects.remove(effect) != null; }
    public Collection<MobEffectInstance> getActiveEffects() { return activeEffects.values(); }
    public Map<Holder<MobEffect>, MobEffectInstance> getActiveEffectsMap() { return activeEffects; }
    public boolean removeAllEffects() { boolean had = !activeEffects.isEmpty(); activeEffects.clear(); return had; }

    // --- equipment and hands ---
    public ItemStack getItemBySlot(EquipmentSlot slot) { return equipment.getOrDefault(slot, ItemStack.EMPTY); }
    public void setItemSlot(EquipmentSlot slot, ItemStack stack) { equipment.put(slot, stack); }
    public void setItemSlot(EquipmentSlot slot, ItemStack stack, boolean insideTransaction) { setItemSlot(slot, stack); }
    public ItemStack getMainHandItem() { return getItemBySlot(EquipmentSlot.MAINHAND); }
    public ItemStack getOffhandItem() { return getItemBySlot(EquipmentSlot.OFFHAND); }
    public ItemStack getItemInHand(InteractionHand hand) { return getItemBySlot(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND); }
    public void setItemInHand(InteractionHand hand, ItemStack stack) { setItemSlot(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND, stack); }
    public boolean isHolding(net.minecraft.world.item.Item item) { return getMainHandItem().is(item) || getOffhandItem().is(item); }
    /**
     * Always right here, unlike Minecraft, where mobs and players can be left-handed.
     */
    public HumanoidArm getMainArm() { return HumanoidArm.RIGHT; }
    public void swing(InteractionHand hand) { swing(hand, false); }
    public void swing(InteractionHand hand, boolean updateSelf) { swinging = true; swingingArm = hand; }
    /**
     * useItemRemaining is not set and nothing ends the use by itself here, unlike Minecraft, which
     * sets it to the item's use duration and finishes the item when it runs out.
     */
    public void startUsingItem(InteractionHand hand) { usedItemHand = hand; useItem = getItemInHand(hand); ticksUsingItem = 0; }
    public void stopUsingItem() { usedItemHand = null; useItem = ItemStack.EMPTY; ticksUsingItem = 0; }
    public void releaseUsingItem() { stopUsingItem(); }
    public boolean isUsingItem() { return usedItemHand != null && !useItem.isEmpty(); }
    public ItemStack getUseItem() { return useItem; }
    public InteractionHand getUsedItemHand() { return usedItemHand == null ? InteractionHand.MAIN_HAND : usedItemHand; }
    public int getTicksUsingItem() { return isUsingItem() ? ticksUsingItem : 0; }
    public int getUseItemRemainingTicks() { return useItemRemaining; }
    /**
     * Always full strength here, unlike Minecraft, which scales it by the ticks since the last
     * attack.
     */
    public float getAttackStrengthScale(float partialTick) { return 1.0F; }
    public void resetAttackStrengthTicker() { attackStrengthTicker = 0; }

    // --- plain states ---
    public boolean onClimbable() { return false; }
    public boolean isFallFlying() { return fallFlying; }
    public boolean isSleeping() { return false; }
    public boolean isBaby() { return false; }
    public boolean canBeSeenAsEnemy() { return !isSpectator() && isAlive(); }
    public boolean canAttack(LivingEntity target) { return target.canBeSeenAsEnemy(); }
    /**
     * Only the level is compared here, unlike Minecraft, which casts a ray between the eyes and
     * fails if a block is in the way.
     */
    public boolean hasLineOfSight(Entity other) { return other.level() == level(); }
    public float getYHeadRot() { return yHeadRot; }
    public void setYHeadRot(float rot) { yHeadRot = rot; }
    public void setYBodyRot(float rot) { yBodyRot = rot; }
    /**
     * Sprinting is ignored and knockback moves nothing here, unlike Minecraft, which sets the
     * sprint flag with its speed bonus and pushes a knocked-back entity away.
     */
    public void setSprinting(boolean sprinting) { }
    public boolean isSprinting() { return false; }
    public void knockback(double strength, double x, double z) { }
}
