/*
 * Events reporting that a skill entered or left an origin source, with the skill's id and its
 * instance. Added and Removed are abstract groups, so a listener on either receives its Post, and
 * a listener on SkillEvent receives both.
 */
package net.dorrinor.ascension.api.ascension.event.skill;

import net.minecraft.resources.Identifier;
import net.neoforged.bus.api.Event;
import net.dorrinor.ascension.api.ascension.core.skill.SkillInstance;
import net.dorrinor.ascension.api.rpg_engine.source.OriginSource;

/**
 * Posted on the game bus when a skill enters or leaves an origin source.
 */
public abstract class SkillEvent extends Event {
    /**
     * All three values are stored as given at construction and never change, so a listener sees
     * the same source, id and instance that the poster passed.
     */
    private final OriginSource source;
    private final Identifier skill;
    private final SkillInstance<?> instance;

    protected SkillEvent(OriginSource source, Identifier skill, SkillInstance<?> instance) {
        this.source = source;
        this.skill = skill;
        this.instance = instance;
    }

    public OriginSource getSource() {return source;}
    public Identifier getSkill() {return skill;}
    public SkillInstance<?> getInstance() {return instance;}

    /**
     * Abstract, so only its Post subclass is ever built and posted.
     */
    public abstract static class Added extends SkillEvent {
        protected Added(OriginSource source, Identifier skill, SkillInstance<?> instance) {
            super(source, skill, instance);
        }

        /**
         * After the skill is in the source and applied to its entities.
         */
        public static class Post extends Added {
            public Post(OriginSource source, Identifier skill, SkillInstance<?> instance) {
                super(source, skill, instance);
            }
        }
    }

    /**
     * Abstract, so only its Post subclass is ever built and posted.
     */
    public abstract static class Removed extends SkillEvent {
        protected Removed(OriginSource source, Identifier skill, SkillInstance<?> instance) {
            super(source, skill, instance);
        }

        /**
         * After the skill has left the source and been taken off its entities.
         */
        public static class Post extends Removed {
            public Post(OriginSource source, Identifier skill, SkillInstance<?> instance) {
                super(source, skill, instance);
            }
        }
    }
}
