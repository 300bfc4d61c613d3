// Stand-in for Minecraft's net.minecraft.world.damagesource.DamageSource (the game can't be had here): only the members the mod calls.
package net.minecraft.world.damagesource;

import java.util.Optional;
import net.minecraft.core.Holder;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;
import org.jetbrains.annotations.Nullable;

/** Who and what dealt damage: the damage type and the direct and causing entities. */
public class DamageSource {
    private final Holder<DamageType> type;
    @Nullable private final ResourceKey<DamageType> key;
    @Nullable private final Entity causingEntity;
    @Nullable private final Entity directEntity;

    public DamageSource(Holder<DamageType> type, @Nullable Entity directEntity, @Nullable Entity causingEntity) {
        this(type, null, directEntity, causingEntity);
    }

    public DamageSource(Holder<DamageType> type, @Nullable Entity entity) { this(type, entity, entity); }

    public DamageSource(Holder<DamageType> type) { this(type, null, null); }

    DamageSource(Holder<DamageType> type, @Nullable ResourceKey<DamageType> key, @Nullable Entity directEntity, @Nullable Entity causingEntity) {
        this.type = type;
        this.key = key != null ? key : type.unwrapKey().orElse(null);
        this.directEntity = directEntity;
        this.causingEntity = causingEntity;
    }

    public Holder<DamageType> typeHolder() { return type; }
    public DamageType type() { return type.value(); }
    public String getMsgId() { return type().msgId(); }
    @Nullable public Entity getEntity() { return causingEntity; }
    @Nullable public Entity getDirectEntity() { return directEntity; }
    public boolean isDirect() { return causingEntity == directEntity; }
    @Nullable public Vec3 getSourcePosition() { return directEntity != null ? directEntity.position() : null; }
    public boolean is(ResourceKey<DamageType> typeKey) { return typeKey.equals(key); }
    public Optional<ResourceKey<DamageType>> typeKey() { return Optional.ofNullable(key); }

    /**
     * The game falls back to the victim's kill credit when the source names no entity, and uses
     * the .item message when the killer holds a named item; this stub uses only the source's own
     * entities.
     */
    public Component getLocalizedDeathMessage(LivingEntity victim) {
        String id = "death.attack." + getMsgId();
        Entity killer = causingEntity != null ? causingEntity : directEntity;
        return killer != null ? Component.translatable(id + ".player", victim.getDisplayName(), killer.getDisplayName())
                : Component.translatable(id, victim.getDisplayName());
    }

    @Override public String toString() { return "DamageSource (" + getMsgId() + ")"; }
}
