/*
 * Hides a killer's identity in death messages. concealDeathMessage picks the killer from the
 * damage source or from the victim's kill credit. It asks deathMessageIdentity for the winning
 * disguise among the killer's active concealment skills and passes both to replaceKiller, which
 * rebuilds the message tree recursively. With no killer, a self-kill or no disguise, the original
 * message object is returned unchanged.
 */
package net.dorrinor.ascension.impl.core.skill.concealment;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.dorrinor.ascension.api.ascension.core.skill.SkillInstance;
import net.dorrinor.ascension.api.ascension.core.source.AscensionOriginSourceHelper;
import net.dorrinor.ascension.api.rpg_engine.source.OriginSource;
import net.dorrinor.ascension.impl.core.skill.passive.PassiveSkill;

/**
 * Rewrites kill broadcasts so hidden identities do not leak through death messages.
 *
 * <p>The killer's visible name is replaced wherever it appears, including inside nested
 * translatable arguments, while the message's style and siblings are kept.
 */
public final class ConcealmentService {
    private ConcealmentService() {
    }

    public static Component concealDeathMessage(Component message, ServerPlayer victim, DamageSource damageSource) {
        // A living direct damage-source entity wins; otherwise the victim's kill credit is used,
        // which may be null.
        LivingEntity killer = damageSource.getEntity() instanceof LivingEntity source
                ? source : victim.getKillCredit();
        if (killer == null || killer == victim) {
            return message;
        }
        Component disguise = deathMessageIdentity(killer);
        if (disguise == null) {
            return message;
        }
        return replaceKiller(message, killer, disguise, 0);
    }

    /** Returns the strongest active death-message identity, otherwise null. */
    public static Component deathMessageIdentity(LivingEntity entity) {
        OriginSource source = AscensionOriginSourceHelper.getEntitySource(entity);
        if (source == null) {
            return null;
        }
        Component best = null;
        int bestPriority = Integer.MIN_VALUE;
        String bestId = null;
        // Only concealment skills with passive data that are currently active and define a death
        // message are candidates.
        for (SkillInstance<?> instance : AscensionOriginSourceHelper.getSkillInstances(source)) {
            if (!(instance.getSkill() instanceof ConcealmentSkill skill)
                    || !(instance.getData() instanceof PassiveSkill.Data data)
                    || !skill.isActive(data)
                    || skill.identity().deathMessage().isEmpty()) {
                continue;
            }
            String id = instance.getSkillId().toString();
            // Higher priority wins; on a tie the lexicographically smaller skill id wins, so the
            // result does not depend on iteration order. For example, two priority-5 skills with
            // ids ending in alpha and beta resolve to alpha. The best == null test runs first, so
            // bestId is never compared while still null.
            if (best == null || skill.priority() > bestPriority
                    || skill.priority() == bestPriority && id.compareTo(bestId) < 0) {
                best = skill.identity().deathMessage().get();
                bestPriority = skill.priority();
                bestId = id;
            }
        }
        return best;
    }

    private static Component replaceKiller(
            Component message, LivingEntity killer, Component disguise, int depth) {
        // Caps recursion at 16 nested levels; deeper parts are returned as they are.
        if (depth > 16) return message;
        // Only nested parts may be replaced whole; the top-level message itself never is.
        if (depth > 0 && (message.getString().equals(killer.getDisplayName().getString())
                || message.getString().equals(killer.getName().getString()))) {
            return disguise;
        }
        MutableComponent rebuilt;
        if (message.getContents() instanceof TranslatableContents translated) {
            Object[] original = translated.getArgs();
            Object[] args = original.clone();
            boolean changed = false;
            // Starts at index 1, so the first argument, which in vanilla death messages is the
            // victim, is never rewritten. Component arguments recurse; plain String arguments are
            // swapped only on an exact name match.
            for (int i = 1; i < args.length; i++) {
                if (args[i] instanceof Component component) {
                    Component replacement = replaceKiller(component, killer, disguise, depth + 1);
                    if (replacement != component) {
                        args[i] = replacement;
                        changed = true;
                    }
                } else if (args[i] instanceof String text
                        && (text.equals(killer.getName().getString())
                        || text.equals(killer.getDisplayName().getString()))) {
                    args[i] = disguise;
                    changed = true;
                }
            }
            // A changed argument list builds a new translatable with the same key and fallback.
            // Otherwise plainCopy copies only the contents, which is why the style and siblings
            // are restored below.
            rebuilt = changed ? Component.translatableWithFallback(
                    translated.getKey(), translated.getFallback(), args) : message.plainCopy();
        } else {
            rebuilt = message.plainCopy();
        }
        rebuilt.setStyle(message.getStyle());
        // Siblings recurse one level deeper, so a trailing sibling whose text is exactly the
        // killer's name is replaced too.
        for (Component sibling : message.getSiblings()) {
            rebuilt.append(replaceKiller(sibling, killer, disguise, depth + 1));
        }
        return rebuilt;
    }
}
