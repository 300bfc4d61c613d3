/*
 * Declares the mod's entity data attachments in a deferred register that AscensionCraft attaches
 * to the mod bus. Each supplier resolves to its AttachmentType only after that registration has
 * run, so the getters must not be called during class loading. The entries differ in what they
 * persist: some are saved, synced and kept through death, and the path bonus holder is none of
 * these.
 */
package net.dorrinor.ascension.api.ascension.core;

import java.util.function.Supplier;

import net.minecraft.world.entity.LivingEntity;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.attachment.AttachmentType;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.neoforged.neoforge.registries.NeoForgeRegistries;
import net.dorrinor.ascension.api.ascension.core.path.bonus.PathBonusHolder;
import net.dorrinor.ascension.api.ascension.core.qi_coating.QiCoatingSelection;
import net.dorrinor.ascension.impl.core.entity.LivingEntityData;

/**
 * The mod's core data attachments on entities.
 */
public final class CoreAttachments {

    public static final DeferredRegister<AttachmentType<?>> ATTACHMENT_TYPES = DeferredRegister.create(NeoForgeRegistries.Keys.ATTACHMENT_TYPES, "ascension");

    /**
     * A living entity's origin source, qi and cultivation flags; saved, kept through death and synced.
     */
    public static final Supplier<AttachmentType<LivingEntityData>> ENTITY_DATA = ATTACHMENT_TYPES.register("entity_data",
            () -> AttachmentType.builder(holder -> new LivingEntityData((LivingEntity) holder))
                    .serialize(new LivingEntityData.Serializer())
                    .sync(new LivingEntityData.SyncHandler())
                    .copyOnDeath()
                    .build());

    /**
     * Path bonuses, rebuilt by the modifiers that give them whenever the source is loaded.
     */
    public static final Supplier<AttachmentType<PathBonusHolder>> PATH_BONUS_HOLDER = ATTACHMENT_TYPES.register("path_bonus_holder",
            () -> AttachmentType.builder(PathBonusHolder::new).build());

    /**
     * Saved through the selection codec under the field "selection", synced with its own handler,
     * and copied to the new entity on respawn.
     */
    public static final Supplier<AttachmentType<QiCoatingSelection>> QI_COATING_SELECTION = ATTACHMENT_TYPES.register("qi_coating_selection",
            () -> AttachmentType.builder(QiCoatingSelection::new)
                    .serialize(QiCoatingSelection.CODEC.fieldOf("selection"))
                    .sync(new QiCoatingSelection.SyncHandler())
                    .copyOnDeath()
                    .build());

    private CoreAttachments() {}

    public static void register(IEventBus bus) {
        ATTACHMENT_TYPES.register(bus);
    }
}
