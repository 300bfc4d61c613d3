package net.dorrinor.ascension.impl.core.path;

import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.dorrinor.ascension.AscensionCraft;
import net.dorrinor.ascension.api.ascension.core.tribulation.Tribulation;
import net.dorrinor.ascension.api.ascension.core.tribulation.TribulationData;
import net.dorrinor.ascension.api.ascension.core.tribulation.TribulationInstance;
import net.dorrinor.ascension.api.rpg_engine.source.OriginSource;

import org.jspecify.annotations.Nullable;

/**
 * A finished tribulation: its id, its definition and the per-completion data. write() stores the
 * id under "tribulation", but read() takes the id from the caller and reads only "data".
 */
public record CompletedTribulation<T extends TribulationData>(
    Identifier id, Tribulation<T> tribulation, T data) {

  public static <T extends TribulationData> CompletedTribulation<T> of(
      final TribulationInstance<T> instance) {
    return new CompletedTribulation<>(
        instance.getTribulationId(), instance.getTribulation(), instance.getData());
  }

  // A brand-new completion (nothing saved to restore), with data built from the tribulation's
  // definition.
  public static <T extends TribulationData> CompletedTribulation<T> fresh(
      final Identifier id, final Tribulation<T> tribulation) {
    return new CompletedTribulation<>(id, tribulation, tribulation.newData());
  }

  // A corrupted entry is skipped rather than failing the whole load; the player just loses that one
  // completion.
  // The loaded data is then rebased onto the tribulation's current rules (validateLoadedData); a
  // null result loses the completion, the same trade as a corrupt entry.
  public static <T extends TribulationData> @Nullable CompletedTribulation<T> read(
      final Identifier id,
      final Tribulation<T> tribulation,
      final ValueInput input,
      final RegistryAccess access) {
    try {
      final @Nullable T data =
          input
              .read("data", tribulation.getType().dataCodec())
              .map(loaded -> tribulation.validateLoadedData(loaded, access))
              .orElse(null);
      // A missing "data" entry also gives null, which drops the completion.
      return data == null ? null : new CompletedTribulation<>(id, tribulation, data);
    } catch (final Exception e) {
      AscensionCraft.LOGGER.debug("unable to read tribulation");
      return null;
    }
  }

  // Rebase a live completion onto the tribulation's current rules. The result, or fresh data when
  // validation returns null, replaces the data wholesale.
  public CompletedTribulation<T> revalidate(final RegistryAccess access) {
    // Unlike read(), a null from validation here falls back to fresh data rather than dropping the
    // completion.
    final @Nullable T validated = tribulation.validateLoadedData(data, access);
    return new CompletedTribulation<>(
        id, tribulation, validated == null ? tribulation.newData() : validated);
  }

  public void onAdded(final OriginSource source) {
    tribulation.onAdded(source, data);
  }

  public void onRemoved(final OriginSource source) {
    tribulation.onRemoved(source, data);
  }

  public void write(final ValueOutput output) {
    output.store("tribulation", Identifier.CODEC, id);
    // The data codec comes from the tribulation's type, so read() must be given the same
    // tribulation to decode it.
    output.store("data", tribulation.getType().dataCodec(), data);
  }
}
