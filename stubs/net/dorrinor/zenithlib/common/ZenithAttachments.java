// Stand-in for the maker's library net.dorrinor.zenithlib.common.ZenithAttachments (the library can't be had here): written from the mod's calls.
package net.dorrinor.zenithlib.common;

import net.dorrinor.zenithlib.cooldown.EntityCooldownHandler;
import net.dorrinor.zenithlib.custom_attributes.ZenithAttributeHolder;
import net.dorrinor.zenithlib.input.action.ActionManager;
import net.minecraft.world.entity.Entity;
import net.neoforged.neoforge.attachment.AttachmentType;

/** The library's data on entities: made on first use, not saved. */
public final class ZenithAttachments {
    public static final AttachmentType<ActionManager> ACTION_MANAGER = AttachmentType.builder(ActionManager::new).build();
    public static final AttachmentType<ZenithAttributeHolder> ATTRIBUTE_HOLDER = AttachmentType.builder(ZenithAttributeHolder::new).build();
    public static final AttachmentType<EntityCooldownHandler> COOLDOWN_HANDLER =
            AttachmentType.<EntityCooldownHandler>builder(holder -> new EntityCooldownHandler((Entity) holder)).build();

    private ZenithAttachments() {
    }
}
