package net.dorrinor.ascension.impl.core.skill.castable;

import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.dorrinor.ascension.api.ascension.core.CoreAttachments;
import net.dorrinor.ascension.api.ascension.core.CoreRegistries;
import net.dorrinor.ascension.api.ascension.core.qi_coating.QiCoating;
import net.dorrinor.ascension.api.ascension.core.qi_coating.QiCoatingChannel;
import net.dorrinor.ascension.api.ascension.core.qi_coating.QiCoatingElement;
import net.dorrinor.ascension.api.ascension.core.qi_coating.QiCoatingSelection;
import net.dorrinor.ascension.api.ascension.core.skill.castable.action.SkillAction;
import net.dorrinor.ascension.api.ascension.core.skill.castable.action.SkillActionContext;
import net.dorrinor.ascension.api.ascension.core.source.AscensionOriginSourceHelper;
import net.dorrinor.ascension.api.rpg_engine.source.OriginSource;
import net.dorrinor.ascension.impl.core.skill.passive.PassiveSkill;
import net.dorrinor.ascension.impl.core.skill.passive.PassiveSkillService;

/// The chosen element of every qi coating channel, and the element currently
/// shown on each player's channel.
///
/// A player's paths decide which elements are available, and the chosen one
/// decides which coating is laid out when the channel is shown. Changing the
/// choice while a coating is shown clears the old coating and grows the new
/// one in once the old one has had time to shrink.
public final class QiCoatingSelectionService {

    /// How often (in ticks) a shown or waiting element is rechecked against
    /// the player's paths.
    private static final int PATH_CHECK_INTERVAL = 20;

    /// The elements currently laid out on the body as (player, channel) → the
    /// shown element and the skill behind it.
    private static final Map<Key, Shown> SHOWN = new HashMap<>();

    /// Elements waiting to replace a cleared one, as (player, channel) → the
    /// element waiting to appear and the skill behind it.
    private static final Map<Key, Shown> PENDING = new HashMap<>();

    /// When each pending element grows in (server game time) — the instant
    /// the old coating has finished shrinking.
    private static final Map<Key, Long> PENDING_DUE = new HashMap<>();

    private QiCoatingSelectionService() {
    }

    /// The elements available for a channel to a source: registered elements
    /// carrying the channel, where elements without a path are open to all,
    /// sorted by element order and then by id.
    public static List<Identifier> available(
            OriginSource source,
            QiCoatingChannel channel,
            RegistryAccess registries) {
        // Without a source or registries nothing is available, so resolve gives no element and
        // show clears the channel.
        if (source == null || registries == null) {
            return List.of();
        }
        // Elements without the channel's coating never qualify. Ties on order fall back to the id
        // string, so the list order is fixed however the registry iterates.
        return CoreRegistries.QI_COATING_ELEMENT_REGISTRY.get(registries).entrySet().stream()
                .filter(entry -> entry.getValue().coating(channel).isPresent())
                .filter(entry -> entry.getValue().path()
                        .map(path -> AscensionOriginSourceHelper.hasPath(source, path))
                        .orElse(true))
                .sorted(Comparator.comparingInt((Map.Entry<ResourceKey<QiCoatingElement>, QiCoatingElement> entry) -> entry.getValue().order())
                        .thenComparing(entry -> entry.getKey().identifier().toString()))
                .map(entry -> entry.getKey().identifier())
                .toList();
    }

    /// The channel a castable paints: the first qi coating visual among the
    /// enable actions of the passives it toggles.
    public static Optional<QiCoatingChannel> channelOfCastable(
            Identifier skillId,
            RegistryAccess registries) {
        // Anything that is not an ActiveSkill, including an id that does not resolve to one, has
        // no channel.
        if (!(CoreRegistries.safeAccess(CoreRegistries.SKILL_REGISTRY, skillId, registries)
                instanceof ActiveSkill castable)) {
            return Optional.empty();
        }
        for (SkillAction action : castable.actions()) {
            if (!(action instanceof SkillActions.TogglePassive toggle)) {
                continue;
            }
            if (!(CoreRegistries.safeAccess(CoreRegistries.SKILL_REGISTRY, toggle.skill(), registries)
                    instanceof PassiveSkill passive)) {
                continue;
            }
            // Toggles whose passive carries no QiCoatingVisual are passed over. The first visual
            // found in action order wins, and later ones are ignored.
            for (SkillAction enable : passive.enableActions()) {
                if (enable instanceof SkillActions.QiCoatingVisual(var channel)) {
                    return Optional.of(channel);
                }
            }
        }
        return Optional.empty();
    }

    /// The element a channel should go up with for an entity — the remembered
    /// choice while it is still available, otherwise the first of what it can
    /// hold.
    public static Optional<Identifier> resolve(LivingEntity entity, QiCoatingChannel channel) {
        List<Identifier> available = available(
                AscensionOriginSourceHelper.getEntitySource(entity), channel, entity.registryAccess());
        if (available.isEmpty()) {
            return Optional.empty();
        }
        QiCoatingSelection selection = entity.getData(CoreAttachments.QI_COATING_SELECTION);
        // A remembered choice whose path the entity has since lost is not used, and the fallback
        // below overwrites it.
        Optional<Identifier> remembered = selection.get(channel).filter(available::contains);
        if (remembered.isPresent()) {
            return remembered;
        }
        // No usable choice yet: remember the fallback and sync it.
        Identifier fallback = available.getFirst();
        // This is a write: calling resolve can change and sync the stored choice, including from
        // the periodic path check.
        selection.set(channel, fallback);
        entity.syncData(CoreAttachments.QI_COATING_SELECTION);
        return Optional.of(fallback);
    }

    /// Lays out the entity's coating for a channel — the resolved element's
    /// coating — or clears the channel when it resolves to none.
    public static void show(SkillActionContext context, QiCoatingChannel channel) {
        // Cancel any waiting swap first, so a pending element cannot grow in over this one later.
        Key key = new Key(context.caster().getUUID(), channel);
        PENDING.remove(key);
        PENDING_DUE.remove(key);
        resolve(context.caster(), channel).ifPresentOrElse(
                element -> showElement(context, channel, element),
                () -> clear(context, channel));
    }

    /// Pulls a channel's coating off the body.
    public static void clear(SkillActionContext context, QiCoatingChannel channel) {
        Key key = new Key(context.caster().getUUID(), channel);
        PENDING.remove(key);
        PENDING_DUE.remove(key);
        // Dropping SHOWN here means fireHook finds nothing on this channel from now on.
        SHOWN.remove(key);
        QiCoatingManager.clear(context.caster(), channel, context.skill());
    }

    /// Records a player's choice and swaps a shown element for the new one.
    public static void select(ServerPlayer player, QiCoatingChannel channel, Identifier element) {
        OriginSource source = AscensionOriginSourceHelper.getEntitySource(player);
        // Unavailable elements are ignored without touching the stored choice.
        if (!available(source, channel, player.registryAccess()).contains(element)) {
            return;
        }
        player.getData(CoreAttachments.QI_COATING_SELECTION).set(channel, element);
        player.syncData(CoreAttachments.QI_COATING_SELECTION);
        Key key = new Key(player.getUUID(), channel);
        Shown pending = PENDING.get(key);
        if (pending != null) {
            // Mid-swap: the waiting element becomes the new choice.
            PENDING.put(key, new Shown(element, pending.skill()));
            return;
        }
        Shown shown = SHOWN.get(key);
        // With nothing shown, only the choice is stored and it takes effect the next time show
        // runs. Choosing the shown element again does no swap.
        if (shown == null || shown.element().equals(element)) {
            return;
        }
        // Clear the old coating now and grow the new one in once the old one
        // has had its animation time to shrink.
        ServerLevel level = player.level();
        // The old element's grow time, rounded up from milliseconds to 50 ms ticks. For example,
        // 120 ms gives (120 + 49) / 50 = 3 ticks. 0 ms would give 0, so the minimum of 1 delays
        // the new coating by at least a tick.
        long fadeTicks = Math.max(1L,
                (growMillis(shown.element(), channel, player.registryAccess()) + 49L) / 50L);
        // Until the pending element grows in, shown() is empty for this channel, so its hooks do
        // not run mid-swap.
        SHOWN.remove(key);
        QiCoatingManager.clear(player, channel, shown.skill());
        PENDING.put(key, new Shown(element, shown.skill()));
        PENDING_DUE.put(key, level.getGameTime() + fadeTicks);
    }

    /// The element currently laid out on a channel.
    public static Optional<Shown> shown(UUID playerId, QiCoatingChannel channel) {
        return Optional.ofNullable(SHOWN.get(new Key(playerId, channel)));
    }

    /**
     * An unknown element, or one with no coating for this channel, sets nothing and leaves SHOWN
     * as it was.
     */
    private static void showElement(SkillActionContext context, QiCoatingChannel channel, Identifier elementId) {
        QiCoatingElement element = QiCoatingElement.byId(elementId, context.level().registryAccess());
        Identifier vanilla = element == null ? null : element.coating(channel).orElse(null);
        if (vanilla == null) {
            return;
        }
        LivingEntity caster = context.caster();
        QiCoatingManager.set(caster, channel, vanilla, context.skill());
        SHOWN.put(new Key(caster.getUUID(), channel), new Shown(elementId, context.skill()));
    }

    /// How long an element's coating animation runs on a channel, in
    /// milliseconds — the time a swap waits before growing the new one.
    private static long growMillis(Identifier elementId, QiCoatingChannel channel, RegistryAccess registries) {
        // An unknown element or coating counts as 0 ms, which select raises to one tick.
        QiCoatingElement element = QiCoatingElement.byId(elementId, registries);
        QiCoating coating = element == null ? null
                : element.coating(channel).map(id -> QiCoating.byId(id, registries)).orElse(null);
        return coating == null ? 0L : coating.growMillis();
    }

    /// Grows in pending elements that are due and periodically rechecks the
    /// player's paths.
    private static void tick(ServerPlayer player) {
        ServerLevel level = player.level();
        long gameTime = level.getGameTime();
        for (QiCoatingChannel channel : QiCoatingChannel.values()) {
            Key key = new Key(player.getUUID(), channel);
            Long due = PENDING_DUE.get(key);
            // The due time is reached by game time, so a swap waits across ticks in which this
            // player is not ticked.
            if (due != null && gameTime >= due) {
                Shown pending = PENDING.remove(key);
                PENDING_DUE.remove(key);
                if (pending != null) {
                    // showElement reads only level, caster and skill from the context, so the
                    // remaining fields are left empty.
                    showElement(
                            new SkillActionContext(level, player, pending.skill(), null, null, 0, Map.of()),
                            channel, pending.element());
                }
            }
            // This runs on game times divisible by 20, such as 40 and 60. It runs after a due
            // swap, so a just-grown element is checked on the same tick.
            if (gameTime % PATH_CHECK_INTERVAL != 0) {
                continue;
            }
            checkPath(player, key, channel);
        }
    }

    /// Rechecks one (player, channel): when the shown or waiting element is no
    /// longer available, disables the skill if nothing remains, otherwise
    /// swaps to the resolved element.
    private static void checkPath(ServerPlayer player, Key key, QiCoatingChannel channel) {
        // A shown element takes precedence. Otherwise the element waiting mid-swap is the one
        // checked.
        Shown current = SHOWN.containsKey(key) ? SHOWN.get(key) : PENDING.get(key);
        if (current == null) {
            return;
        }
        List<Identifier> available = available(
                AscensionOriginSourceHelper.getEntitySource(player), channel, player.registryAccess());
        if (available.contains(current.element())) {
            return;
        }
        // Only the skill is disabled here. The maps are left as they are.
        if (available.isEmpty()) {
            // Nothing holdable remains: turn the skill off.
            PassiveSkillService.setEnabled(player, current.skill(), false);
            return;
        }
        Shown pending = PENDING.get(key);
        // Calling resolve also rewrites the stored choice to the first available element and syncs
        // it.
        Identifier fallback = resolve(player, channel).orElse(null);
        // Mid-swap only the waiting element changes. Its due time and skill stay.
        if (pending != null) {
            PENDING.put(key, new Shown(fallback, pending.skill()));
        } else if (fallback != null) {
            // Same path as a player's swap: the old coating shrinks before the
            // new one grows in.
            select(player, channel, fallback);
        }
    }

    /**
     * Drops the bookkeeping only. No coating is cleared on the body here.
     */
    private static void forget(UUID playerId) {
        for (QiCoatingChannel channel : QiCoatingChannel.values()) {
            Key key = new Key(playerId, channel);
            SHOWN.remove(key);
            PENDING.remove(key);
            PENDING_DUE.remove(key);
        }
    }

    /**
     * Map key. Equality is by player UUID and channel.
     */
    private record Key(UUID playerId, QiCoatingChannel channel) {
    }

    /// The element laid out on one (player, channel) — shown or, mid-swap,
    /// waiting — and the skill behind it.
    public record Shown(Identifier element, Identifier skill) {

        /**
         * Null when the element id is not registered. runHook treats that as no hook.
         */
        public QiCoatingElement definition(RegistryAccess registries) {
            return QiCoatingElement.byId(element, registries);
        }
    }

    /// Server event hooks: ticks pending swaps and path checks, and forgets
    /// players on logout.
    @EventBusSubscriber(modid = "ascension")
    public static final class ServerEvents {

        /**
         * Drives pending swaps and path checks for every server player, once per tick.
         */
        @SubscribeEvent
        public static void onPlayerTick(PlayerTickEvent.Post event) {
            if (event.getEntity() instanceof ServerPlayer player) {
                tick(player);
            }
        }

        @SubscribeEvent
        public static void onPlayerLogout(PlayerEvent.PlayerLoggedOutEvent event) {
            // The maps hold server-side state only, so client logouts are skipped.
            if (!event.getEntity().level().isClientSide()) {
                forget(event.getEntity().getUUID());
            }
        }
    }
}
