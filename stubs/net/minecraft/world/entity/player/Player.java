// Stand-in for Minecraft's net.minecraft.world.entity.player.Player (the game can't be had here): only the members the mod calls.
package net.minecraft.world.entity.player;

import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.stats.Stat;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.food.FoodData;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.inventory.PlayerEnderChestContainer;
import net.minecraft.world.item.ItemCooldowns;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.AttackEntityEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import org.jetbrains.annotations.Nullable;

/** A player: inventory (hands are inventory slots), abilities, food, menus. */
public abstract class Player extends LivingEntity {
    private final String playerName;
    private final Inventory inventory = new Inventory(this);
    private final Abilities abilities = new Abilities();
    private final FoodData foodData = new FoodData();
    private final PlayerEnderChestContainer enderChestInventory = new PlayerEnderChestContainer();
    private final ItemCooldowns cooldowns = new ItemCooldowns();
    public final InventoryMenu inventoryMenu;
    public AbstractContainerMenu containerMenu;
    private Vec3 knownSpeed = Vec3.ZERO;

    protected Player(Level level, UUID id, String name) {
        super(EntityType.PLAYER, level);
        this.playerName = name;
        this.uuid = id;
        this.inventoryMenu = new InventoryMenu(inventory, !level.isClientSide(), this);
        this.containerMenu = inventoryMenu;
    }

    public static AttributeSupplier.Builder createAttributes() {
        return LivingEntity.createLivingAttributes().add(Attributes.ATTACK_DAMAGE, 1.0).add(Attributes.MOVEMENT_SPEED, 0.1)
                .add(Attributes.ATTACK_SPEED).add(Attributes.LUCK).add(Attributes.BLOCK_INTERACTION_RANGE)
                .add(Attributes.ENTITY_INTERACTION_RANGE).add(Attributes.ATTACK_KNOCKBACK);
    }

    /** One tick between PlayerTickEvent.Pre and Post. */
    @Override public void tick() {
        NeoForge.EVENT_BUS.post(new PlayerTickEvent.Pre(this));
        Vec3 before = position();
        super.tick();
        knownSpeed = position().subtract(before);
        cooldowns.tick();
        NeoForge.EVENT_BUS.post(new PlayerTickEvent.Post(this));
    }

    @Override public Component getName() { return Component.literal(playerName); }
    public String getScoreboardName() { return playerName; }
    public String getPlainTextName() { return playerName; }
    public Inventory getInventory() { return inventory; }
    public Abilities getAbilities() { return abilities; }
    public FoodData getFoodData() { return foodData; }
    public PlayerEnderChestContainer getEnderChestInventory() { return enderChestInventory; }
    public ItemCooldowns getCooldowns() { return cooldowns; }
    public Vec3 getKnownSpeed() { return knownSpeed; }

    // --- hands are inventory slots ---
    @Override public ItemStack getItemBySlot(EquipmentSlot slot) {
        return switch (slot) {
            case MAINHAND -> inventory.getSelectedItem();
            case OFFHAND -> inventory.getItem(Inventory.SLOT_OFFHAND);
            case FEET -> inventory.getItem(36);
            case LEGS -> inventory.getItem(37);
            case CHEST -> inventory.getItem(38);
            case HEAD -> inventory.getItem(39);
            default -> super.getItemBySlot(slot);
        };
    }

    @Override public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
        switch (slot) {
            case MAINHAND -> inventory.setItem(inventory.getSelectedSlot(), stack);
            case OFFHAND -> inventory.setItem(Inventory.SLOT_OFFHAND, stack);
            case FEET -> inventory.setItem(36, stack);
            case LEGS -> inventory.setItem(37, stack);
            case CHEST -> inventory.setItem(38, stack);
            case HEAD -> inventory.setItem(39, stack);
            default -> super.setItemSlot(slot, stack);
        }
    }

    // --- game mode and reach ---
    public boolean isCreative() { return abilities.instabuild; }
    public boolean hasInfiniteMaterials() { return abilities.instabuild; }
    public boolean isLocalPlayer() { return false; }
    public boolean mayBuild() { return abilities.mayBuild; }
    /**
     * Minecraft also allows it when the stack's adventure-mode rules permit that block.
     */
    public boolean mayUseItemAt(BlockPos pos, Direction face, ItemStack stack) { return abilities.mayBuild; }
    public double blockInteractionRange() { return getAttributeValue(Attributes.BLOCK_INTERACTION_RANGE); }
    public double entityInteractionRange() { return getAttributeValue(Attributes.ENTITY_INTERACTION_RANGE); }
    /**
     * Minecraft measures from the eyes to the nearest point of the box; here the box center
     * counts, or any eye point inside the box grown by the range on every axis, which reaches
     * further near corners.
     */
    public boolean isWithinEntityInteractionRange(Entity entity, double buffer) {
        double range = entityInteractionRange() + buffer;
        return getEyePosition().distanceToSqr(entity.getBoundingBox().getCenter()) <= range * range
                || entity.getBoundingBox().inflate(range).contains(getEyePosition());
    }
    /**
     * Always true here, while Minecraft reads the player's chosen parts.
     */
    public boolean isModelPartShown(PlayerModelPart part) { return true; }

    // --- actions ---
    /** Left-click on an entity: posts AttackEntityEvent, then hits with the attack damage attribute. */
    public void attack(Entity target) {
        if (NeoForge.EVENT_BUS.post(new AttackEntityEvent(this, target)).isCanceled()) return;
        if (!target.isAttackable() || !(level() instanceof ServerLevel server)) return;
        // Flat attribute damage, with no attack strength scaling, critical hits, sweeping,
        // knockback or enchantment bonuses as in Minecraft.
        float damage = (float) getAttributeValue(Attributes.ATTACK_DAMAGE);
        if (target.hurtServer(server, server.damageSources().playerAttack(this), damage) && target instanceof LivingEntity living) {
            setLastHurtMob(living);
        }
        resetAttackStrengthTicker();
    }

    /** Leaves the ground with the jump's upward speed (no gravity pulls it back here). */
    public void jumpFromGround() {
        // Fixed upward speed, while Minecraft scales jump power by the block below and jump boost,
        // adds a sprint push and uses up food.
        setDeltaMovement(getDeltaMovement().x, 0.42, getDeltaMovement().z);
        setOnGround(false);
    }

    @Nullable private LivingEntity lastHurtMob;
    public void setLastHurtMob(LivingEntity entity) { lastHurtMob = entity; }
    @Nullable public LivingEntity getLastHurtMob() { return lastHurtMob; }

    /** Throws a stack out as an item entity in front of the player. */
    @Nullable public ItemEntity drop(ItemStack stack, boolean includeThrowerName) {
        if (stack.isEmpty()) return null;
        // No throw speed is given and includeThrowerName is ignored, while Minecraft tosses the
        // item forward and can record the thrower.
        ItemEntity item = new ItemEntity(level(), getX(), getEyeY() - 0.3, getZ(), stack);
        item.setDefaultPickUpDelay();
        level().addFreshEntity(item);
        return item;
    }

    /**
     * Stats are not recorded here.
     */
    public void awardStat(Stat<?> stat) { }
    public void awardStat(net.minecraft.resources.Identifier stat) { }
    public void awardStat(Stat<?> stat, int amount) { }
    public void displayClientMessage(Component message, boolean overlay) { if (overlay) sendOverlayMessage(message); else sendSystemMessage(message); }
    public void sendOverlayMessage(Component message) { }
    /**
     * Does not call the menu's removed, unlike Minecraft, which lets the menu hand back its items
     * on close.
     */
    public void closeContainer() { containerMenu = inventoryMenu; }
    public void onUpdateAbilities() { }

    /**
     * Never a spectator here, while Minecraft reads the game mode.
     */
    @Override public boolean isSpectator() { return false; }
    @Override public boolean isAlliedTo(Entity other) { return false; }
}
