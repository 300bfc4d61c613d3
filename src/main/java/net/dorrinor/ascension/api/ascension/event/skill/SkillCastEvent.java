/*
 * Events around a castable skill's cast, all built from one CastingSkillInstance. Start groups Pre
 * and Post so that a listener on Start receives both; End reports the finish; PhaseChanged carries
 * the phase the cast has just left.
 */
package net.dorrinor.ascension.api.ascension.event.skill;

import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;
import net.dorrinor.ascension.api.ascension.core.skill.castable.CastingSkillInstance;

import org.jspecify.annotations.Nullable;

/**
 * Posted on the game bus, on the server only, around a cast of a castable skill.
 */
public abstract class SkillCastEvent extends Event {
    /**
     * getSkill and getCaster read through this cast on every call instead of copying, so they
     * report whatever the cast holds at the moment they are asked.
     */
    private final CastingSkillInstance<?, ?, ?> cast;

    protected SkillCastEvent(CastingSkillInstance<?, ?, ?> cast) {
        this.cast = cast;
    }

    public CastingSkillInstance<?, ?, ?> getCast() {return cast;}
    public Identifier getSkill() {return cast.getSkillId();}
    public LivingEntity getCaster() {return cast.getCaster();}

    /**
     * Abstract, so it is never posted itself; it only lets one listener receive both Pre and Post.
     */
    public abstract static class Start extends SkillCastEvent {
        protected Start(CastingSkillInstance<?, ?, ?> cast) {
            super(cast);
        }

        /**
         * After tryCast passed and before the cast starts; cancelling it stops the cast.
         */
        public static class Pre extends Start implements ICancellableEvent {
            public Pre(CastingSkillInstance<?, ?, ?> cast) {
                super(cast);
            }
        }

        /**
         * After the cast started.
         */
        public static class Post extends Start {
            public Post(CastingSkillInstance<?, ?, ?> cast) {
                super(cast);
            }
        }
    }

    /**
     * After the cast finished, for any reason; the cast's status tells which.
     */
    public static class End extends SkillCastEvent {
        public End(CastingSkillInstance<?, ?, ?> cast) {
            super(cast);
        }
    }

    public static class PhaseChanged extends SkillCastEvent {
        /**
         * May be null. The current phase is not stored here and has to be read from getCast.
         */
        private final @Nullable Identifier previousPhase;

        public PhaseChanged(CastingSkillInstance<?, ?, ?> cast, @Nullable Identifier previousPhase) {
            super(cast);
            this.previousPhase = previousPhase;
        }

        public @Nullable Identifier getPreviousPhase() {return previousPhase;}
    }
}
