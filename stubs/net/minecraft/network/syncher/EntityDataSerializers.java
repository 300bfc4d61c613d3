// Stand-in for Minecraft's net.minecraft.network.syncher.EntityDataSerializers (the game can't be had here): only the members the mod calls.
package net.minecraft.network.syncher;

import java.util.Optional;
import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

/**
 * These serializers only copy values; Minecraft's also carry a stream codec and are registered
 * under ids so values can be sent to clients.
 */
public final class EntityDataSerializers {
    public static final EntityDataSerializer<Byte> BYTE = EntityDataSerializer.immutable();
    public static final EntityDataSerializer<Integer> INT = EntityDataSerializer.immutable();
    public static final EntityDataSerializer<Long> LONG = EntityDataSerializer.immutable();
    public static final EntityDataSerializer<Float> FLOAT = EntityDataSerializer.immutable();
    public static final EntityDataSerializer<String> STRING = EntityDataSerializer.immutable();
    public static final EntityDataSerializer<Boolean> BOOLEAN = EntityDataSerializer.immutable();
    public static final EntityDataSerializer<Component> COMPONENT = EntityDataSerializer.immutable();
    public static final EntityDataSerializer<Optional<UUID>> OPTIONAL_UUID = EntityDataSerializer.immutable();
    public static final EntityDataSerializer<BlockPos> BLOCK_POS = EntityDataSerializer.immutable();
    public static final EntityDataSerializer<ItemStack> ITEM_STACK = EntityDataSerializer.of(ItemStack::copy);

    private EntityDataSerializers() { }
}
