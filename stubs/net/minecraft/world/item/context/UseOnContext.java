// Stand-in for Minecraft's net.minecraft.world.item.context.UseOnContext (the game can't be had here): a right-click of an item on a block.
package net.minecraft.world.item.context;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import org.jspecify.annotations.Nullable;

public class UseOnContext {
    private final @Nullable Player player;
    private final InteractionHand hand;
    private final BlockHitResult hitResult;
    private final Level level;
    private final ItemStack itemStack;

    public UseOnContext(Player player, InteractionHand hand, BlockHitResult hitResult) {
        this(player.level(), player, hand, player.getItemInHand(hand), hitResult);
    }

    public UseOnContext(Level level, @Nullable Player player, InteractionHand hand, ItemStack itemStack, BlockHitResult hitResult) {
        this.player = player; this.hand = hand; this.hitResult = hitResult; this.itemStack = itemStack; this.level = level;
    }

    protected final BlockHitResult getHitResult() { return hitResult; }
    public BlockPos getClickedPos() { return hitResult.getBlockPos(); }
    public Direction getClickedFace() { return hitResult.getDirection(); }
    public Vec3 getClickLocation() { return hitResult.getLocation(); }
    public boolean isInside() { return hitResult.isInside(); }
    public ItemStack getItemInHand() { return itemStack; }
    public @Nullable Player getPlayer() { return player; }
    public InteractionHand getHand() { return hand; }
    public Level getLevel() { return level; }
    public boolean isSecondaryUseActive() { return player != null && player.isShiftKeyDown(); }
    public float getRotation() { return player == null ? 0.0F : player.getYRot(); }

    /** The horizontal direction the player faces (north when there is no player). */
    public Direction getHorizontalDirection() {
        if (player == null) return Direction.NORTH;
        int quarter = Math.floorMod(Math.round(player.getYRot() / 90.0F), 4);
        return switch (quarter) { case 0 -> Direction.SOUTH; case 1 -> Direction.WEST; case 2 -> Direction.NORTH; default -> Direction.EAST; };
    }
}
