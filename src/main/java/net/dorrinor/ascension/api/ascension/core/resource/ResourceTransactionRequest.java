/*
 * Holds one requested change to an entity's resource, naming the resource type by id. allowPartial
 * is passed to ResourceOperation.apply as the opposite of requireFull.
 */
package net.dorrinor.ascension.api.ascension.core.resource;

import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.LivingEntity;

/**
 * One change to an entity's resource. A partial request moves what it can; otherwise the whole
 * amount moves or nothing does.
 */
public record ResourceTransactionRequest(LivingEntity entity, Identifier resourceType, ResourceOperation operation,
                                         double amount, ResourceSourceIdentity source, boolean allowPartial) {

    /**
     * Builds an all-or-nothing request: allowPartial is false.
     */
    public static ResourceTransactionRequest of(LivingEntity entity, Identifier resourceType, ResourceOperation operation,
                                                double amount, ResourceSourceIdentity source) {
        return new ResourceTransactionRequest(entity, resourceType, operation, amount, source, false);
    }
}
