/*
 * Declares the entity types that belong to the "ascension" namespace and attaches the live-entity
 * setup they need. Each type is registered lazily through one DeferredRegister, so a builder
 * lambda runs only when the registry is filled. Call register with the mod event bus before then,
 * or the holders are never bound. The two nested subscribers later read the bound holders through
 * get(). One gives each living type its attribute set and the other sets where treasure rats may
 * spawn naturally.
 */
package net.dorrinor.ascension.common.entities;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.SpawnPlacementTypes;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.level.levelgen.Heightmap;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent;
import net.neoforged.neoforge.event.entity.RegisterSpawnPlacementsEvent;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.dorrinor.ascension.common.entities.npc.CultivatorNpcEntity;
import net.dorrinor.ascension.common.entities.rat.TreasureRatEntity;
import net.dorrinor.ascension.common.entities.weapons.ChakramEntity;
import net.dorrinor.ascension.common.entities.weapons.ControlledSwordEntity;
import net.dorrinor.ascension.impl.core.innerworld.InnerWorldGhost;

public class AscEntities {
	private AscEntities() {}

	/**
	 * All holders below come from this one register. Entries are built only after it is attached
	 * to the mod bus in register.
	 */
	public static final DeferredRegister<EntityType<?>> ENTITY_TYPES = DeferredRegister.create(
			BuiltInRegistries.ENTITY_TYPE,
			"ascension"
	);

	/**
	 * Each factory receives the registry id and wraps it in a ResourceKey for build. The key
	 * therefore always matches the registered name.
	 */
	public static final DeferredHolder<EntityType<?>, EntityType<InnerWorldGhost>> GHOST = ENTITY_TYPES.register(
			"inner_world_ghost",
			id -> EntityType.Builder.of(InnerWorldGhost::new, MobCategory.MISC)
					.sized(0.6f, 1.8f)
					.clientTrackingRange(10)
					.updateInterval(3)
					.build(ResourceKey.create(Registries.ENTITY_TYPE, id))
	);

	/**
	 * passengerAttachments sets the height, in blocks above the entity's base, at which a rider is
	 * attached.
	 */
	public static final DeferredHolder<EntityType<?>, EntityType<CushionEntity>> CUSHION = ENTITY_TYPES.register(
			"cushion_entity",
			id -> EntityType.Builder
					.of(CushionEntity::new, MobCategory.MISC)
					.sized(0.5f, 0.5f)
					.passengerAttachments(1.0375f)
					.build(ResourceKey.create(Registries.ENTITY_TYPE, id))
	);

	public static final DeferredHolder<EntityType<?>, EntityType<TreasureRatEntity>> TREASURE_RAT =
			ENTITY_TYPES.register(
					"treasure_rat",
					id -> EntityType.Builder.of(TreasureRatEntity::new, MobCategory.CREATURE)
							.sized(0.5f, 0.35f)
							.clientTrackingRange(8)
							.build(ResourceKey.create(Registries.ENTITY_TYPE, id))
			);

	/**
	 * The explicit type argument pins the builder to ControlledSwordEntity so that the holder's
	 * generic type lines up.
	 */
	public static final DeferredHolder<EntityType<?>, EntityType<ControlledSwordEntity>> CONTROLLED_SWORD =
			ENTITY_TYPES.register(
					"controlled_sword",
					id -> EntityType.Builder.<ControlledSwordEntity>of(ControlledSwordEntity::new, MobCategory.MISC)
							.sized(0.4f, 0.4f)
							.clientTrackingRange(12)
							.updateInterval(1)
							.build(ResourceKey.create(Registries.ENTITY_TYPE, id))
	);

	/**
	 * An explicitly typed lambda stands in for a constructor reference here. Either way, each
	 * spawn creates a new ChakramEntity from the type and level.
	 */
	public static final DeferredHolder<EntityType<?>, EntityType<ChakramEntity>> CHAKRAM =
			ENTITY_TYPES.register(
					"chakram",
					id -> EntityType.Builder.of((EntityType<ChakramEntity> type, net.minecraft.world.level.Level level) -> new ChakramEntity(type, level), MobCategory.MISC)
							.sized(0.6f, 0.6f)
							.clientTrackingRange(8)
							.updateInterval(1)
							.build(ResourceKey.create(Registries.ENTITY_TYPE, id))
	);

	/**
	 * These five types share one factory, size and tracking range through npc(). They differ only
	 * in registry id.
	 */
	public static final DeferredHolder<EntityType<?>, EntityType<CultivatorNpcEntity>> MALE_CULTIVATOR = npc("male_cultivator");
	public static final DeferredHolder<EntityType<?>, EntityType<CultivatorNpcEntity>> FEMALE_CULTIVATOR = npc("female_cultivator");
	public static final DeferredHolder<EntityType<?>, EntityType<CultivatorNpcEntity>> SECT_ELDER = npc("sect_elder");
	public static final DeferredHolder<EntityType<?>, EntityType<CultivatorNpcEntity>> SECT_MASTER = npc("sect_master");
	public static final DeferredHolder<EntityType<?>, EntityType<CultivatorNpcEntity>> YOUNG_MASTER = npc("young_master");

	/**
	 * Registers a cultivator NPC type under the given id. Each call adds a separate registry
	 * entry, so reusing an id here would clash with an earlier one.
	 */
	private static DeferredHolder<EntityType<?>, EntityType<CultivatorNpcEntity>> npc(String id) {
		return ENTITY_TYPES.register(
				id,
				name -> EntityType.Builder.of(CultivatorNpcEntity::new, MobCategory.MISC)
						.sized(0.6f, 1.85f)
						.clientTrackingRange(10)
						.build(ResourceKey.create(Registries.ENTITY_TYPE, name))
		);
	}

	/**
	 * Attaches the deferred register to the mod bus. Without this call none of the holders in this
	 * class is ever bound.
	 */
	public static void register(IEventBus modEventBus) {
		ENTITY_TYPES.register(modEventBus);
	}

	/**
	 * Only the ghost, the treasure rat and the five cultivator types get attribute sets here. The
	 * cushion, sword and chakram get none.
	 */
	@EventBusSubscriber(modid = "ascension")
	public static final class Attributes {
		@SubscribeEvent
		public static void onAttributes(EntityAttributeCreationEvent event) {
			// The ghost receives only the base living attributes, with no type-specific additions.
			event.put(GHOST.get(), LivingEntity.createLivingAttributes().build());
			event.put(TREASURE_RAT.get(), TreasureRatEntity.createAttributes().build());

			// All cultivator NPC types share one attribute set
			AttributeSupplier npcAttributes = CultivatorNpcEntity.createAttributes().build();
			event.put(MALE_CULTIVATOR.get(), npcAttributes);
			event.put(FEMALE_CULTIVATOR.get(), npcAttributes);
			event.put(SECT_ELDER.get(), npcAttributes);
			event.put(SECT_MASTER.get(), npcAttributes);
			event.put(YOUNG_MASTER.get(), npcAttributes);
		}
	}

	@EventBusSubscriber(modid = "ascension")
	public static final class SpawnPlacements {
		@SubscribeEvent
		public static void onSpawnPlacements(RegisterSpawnPlacementsEvent event) {
			// REPLACE overrides any placement already registered for the rat. The rat spawns on
			// the ground at the top of the leaf-ignoring motion-blocking heightmap and uses the
			// vanilla animal spawn check.
			event.register(
					TREASURE_RAT.get(),
					SpawnPlacementTypes.ON_GROUND,
					Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
					Animal::checkAnimalSpawnRules,
					RegisterSpawnPlacementsEvent.Operation.REPLACE
			);
		}
	}
}
