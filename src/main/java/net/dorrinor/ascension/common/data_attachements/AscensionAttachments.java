/*
 * Declares the mod's attachment types in one deferred register under the "ascension" namespace.
 * Nothing is registered until register hands that register to the mod event bus, and the suppliers
 * resolve only after that. Each type pairs a default factory with optional saving, syncing to
 * clients and copying onto the respawned player.
 */
package net.dorrinor.ascension.common.data_attachements;

import java.util.List;
import java.util.function.Supplier;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.attachment.AttachmentType;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.neoforged.neoforge.registries.NeoForgeRegistries;
import net.dorrinor.ascension.api.ascension.core.alchemy.medicinal.MedicinalImpurities;
import net.dorrinor.ascension.chunks.atmospheric_qi.ChunkPathAffinityProvider;
import net.dorrinor.ascension.chunks.atmospheric_qi.ChunkQiHandler;
import net.dorrinor.ascension.mob_cultivation.oliver_rewrite.MobConfigurationHolder;
import net.dorrinor.ascension.skill_casting.SkillCastHandler;
import net.dorrinor.ascension.skill_casting.SkillCaster;

/**
 * The mod's data attachments on chunks and entities (beside the core ones of CoreAttachments).
 */
public final class AscensionAttachments {

    public static final DeferredRegister<AttachmentType<?>> ATTACHMENT_TYPES = DeferredRegister.create(NeoForgeRegistries.Keys.ATTACHMENT_TYPES, "ascension");

    /**
     * Serialized with its codec, so chunk qi is saved with the chunk.
     */
    public static final Supplier<AttachmentType<ChunkQiHandler>> CHUNK_QI_HANDLER = ATTACHMENT_TYPES.register("chunk_qi_handler",
            () -> AttachmentType.builder(ChunkQiHandler::new).serialize(ChunkQiHandler.CODEC).build());

    /**
     * Has no serializer, so this data is never written to disk, and each load starts from a new
     * provider.
     */
    public static final Supplier<AttachmentType<ChunkPathAffinityProvider>> CHUNK_AFFINITY_HANDLER = ATTACHMENT_TYPES.register("chunk_affinity_handler",
            () -> AttachmentType.builder(ChunkPathAffinityProvider::new).build());

    /**
     * Starts at 0.0 and 0L. It is copied on death, so a respawned player keeps their impurities.
     */
    public static final Supplier<AttachmentType<MedicinalImpurities.State>> MEDICINAL_IMPURITIES = ATTACHMENT_TYPES.register("medicinal_impurities",
            () -> AttachmentType.builder(() -> new MedicinalImpurities.State(0.0D, 0L)).serialize(MedicinalImpurities.State.CODEC).copyOnDeath().build());

    /**
     * Synced but not saved. The factory casts its holder to LivingEntity, so attaching this to any
     * other holder throws ClassCastException.
     */
    public static final Supplier<AttachmentType<SkillCaster>> ASCENSION_SKILL_CASTER = ATTACHMENT_TYPES.register("skill_caster",
            () -> AttachmentType.builder(holder -> new SkillCaster((LivingEntity) holder)).sync(new SkillCaster.SyncHandler()).build());

    /**
     * Saved, synced and kept across death, unlike the caster above.
     */
    public static final Supplier<AttachmentType<SkillCastHandler>> ASCENSION_SKILL_CAST_HANDLER = ATTACHMENT_TYPES.register("skill_cast_handler",
            () -> AttachmentType.builder(holder -> new SkillCastHandler((LivingEntity) holder))
                    .serialize(new SkillCastHandler.Serializer()).copyOnDeath().sync(new SkillCastHandler.SyncHandler()).build());

    /**
     * Saved but not synced; the holder is cast to Mob, so this fits only mobs.
     */
    public static final Supplier<AttachmentType<MobConfigurationHolder>> MOB_CONFIG_HOLDER = ATTACHMENT_TYPES.register("mob_config_holder",
            () -> AttachmentType.builder(holder -> new MobConfigurationHolder((Mob) holder)).serialize(new MobConfigurationHolder.Serializer()).build());

    /**
     * Defaults to an empty list; it is saved, synced through the stream codec and kept across
     * death.
     */
    public static final Supplier<AttachmentType<PlayerAppearances>> PLAYER_APPEARANCES = ATTACHMENT_TYPES.register("player_appearances",
            () -> AttachmentType.builder(() -> new PlayerAppearances(List.of())).serialize(PlayerAppearances.CODEC).copyOnDeath()
                    .sync(PlayerAppearances.STREAM_CODEC).build());

    private AscensionAttachments() {}

    public static void register(IEventBus bus) {
        ATTACHMENT_TYPES.register(bus);
    }
}
