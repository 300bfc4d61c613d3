/*
 * Contract for a skill definition. It supplies display text, reacts when an instance is added to
 * or removed from an origin source, and applies or removes its effects on a living entity. It also
 * creates, saves and syncs the per-instance data of type D. Each callback receives the
 * SkillInstance that carries that data.
 */
package net.dorrinor.ascension.api.ascension.core.skill;

import net.minecraft.core.RegistryAccess;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.LivingEntity;
import net.dorrinor.ascension.api.ascension.datapack.skill.SkillType;
import net.dorrinor.ascension.api.rpg_engine.source.OriginSource;
import net.dorrinor.ascension.api.rpg_engine.source.data_source.util.SerializerHandler;
import net.dorrinor.ascension.api.rpg_engine.source.data_source.util.SyncHandler;

public interface Skill<D extends SkillData> {

    SkillType getType();

    Component getName();

    Component getDescription();

    void onAdded(OriginSource originSource, SkillInstance<D> skillInstance);

    void onRemoved(OriginSource originSource, SkillInstance<D> skillInstance);

    void applyToEntity(LivingEntity target, SkillInstance<D> skillInstance);

    void removeFromEntity(LivingEntity target, SkillInstance<D> skillInstance);

    D newData(RegistryAccess access);

    SerializerHandler<D> serializerHandler();

    SyncHandler<D> syncHandler();

}
