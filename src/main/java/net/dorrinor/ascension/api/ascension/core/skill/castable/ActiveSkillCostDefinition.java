/*
 * Works out and charges one priced resource for a skill, and a whole list of them. The amount
 * comes from a ScaledValue resolved against a context, with per-call variables laid over the
 * context's own. canPay checks the resource type's current amount against its minimum, and pay
 * consumes through ResourceTransactionService with the skill id as source. payAll checks every
 * cost before it pays any.
 */
package net.dorrinor.ascension.api.ascension.core.skill.castable;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.LivingEntity;
import net.dorrinor.ascension.api.ascension.core.resource.ResourceOperation;
import net.dorrinor.ascension.api.ascension.core.resource.ResourceSourceIdentity;
import net.dorrinor.ascension.api.ascension.core.resource.ResourceTransactionRequest;
import net.dorrinor.ascension.api.ascension.core.resource.ResourceTransactionService;
import net.dorrinor.ascension.api.ascension.core.resource.ResourceType;
import net.dorrinor.ascension.api.ascension.value.ScaledValue;
import net.dorrinor.ascension.impl.resource.AscensionResourceTypes;

import org.jspecify.annotations.Nullable;

/**
 * One price of a skill: an amount of a resource (such as "ascension:qi"), resolved from a scaled
 * value. In data: {"resource": "ascension:qi", "amount": 5}.
 */
public record ActiveSkillCostDefinition(Identifier resource, ScaledValue amount) {

    /**
     * Both keys are required, and the amount is read with ScaledValue's compact codec, which is
     * why the plain number in the class example works.
     */
    public static final Codec<ActiveSkillCostDefinition> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            Identifier.CODEC.fieldOf("resource").forGetter(ActiveSkillCostDefinition::resource),
            ScaledValue.COMPACT_CODEC.fieldOf("amount").forGetter(ActiveSkillCostDefinition::amount)
    ).apply(instance, ActiveSkillCostDefinition::new));

    /**
     * Reads a skill's whole price as a JSON array of cost objects, the form payAll takes.
     */
    public static final Codec<List<ActiveSkillCostDefinition>> LIST_CODEC = CODEC.listOf();

    /**
     * The amount this cost asks in the context; the given variables are laid over the context's.
     */
    public double resolve(ScaledValue.Context context, Map<Identifier, Double> variables) {
        // When there are no extra variables, the context is used as it is and no map is copied.
        if (variables == null || variables.isEmpty()) return amount.resolve(context);
        // Copying the context's map first leaves the caller's context unchanged, and putAll lets a
        // per-call variable win on a shared key: context {a=1, b=2} with variables {b=5} resolves
        // with {a=1, b=5}.
        Map<Identifier, Double> merged = new HashMap<>(context.variables());
        merged.putAll(variables);
        // Rebuilds the context with every field kept except the merged variables.
        return amount.resolve(new ScaledValue.Context(context.source(), context.skill(), context.caster(),
                context.target(), context.progress(), merged));
    }

    /**
     * Whether the entity holds enough of the resource; nothing or less is always affordable.
     */
    public boolean canPay(LivingEntity entity, Identifier skillId, @Nullable LivingEntity target,
                          ScaledValue.Context context, Map<Identifier, Double> variables) {
        double value = resolve(context, variables);
        // A zero or negative amount never reaches the registry, so such a cost passes even for an
        // unknown resource id.
        if (value <= 0) return true;
        ResourceType type = AscensionResourceTypes.RESOURCE_TYPE_REGISTRY.getValue(resource);
        // Fails for an unregistered resource or one the entity cannot hold; otherwise the balance
        // after paying must stay at or above the minimum: amount 10, minimum 0, cost 5 gives 5 and
        // passes, cost 12 gives -2 and fails.
        return type != null && type.supports(entity) && type.getAmount(entity) - value >= type.getMinimum(entity);
    }

    /**
     * Takes the whole amount from the entity, or nothing; true when it was paid.
     */
    public boolean pay(LivingEntity entity, Identifier skillId, @Nullable LivingEntity target,
                       ScaledValue.Context context, Map<Identifier, Double> variables) {
        double value = resolve(context, variables);
        // Mirrors canPay's early return, so a free cost never opens a transaction.
        if (value <= 0) return true;
        // Consumes through the transaction service with the skill id tagged as a SKILL source, and
        // reports only whether the transaction succeeded.
        return ResourceTransactionService.transact(ResourceTransactionRequest.of(entity, resource, ResourceOperation.CONSUME,
                value, ResourceSourceIdentity.of(skillId, ResourceSourceIdentity.Tags.SKILL))).succeeded();
    }

    /**
     * Checks every cost before paying any, so one unaffordable cost leaves every resource untouched.
     */
    public static boolean payAll(List<ActiveSkillCostDefinition> costs, LivingEntity entity, Identifier skillId,
                                 @Nullable LivingEntity target, ScaledValue.Context context, Map<Identifier, Double> variables) {
        // First pass: any unaffordable cost stops here, before anything has been consumed.
        for (ActiveSkillCostDefinition cost : costs) {
            if (!cost.canPay(entity, skillId, target, context, variables)) return false;
        }
        // Second pass: pays in list order and stops at the first payment that reports failure.
        for (ActiveSkillCostDefinition cost : costs) {
            if (!cost.pay(entity, skillId, target, context, variables)) return false;
        }
        return true;
    }
}
