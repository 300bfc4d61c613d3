// Stand-in for NeoForge's net.neoforged.neoforge.event.level.BlockEvent (the game can't be had here): only the members the mod calls.
package net.neoforged.neoforge.event.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;
import net.neoforged.neoforge.common.ItemAbility;
import org.jetbrains.annotations.Nullable;

/** Base of the events about one block. */
public abstract class BlockEvent extends Event {
    private final LevelAccessor level;
    private final BlockPos pos;
    private final BlockState state;

    protected BlockEvent(LevelAccessor level, BlockPos pos, BlockState state) {
        this.level = level;
        this.pos = pos;
        this.state = state;
    }

    public LevelAccessor getLevel() { return level; }
    public BlockPos getPos() { return pos; }
    public BlockState getState() { return state; }

    public static class BreakEvent extends BlockEvent implements ICancellableEvent {
        private final Player player;

        public BreakEvent(LevelAccessor level, BlockPos pos, BlockState state, Player player) { super(level, pos, state); this.player = player; }

        public Player getPlayer() { return player; }
    }

    /** Posted when a tool would change a block (tilling, stripping...); the listeners may change or cancel the result. */
    public static class BlockToolModificationEvent extends BlockEvent implements ICancellableEvent {
        private final UseOnContext context;
        private final ItemAbility itemAbility;
        private final boolean simulated;
        private BlockState finalState;

        public BlockToolModificationEvent(BlockState originalState, UseOnContext context, ItemAbility itemAbility, boolean simulated) {
            super(context.getLevel(), context.getClickedPos(), originalState);
            this.context = context;
            this.itemAbility = itemAbility;
            this.simulated = simulated;
            this.finalState = originalState;
        }

        @Nullable public Player getPlayer() { return context.getPlayer(); }
        public ItemStack getHeldItemStack() { return context.getItemInHand(); }
        public ItemAbility getItemAbility() { return itemAbility; }
        public boolean isSimulated() { return simulated; }
        public UseOnContext getContext() { return context; }
        public BlockState getFinalState() { return finalState; }
        public void setFinalState(@Nullable BlockState state) { this.finalState = state; }
    }
}
