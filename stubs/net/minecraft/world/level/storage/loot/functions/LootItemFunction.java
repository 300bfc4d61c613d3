// Stand-in for Minecraft's net.minecraft.world.level.storage.loot.functions.LootItemFunction (the game can't be had here): only the members the mod calls.
package net.minecraft.world.level.storage.loot.functions;

import com.mojang.serialization.MapCodec;
import java.util.Set;
import java.util.function.BiFunction;
import net.minecraft.util.context.ContextKey;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.LootContext;

/** Changes a stack a loot table produced. */
public interface LootItemFunction extends BiFunction<ItemStack, LootContext, ItemStack> {
    MapCodec<? extends LootItemFunction> codec();

    default Set<ContextKey<?>> getReferencedContextParams() { return Set.of(); }
}
