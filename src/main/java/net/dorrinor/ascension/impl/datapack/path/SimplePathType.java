/*
 * Decodes a datapack path into a SimplePath from its name, its description, a required list of
 * major realms and an optional progress action holder. The codec is built once and shared by every
 * call to codec(). The four fields are passed by position to SimplePath's constructor.
 */
package net.dorrinor.ascension.impl.datapack.path;

import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.List;
import java.util.UUID;

import net.minecraft.network.chat.ComponentSerialization;
import net.dorrinor.ascension.api.ascension.core.path.Path;
import net.dorrinor.ascension.api.ascension.core.progression.ProgressActionHolder;
import net.dorrinor.ascension.api.ascension.datapack.path.PathType;
import net.dorrinor.ascension.impl.core.path.realms.MajorRealmDefinition;
import net.dorrinor.ascension.impl.core.path.simple.SimplePath;

/**
 * {"type": "ascension:simple", "name": ..., "description": ..., "realms": [major realms...],
 * "actions": [listeners run on every realm step, salted "major_minor"]}.
 */
public class SimplePathType extends PathType {

    /**
     * This is the shared default whenever "actions" is omitted. Every such path gets this same
     * holder, with the same random UUID within one run and a different UUID on each launch.
     */
    private static final ProgressActionHolder NO_ACTIONS = new ProgressActionHolder(UUID.randomUUID(), List.of());

    /**
     * Name and description are encoded by calling the getters with a null argument. Field order
     * must match the SimplePath constructor's parameters.
     */
    private static final MapCodec<SimplePath> CODEC = RecordCodecBuilder.mapCodec(instance -> instance.group(
            ComponentSerialization.CODEC.fieldOf("name").forGetter(path -> path.getName(null)),
            ComponentSerialization.CODEC.fieldOf("description").forGetter(path -> path.getDescription(null)),
            MajorRealmDefinition.CODEC.listOf().fieldOf("realms").forGetter(SimplePath::getMajorRealmDefinitions),
            ProgressActionHolder.PROGRESS_HOLDER_CODEC.optionalFieldOf("actions", NO_ACTIONS).forGetter(SimplePath::getProgressActionHolder)
    ).apply(instance, SimplePath::new));

    @Override
    public MapCodec<? extends Path<?>> codec() {
        return CODEC;
    }
}
