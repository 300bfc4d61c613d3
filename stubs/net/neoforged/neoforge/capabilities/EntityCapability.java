// Stand-in for NeoForge's net.neoforged.neoforge.capabilities.EntityCapability (NeoForge can't be had here): only the members the mod calls.
package net.neoforged.neoforge.capabilities;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import org.jspecify.annotations.Nullable;

/** A capability entities may expose; providers are registered per entity type in {@link RegisterCapabilitiesEvent}. */
public final class EntityCapability<T, C> {
    private static final Map<Identifier, EntityCapability<?, ?>> CAPABILITIES = new ConcurrentHashMap<>();

    private final Identifier name;
    private final Class<T> typeClass;
    private final Class<C> contextClass;
    private final Map<EntityType<?>, List<ICapabilityProvider<Entity, C, T>>> providers = new IdentityHashMap<>();

    private EntityCapability(Identifier name, Class<T> typeClass, Class<C> contextClass) {
        this.name = name;
        this.typeClass = typeClass;
        this.contextClass = contextClass;
    }

    @SuppressWarnings("unchecked")
    public static <T, C> EntityCapability<T, C> create(Identifier name, Class<T> typeClass, Class<C> contextClass) {
        return (EntityCapability<T, C>) CAPABILITIES.computeIfAbsent(name, n -> new EntityCapability<>(n, typeClass, contextClass));
    }

    public static <T> EntityCapability<T, Void> createVoid(Identifier name, Class<T> typeClass) {
        return create(name, typeClass, Void.class);
    }

    public Identifier name() { return name; }

    public Class<T> typeClass() { return typeClass; }

    public Class<C> contextClass() { return contextClass; }

    @SuppressWarnings("unchecked")
    <E extends Entity> void addProvider(EntityType<E> type, ICapabilityProvider<? super E, C, T> provider) {
        providers.computeIfAbsent(type, t -> new ArrayList<>()).add((ICapabilityProvider<Entity, C, T>) provider);
    }

    /** What {@code Entity.getCapability} answers: the first non-null value of the providers registered for the entity's type. */
    public @Nullable T getCapability(Entity entity, @Nullable C context) {
        for (ICapabilityProvider<Entity, C, T> provider : providers.getOrDefault(entity.getType(), List.of())) {
            T value = provider.getCapability(entity, context);
            if (value != null) return value;
        }
        return null;
    }

    public boolean isEntityRegistered(EntityType<?> type) { return providers.containsKey(type); }
}
