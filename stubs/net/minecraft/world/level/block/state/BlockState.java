// Stand-in for Minecraft's net.minecraft.world.level.block.state.BlockState (the game can't be had here): a block with its property values; states are interned per block.
package net.minecraft.world.level.block.state;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.tags.TagKey;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.BlockHitResult;
import net.neoforged.neoforge.common.ItemAbility;
import org.jspecify.annotations.Nullable;

import java.util.Collection;
import java.util.Map;

public final class BlockState {
    private final Block block;
    private final Map<Property<?>, Comparable<?>> values;

    /** Made only by {@link Block#stateOf}, which interns every combination. */
    public BlockState(Block block, Map<Property<?>, Comparable<?>> values) { this.block = block; this.values = Map.copyOf(values); }

    public Block getBlock() { return block; }
    public Map<Property<?>, Comparable<?>> getValues() { return values; }
    public Collection<Property<?>> getProperties() { return block.getStateDefinition().getProperties(); }
    public boolean hasProperty(Property<?> property) { return values.containsKey(property); }

    @SuppressWarnings("unchecked")
    public <T extends Comparable<T>> T getValue(Property<T> property) {
        Comparable<?> value = values.get(property);
        if (value == null) throw new IllegalArgumentException("Cannot get property " + property + " as it does not exist in " + block);
        return (T) value;
    }

    public <T extends Comparable<T>> java.util.Optional<T> getOptionalValue(Property<T> property) {
        return hasProperty(property) ? java.util.Optional.of(getValue(property)) : java.util.Optional.empty();
    }

    public <T extends Comparable<T>, V extends T> BlockState setValue(Property<T> property, V value) {
        if (!values.containsKey(property)) throw new IllegalArgumentException("Cannot set property " + property + " as it does not exist in " + block);
        Map<Property<?>, Comparable<?>> next = new java.util.HashMap<>(values);
        // The value is not checked against the property's possible values here, whereas the game
        // throws for a value outside them.
        next.put(property, value);
        return block.stateOf(next);
    }

    public boolean is(Block other) { return block == other; }
    public boolean is(Holder<Block> holder) { return holder.value() == block; }

    public boolean is(net.minecraft.core.HolderSet<Block> blocks) { return blocks.contains(BuiltInRegistries.BLOCK.wrapAsHolder(block)); }

    public boolean is(TagKey<Block> tag) {
        return BuiltInRegistries.BLOCK.getResourceKey(block).map(key -> BuiltInRegistries.BLOCK.isInTag(tag, key)).orElse(false);
    }

    public boolean isAir() { return block.properties().isAir(); }
    public boolean canBeReplaced() { return block.properties().isReplaceable(); }
    public boolean isSolid() { return !isAir() && block.properties().hasCollision() && getFluidState().isEmpty(); }
    public boolean blocksMotion() { return isSolid(); }
    public boolean canOcclude() { return block.properties().canOcclude(); }
    /**
     * Level, pos and face are ignored here: a solid, occluding state counts as sturdy on every
     * face, whereas the game tests the shape of that face.
     */
    public boolean isFaceSturdy(BlockGetter level, BlockPos pos, Direction face) { return isSolid() && canOcclude(); }
    public boolean requiresCorrectToolForDrops() { return block.properties().needsCorrectToolForDrops(); }
    public boolean isRandomlyTicking() { return block.properties().ticksRandomly(); }
    public int getLightEmission() { return block.properties().lightEmission(this); }
    public float getDestroySpeed(BlockGetter level, BlockPos pos) { return block.properties().destroyTime(); }
    public SoundType getSoundType() { return block.properties().soundType(); }
    /**
     * Level, pos and entity are ignored here, whereas NeoForge passes them to the block, which can
     * vary the sound by them.
     */
    public SoundType getSoundType(BlockGetter level, BlockPos pos, @Nullable Entity entity) { return getSoundType(); }
    public FluidState getFluidState() { return block.getFluidState(this); }

    /** Tool actions (tilling, flattening, stripping) are game logic the host doesn't have: nothing changes. */
    public @Nullable BlockState getToolModifiedState(UseOnContext context, ItemAbility ability, boolean simulate) { return null; }

    public InteractionResult useWithoutItem(Level level, Player player, BlockHitResult hit) {
        return block.useWithoutItem(this, level, hit.getBlockPos(), player, hit);
    }

    public InteractionResult useItemOn(ItemStack stack, Level level, Player player, InteractionHand hand, BlockHitResult hit) {
        return block.useItemOn(stack, this, level, hit.getBlockPos(), player, hand, hit);
    }

    public void onProjectileHit(Level level, BlockState state, BlockHitResult hit, Projectile projectile) {
        block.onProjectileHit(level, state, hit, projectile);
    }

    public void onPlace(Level level, BlockPos pos, BlockState oldState, boolean movedByPiston) { block.onPlace(this, level, pos, oldState, movedByPiston); }

    @Override public String toString() {
        StringBuilder out = new StringBuilder("Block{").append(BuiltInRegistries.BLOCK.getKey(block)).append('}');
        if (!values.isEmpty()) {
            out.append('[');
            // Each value is printed with its own toString, in the unspecified order of Map.copyOf,
            // whereas the game prints property.getName(value).
            values.forEach((property, value) -> out.append(property.getName()).append('=').append(value).append(','));
            out.setCharAt(out.length() - 1, ']');
        }
        return out.toString();
    }
}
