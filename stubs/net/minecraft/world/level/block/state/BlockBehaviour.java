// Stand-in for Minecraft's net.minecraft.world.level.block.state.BlockBehaviour (the game can't be had here): a block's plain properties and the hooks a mod block overrides.
package net.minecraft.world.level.block.state;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.BlockHitResult;
import org.jspecify.annotations.Nullable;

import java.util.function.ToIntFunction;

public abstract class BlockBehaviour {
    protected final Properties properties;

    protected BlockBehaviour(Properties properties) { this.properties = properties; }

    public Properties properties() { return properties; }

    /** A block's codec: the properties are not written, a decoded block gets fresh default ones. */
    public static <B extends Block> com.mojang.serialization.MapCodec<B> simpleCodec(java.util.function.Function<Properties, B> factory) {
        return com.mojang.serialization.MapCodec.unit(() -> factory.apply(Properties.of()));
    }

    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        return InteractionResult.PASS;
    }

    protected InteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos, Player player,
                                          InteractionHand hand, BlockHitResult hit) {
        return InteractionResult.TRY_WITH_EMPTY_HAND;
    }

    protected void onProjectileHit(Level level, BlockState state, BlockHitResult hit, Projectile projectile) {}

    /**
     * Returns the fluid set through liquid(); in the game the base method returns an empty fluid
     * state and fluid blocks override it.
     */
    protected FluidState getFluidState(BlockState state) { return properties.fluid; }

    protected void onPlace(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean movedByPiston) {}

    protected void affectNeighborsAfterRemoval(BlockState state, net.minecraft.server.level.ServerLevel level, BlockPos pos, boolean movedByPiston) {}

    /** Plain block settings; only what the mod's blocks set, kept to be read back. */
    public static class Properties {
        float destroyTime;
        float explosionResistance;
        SoundType soundType = SoundType.STONE;
        boolean hasCollision = true;
        boolean canOcclude = true;
        boolean requiresCorrectToolForDrops;
        boolean replaceable;
        boolean isAir;
        boolean randomTicks;
        FluidState fluid = FluidState.EMPTY;
        ToIntFunction<BlockState> lightEmission = state -> 0;
        @Nullable ResourceKey<Block> id;

        public static Properties of() { return new Properties(); }

        public float destroyTime() { return destroyTime; }
        public float explosionResistance() { return explosionResistance; }
        public SoundType soundType() { return soundType; }
        public boolean hasCollision() { return hasCollision; }
        public boolean canOcclude() { return canOcclude; }
        public boolean needsCorrectToolForDrops() { return requiresCorrectToolForDrops; }
        public boolean isReplaceable() { return replaceable; }
        public boolean isAir() { return isAir; }
        public boolean ticksRandomly() { return randomTicks; }
        public int lightEmission(BlockState state) { return lightEmission.applyAsInt(state); }
        public @Nullable ResourceKey<Block> id() { return id; }

        public static Properties ofFullCopy(BlockBehaviour block) {
            Properties from = block.properties, copy = new Properties();
            copy.destroyTime = from.destroyTime; copy.explosionResistance = from.explosionResistance; copy.soundType = from.soundType;
            copy.hasCollision = from.hasCollision; copy.canOcclude = from.canOcclude; copy.requiresCorrectToolForDrops = from.requiresCorrectToolForDrops;
            copy.replaceable = from.replaceable; copy.randomTicks = from.randomTicks; copy.fluid = from.fluid; copy.lightEmission = from.lightEmission;
            return copy;
        }

        public static Properties ofLegacyCopy(BlockBehaviour block) { return ofFullCopy(block); }

        public Properties setId(ResourceKey<Block> id) { this.id = id; return this; }
        public Properties strength(float destroyTime, float explosionResistance) { this.destroyTime = destroyTime; this.explosionResistance = explosionResistance; return this; }
        public Properties strength(float strength) { return strength(strength, strength); }
        public Properties destroyTime(float destroyTime) { this.destroyTime = destroyTime; return this; }
        public Properties explosionResistance(float resistance) { this.explosionResistance = resistance; return this; }
        public Properties instabreak() { return strength(0.0F); }
        public Properties sound(SoundType soundType) { this.soundType = soundType; return this; }
        public Properties noCollision() { this.hasCollision = false; this.canOcclude = false; return this; }
        public Properties noOcclusion() { this.canOcclude = false; return this; }
        public Properties requiresCorrectToolForDrops() { this.requiresCorrectToolForDrops = true; return this; }
        public Properties replaceable() { this.replaceable = true; return this; }
        public Properties air() { this.isAir = true; this.replaceable = true; this.hasCollision = false; return this; }
        public Properties randomTicks() { this.randomTicks = true; return this; }
        public Properties lightLevel(ToIntFunction<BlockState> lightEmission) { this.lightEmission = lightEmission; return this; }
        public Properties liquid(FluidState fluid) { this.fluid = fluid; this.replaceable = true; this.hasCollision = false; return this; }
        /**
         * These three ignore their argument and change nothing; in the game they set the block's
         * drops, map colour and piston push reaction.
         */
        public Properties noLootTable() { return this; }
        public Properties mapColor(Object color) { return this; }
        public Properties pushReaction(Object reaction) { return this; }
    }
}
