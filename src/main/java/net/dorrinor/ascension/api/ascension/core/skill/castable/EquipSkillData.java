/*
 * Holds per-slot equip state for a castable skill. Empty is a stateless singleton for skills that
 * keep no such state.
 */
package net.dorrinor.ascension.api.ascension.core.skill.castable;

import net.minecraft.core.RegistryAccess;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.dorrinor.ascension.api.rpg_engine.source.data_source.util.SerializerHandler;
import net.dorrinor.ascension.api.rpg_engine.source.data_source.util.SyncHandler;

public interface EquipSkillData {

    final class Empty implements EquipSkillData {

        public static final Empty INSTANCE = new Empty();

        /**
         * Reading ignores the input and returns the singleton, and writing stores nothing, so an
         * Empty round-trips through storage as no data.
         */
        public static final SerializerHandler<Empty> SERIALIZER_HANDLER = new SerializerHandler<>() {
            @Override
            public Empty read(ValueInput serialized, RegistryAccess access) {
                return Empty.INSTANCE;
            }

            @Override
            public void write(Empty writable, ValueOutput serialized, RegistryAccess access) {

            }
        };

        public static final SyncHandler<Empty> SYNC_HANDLER = new SyncHandler.UnitSyncHandler<>();

        /**
         * The private constructor keeps INSTANCE the only Empty, which lets the serializer hand it
         * back on every read.
         */
        private Empty() {
        }
    }

}
