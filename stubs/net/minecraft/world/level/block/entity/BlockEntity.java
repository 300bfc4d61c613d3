// Stand-in for Minecraft's net.minecraft.world.level.block.entity.BlockEntity (the game can't be had here): per-block data the mod's block entities keep and save.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.TagValueInput;
import net.minecraft.world.level.storage.TagValueOutput;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.neoforged.neoforge.attachment.AttachmentHolder;
import org.jspecify.annotations.Nullable;

public abstract class BlockEntity extends AttachmentHolder {
    private final BlockEntityType<?> type;
    protected final BlockPos worldPosition;
    protected @Nullable Level level;
    private BlockState blockState;
    protected boolean remove;
    private boolean changed;

    /**
     * Nothing checks that the type accepts the state, unlike Minecraft, which throws when the
     * block is not one of the type's valid blocks.
     */
    public BlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        this.type = type;
        this.worldPosition = pos.immutable();
        this.blockState = state;
    }

    public BlockEntityType<?> getType() { return type; }
    public BlockPos getBlockPos() { return worldPosition; }
    public BlockState getBlockState() { return blockState; }
    public void setBlockState(BlockState state) { this.blockState = state; }
    public @Nullable Level getLevel() { return level; }
    public void setLevel(Level level) { this.level = level; }
    public boolean hasLevel() { return level != null; }

    /** Marks the data as changed (to be saved); read back by {@link #isChanged()}. */
    public void setChanged() { changed = true; }
    /**
     * setChanged only sets this flag, unlike Minecraft, where it also tells the level the chunk
     * needs saving and updates comparators.
     */
    public boolean isChanged() { return changed; }

    public boolean isRemoved() { return remove; }
    public void setRemoved() { remove = true; }
    public void clearRemoved() { remove = false; }

    protected void saveAdditional(ValueOutput output) {}
    protected void loadAdditional(ValueInput input) {}

    public final void saveWithoutMetadata(ValueOutput output) { saveAdditional(output); }

    public final CompoundTag saveWithoutMetadata(HolderLookup.Provider registries) {
        TagValueOutput output = TagValueOutput.create();
        saveAdditional(output);
        return output.buildResult();
    }

    public final void loadWithComponents(ValueInput input) { loadAdditional(input); }

    public final void loadWithComponents(CompoundTag tag, HolderLookup.Provider registries) { loadAdditional(TagValueInput.create(registries, tag)); }

    /** Called when the block is replaced, before the block entity goes. */
    public void preRemoveSideEffects(BlockPos pos, BlockState state) {}

    public CompoundTag getUpdateTag(HolderLookup.Provider registries) { return new CompoundTag(); }

    public @Nullable Packet<ClientGamePacketListener> getUpdatePacket() { return null; }
}
