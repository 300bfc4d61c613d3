// Stand-in for Minecraft's net.minecraft.world.entity.EntityType (the game can't be had here): only the members the mod calls.
package net.minecraft.world.entity;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import org.jetbrains.annotations.Nullable;

/** A kind of entity: its factory, category and size. */
public class EntityType<T extends Entity> {
    public static final EntityType<Player> PLAYER = register("player",
            Builder.<Player>createNothing(MobCategory.MISC).sized(0.6F, 1.8F));
    public static final EntityType<ItemEntity> ITEM = register("item",
            Builder.<ItemEntity>of(ItemEntity::new, MobCategory.MISC).sized(0.25F, 0.25F));
    public static final EntityType<LightningBolt> LIGHTNING_BOLT = register("lightning_bolt",
            Builder.<LightningBolt>of(LightningBolt::new, MobCategory.MISC).sized(0.0F, 0.0F));
    public static final EntityType<net.minecraft.world.entity.monster.Zombie> ZOMBIE = register("zombie",
            Builder.<net.minecraft.world.entity.monster.Zombie>of(net.minecraft.world.entity.monster.Zombie::new, MobCategory.MONSTER).sized(0.6F, 1.95F));

    private final EntityFactory<T> factory;
    private final MobCategory category;
    private final float width;
    private final float height;
    private final String descriptionId;

    public EntityType(EntityFactory<T> factory, MobCategory category, float width, float height, String descriptionId) {
        this.factory = factory;
        this.category = category;
        this.width = width;
        this.height = height;
        this.descriptionId = descriptionId;
    }

    private static <T extends Entity> EntityType<T> register(String name, Builder<T> builder) {
        ResourceKey<EntityType<?>> key = ResourceKey.create(Registries.ENTITY_TYPE, Identifier.withDefaultNamespace(name));
        return Registry.register(BuiltInRegistries.ENTITY_TYPE, key.identifier(), builder.build(key));
    }

    /** Makes a new entity of this type in the level (not yet added to it). */
    @Nullable public T create(Level level, EntitySpawnReason reason) { return factory.create(this, level); }

    @SuppressWarnings("unchecked")
    public net.minecraft.core.Holder.Reference<EntityType<?>> builtInRegistryHolder() {
        return (net.minecraft.core.Holder.Reference<EntityType<?>>) ((net.minecraft.core.MappedRegistry<EntityType<?>>) BuiltInRegistries.ENTITY_TYPE).wrapAsHolder(this);
    }

    public MobCategory getCategory() { return category; }
    public float getWidth() { return width; }
    public float getHeight() { return height; }
    public String getDescriptionId() { return descriptionId; }
    public Component getDescription() { return Component.translatable(descriptionId); }

    @Override public String toString() { return descriptionId; }

    @FunctionalInterface
    public interface EntityFactory<T extends Entity> {
        @Nullable T create(EntityType<T> type, Level level);
    }

    public static class Builder<T extends Entity> {
        private final EntityFactory<T> factory;
        private final MobCategory category;
        private float width = 0.6F, height = 1.8F;

        private Builder(EntityFactory<T> factory, MobCategory category) { this.factory = factory; this.category = category; }

        public static <T extends Entity> Builder<T> of(EntityFactory<T> factory, MobCategory category) { return new Builder<>(factory, category); }

        public static <T extends Entity> Builder<T> createNothing(MobCategory category) { return new Builder<>((type, level) -> null, category); }

        public Builder<T> sized(float width, float height) { this.width = width; this.height = height; return this; }
        /**
         * This and the six setters below ignore their arguments and return the builder unchanged,
         * unlike Minecraft, where each sets a property of the built type, such as its tracking
         * range or fire immunity.
         */
        public Builder<T> clientTrackingRange(int range) { return this; }
        public Builder<T> updateInterval(int interval) { return this; }
        public Builder<T> passengerAttachments(float... heights) { return this; }
        public Builder<T> eyeHeight(float eyeHeight) { return this; }
        public Builder<T> fireImmune() { return this; }
        public Builder<T> noSave() { return this; }
        public Builder<T> noSummon() { return this; }

        public EntityType<T> build(ResourceKey<EntityType<?>> key) {
            Identifier id = key.identifier();
            // The path is used as it stands, unlike Minecraft, where a slash in the path becomes a
            // dot in the description id.
            return new EntityType<>(factory, category, width, height, "entity." + id.getNamespace() + "." + id.getPath());
        }
    }
}
