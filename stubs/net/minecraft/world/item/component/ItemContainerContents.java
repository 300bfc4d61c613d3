// Stand-in for Minecraft's net.minecraft.world.item.component.ItemContainerContents (the game can't be had here): the stacks an item holds.
package net.minecraft.world.item.component;

import com.mojang.serialization.Codec;
import net.minecraft.world.item.ItemStack;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

public final class ItemContainerContents {
    public static final ItemContainerContents EMPTY = new ItemContainerContents(List.of());
    public static final Codec<ItemContainerContents> CODEC = Codec.lazyInitialized(() -> ItemStack.OPTIONAL_CODEC.listOf()
            .xmap(ItemContainerContents::fromItems, contents -> contents.items));

    private final List<ItemStack> items;

    private ItemContainerContents(List<ItemStack> items) { this.items = items; }

    public static ItemContainerContents fromItems(List<ItemStack> items) {
        List<ItemStack> copies = new ArrayList<>(items.size());
        for (ItemStack stack : items) copies.add(stack.copy());
        return new ItemContainerContents(List.copyOf(copies));
    }

    public Stream<ItemStack> allItemsCopyStream() { return items.stream().map(ItemStack::copy); }

    public Stream<ItemStack> nonEmptyItemsCopy() { return items.stream().filter(stack -> !stack.isEmpty()).map(ItemStack::copy); }

    public void copyInto(List<ItemStack> destination) {
        for (int i = 0; i < destination.size(); i++) destination.set(i, i < items.size() ? items.get(i).copy() : ItemStack.EMPTY);
    }

    @Override public boolean equals(Object o) {
        if (!(o instanceof ItemContainerContents other) || other.items.size() != items.size()) return false;
        for (int i = 0; i < items.size(); i++) if (!ItemStack.matches(items.get(i), other.items.get(i))) return false;
        return true;
    }

    /**
     * Only the stack count is hashed, so all contents of one size share a hash, unlike the game,
     * which hashes the stacks themselves.
     */
    @Override public int hashCode() { return items.size(); }
}
