/*
 * Runs resource transactions. It finds the ResourceType in the registry, checks that the type
 * covers the entity, applies the operation, and then lets the type react through afterApply. Every
 * failure returns the shared FAILED result, with 0 applied.
 */
package net.dorrinor.ascension.api.ascension.core.resource;

import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.Player;
import net.dorrinor.ascension.impl.resource.AscensionResourceTypes;

/**
 * Applies resource transactions to entities through the registered resource types.
 */
public final class ResourceTransactionService {

    private ResourceTransactionService() {}

    /**
     * Fails, changing nothing, when the resource type is not registered or does not cover the
     * entity.
     */
    public static Result transact(ResourceTransactionRequest request) {
        // The type is looked up on each call, so whatever is registered at that moment is used.
        ResourceType type = AscensionResourceTypes.RESOURCE_TYPE_REGISTRY.getValue(request.resourceType());
        if (type == null || request.entity() == null || !type.supports(request.entity())) return Result.FAILED;
        // allowPartial is inverted here: a partial request may move less than asked for, and a
        // full one must move all of it.
        ResourceOperation.Application application = request.operation().apply(type, request.entity(), request.amount(), !request.allowPartial());
        if (!application.succeeded()) return Result.FAILED;
        // afterApply runs only after a successful operation, so a failed all-or-nothing request
        // triggers no follow-up.
        type.afterApply(request.entity(), request.operation(), application, request);
        return new Result(true, application.applied());
    }

    /** Takes up to {@code amount} of the resource; the result tells how much was taken. */
    public static Result drain(Player player, Identifier resourceType, ResourceSourceIdentity source, double amount) {
        // Always allows partial, so draining more than is available takes what there is and still
        // succeeds; appliedAmount gives the real amount.
        return transact(new ResourceTransactionRequest(player, resourceType, ResourceOperation.CONSUME, amount, source, true));
    }

    public record Result(boolean succeeded, double appliedAmount) {
        /**
         * A single shared instance for every failure; its appliedAmount is always 0.
         */
        static final Result FAILED = new Result(false, 0.0);
    }
}
