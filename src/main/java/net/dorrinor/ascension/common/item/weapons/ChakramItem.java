/*
 * Defines a thrown melee weapon whose stats all come from a ChakramTier. buildProperties turns the
 * tier into item properties, and Chakrams.createChakram passes them to the constructor. On use,
 * the item refuses a throw that would break it and starts a cooldown. On the server it then
 * damages itself by one, hands a single item to a new ChakramEntity, launches it along the
 * player's view and plays the throw sound.
 */
package net.dorrinor.ascension.common.item.weapons;

import net.minecraft.core.component.DataComponents;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.stats.Stats;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlotGroup;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.minecraft.world.item.component.Weapon;
import net.minecraft.world.level.Level;
import net.dorrinor.ascension.common.entities.AscEntities;
import net.dorrinor.ascension.common.entities.weapons.ChakramEntity;
import net.dorrinor.ascension.common.sounds.AscSounds;

public class ChakramItem extends Item {
    public static final int COOLDOWN_TICKS = 10;
    public static final float THROW_POWER = 1.0F;
    /** Base launch speed passed to Projectile#shootFromRotation, scaled by the tier's throw speed. */
    public static final float THROW_SPEED = 1.8F;

    private final ChakramTier tier;

    public ChakramItem(ChakramTier tier, Properties props) {
        super(props);
        this.tier = tier;
    }

    public ChakramTier tier() {
        return tier;
    }

    /** Durability, enchantability and attributes come from the tier and must be built before {@link #ChakramItem}. */
    public static Properties buildProperties(ChakramTier tier) {
        // Players have a base attack damage of 1, so subtracting 1 makes the total equal the
        // tier's melee damage: IRON adds 3.0 for a total of 4.0. The -2.4 speed modifier on the
        // base 4.0 gives 1.6 attacks per second.
        ItemAttributeModifiers attrs = ItemAttributeModifiers.builder()
                .add(
                        Attributes.ATTACK_DAMAGE,
                        new AttributeModifier(
                                Item.BASE_ATTACK_DAMAGE_ID,
                                tier.meleeDamage - 1.0F,
                                AttributeModifier.Operation.ADD_VALUE),
                        EquipmentSlotGroup.MAINHAND)
                .add(
                        Attributes.ATTACK_SPEED,
                        new AttributeModifier(
                                Item.BASE_ATTACK_SPEED_ID,
                                -2.4F,
                                AttributeModifier.Operation.ADD_VALUE),
                        EquipmentSlotGroup.MAINHAND)
                .build();

        Properties p = new Properties()
                .setId(Chakrams.itemKey(tier))
                .stacksTo(1)
                .durability(tier.durability)
                .enchantable(tier.enchantability)
                .component(DataComponents.ATTRIBUTE_MODIFIERS, attrs)
                .component(DataComponents.WEAPON, new Weapon(1));
        if (tier.fireResistant()) {
            p.fireResistant();
        }
        if (tier == ChakramTier.NETHERITE) {
            p.rarity(Rarity.UNCOMMON);
        }
        return p;
    }

    @Override
    public void hurtEnemy(ItemStack itemStack, LivingEntity mob, LivingEntity attacker) {
    }

    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        // Refuses the throw, before any cooldown or damage, if one more point would break the
        // stack, so hurtWithoutBreaking below never takes the last point.
        if (stack.nextDamageWillBreak()) {
            return InteractionResult.FAIL;
        }

        // Runs on both client and server, so the cooldown shows on the client at once.
        player.getCooldowns().addCooldown(stack, COOLDOWN_TICKS);

        if (level instanceof ServerLevel serverLevel) {
            // The selected hotbar slot is recorded only for main-hand throws; off-hand throws pass
            // -1 to the entity.
            int slot = hand == InteractionHand.MAIN_HAND ? player.getInventory().getSelectedSlot() : -1;
            boolean creative = player.hasInfiniteMaterials();
            if (!creative) {
                // Damage is applied before the split, so the thrown item carries the reduced
                // durability; creative players take none.
                stack.hurtWithoutBreaking(1, player);
            }

            // Creative players throw a copy and keep their item. Otherwise one item is split off
            // the stack, which empties the hand because chakrams stack to 1.
            ItemStack thrown = creative ? stack.copyWithCount(1) : stack.consumeAndReturn(1, player);
            ChakramEntity chakram = new ChakramEntity(
                    AscEntities.CHAKRAM.get(),
                    serverLevel,
                    player,
                    thrown,
                    THROW_POWER,
                    slot,
                    creative);
            // Launch speed is the base scaled by the tier, with 0.2 spread: IRON throws at 1.8 ×
            // 1.8 = 3.24, SPIRITUAL_STONE at 1.8 × 2.8 = 5.04.
            chakram.shootFromRotation(
                    player,
                    player.getXRot(),
                    player.getYRot(),
                    0.0F,
                    THROW_SPEED * tier.throwSpeed,
                    0.2F);
            serverLevel.addFreshEntity(chakram);
            // A null player sends the sound to every nearby client, the thrower included.
            serverLevel.playSound(
                    (Player) null,
                    player.getX(),
                    player.getY(),
                    player.getZ(),
                    AscSounds.CHAKRAM_THROW.get(),
                    SoundSource.PLAYERS,
                    1.1F,
                    1.15F);
        }

        // Also reached on the client, where no entity is spawned.
        player.awardStat(Stats.ITEM_USED.get(this));
        return InteractionResult.SUCCESS;
    }
}
