/*
 * Binds a registered bloodline to its id and a data object, and moves that bundle through NBT
 * storage and network buffers. Instances come from create (given a bloodline, or looked up by id
 * in the bloodline registry), from read, or from decode. read falls back to the bloodline's
 * newData when no data was stored, and decode always starts from it. Lifecycle and entity calls
 * forward to the bloodline together with this instance, so the bloodline works on this instance's
 * data. write pairs with read through an "id" entry and a "data" child. encode pairs with decode
 * through the id followed by a length-prefixed data block.
 */
package net.dorrinor.ascension.api.ascension.core.bloodline;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import java.util.Collection;
import java.util.Optional;

import net.minecraft.core.RegistryAccess;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.dorrinor.ascension.api.ascension.core.CoreRegistries;
import net.dorrinor.ascension.api.rpg_engine.source.OriginSource;
import net.dorrinor.zenithlib.nbt.NbtHelpers;
import net.dorrinor.zenithlib.network.ByteBufHelpers;

import org.jspecify.annotations.Nullable;

/** Pairs a {@link Bloodline} with its id and its per-instance data. */
public final class BloodlineInstance<D extends BloodlineData>
{
  /**
   * Id the bloodline was created or looked up under; it is stored so that readers can resolve the
   * same bloodline again.
   */
  private final Identifier bloodlineId;
  private final Bloodline<D> bloodline;
  /**
   * Per-instance state owned by this instance; the bloodline reads it for names and descriptions,
   * and its handlers serialize it.
   */
  private final D data;

  /// CONSTRUCTOR //////////////////////////////////////////////////////

  BloodlineInstance(Identifier bloodlineId, Bloodline<D> bloodline, D data)
  {
    this.bloodlineId = bloodlineId;
    this.bloodline = bloodline;
    this.data = data;
  }

  /**
   * Builds a fresh instance whose data comes from the bloodline's newData, so no stored state is
   * involved.
   */
  public static <D extends BloodlineData> BloodlineInstance<D> create(Identifier bloodlineId, Bloodline<D> bloodline, RegistryAccess registryAccess)
  { return new BloodlineInstance<>(bloodlineId, bloodline, bloodline.newData(registryAccess)); }

  /**
   * Returns null when the registry lookup yields null, for example for an id with no registered
   * bloodline.
   */
  public static @Nullable BloodlineInstance<?> create(Identifier bloodlineId, RegistryAccess registryAccess)
  {
    Bloodline<?> bloodline = CoreRegistries.safeAccess(CoreRegistries.BLOODLINE_REGISTRY, bloodlineId, registryAccess);
    return bloodline == null ? null : create(bloodlineId, bloodline, registryAccess);
  }

  /// INSTANCE GETTERS ///////////////////////////////////////////////////////////////////////
  public Identifier getBloodlineId()
  { return this.bloodlineId; }

  public Bloodline<D> getBloodline()
  { return this.bloodline; }

  public D getData()
  { return this.data; }

  /**
   * Name and description are computed from this instance's data, so one bloodline can display
   * differently per instance.
   */
  public Component getName()
  { return this.bloodline.getName(this.data); }

  public Component getDescription()
  { return this.bloodline.getDescription(this.data); }

  /**
   * Narrows to a specific bloodline class by returning this same object cast, or null when the
   * bloodline is not an instance of that class, so callers must null-check.
   */
  @SuppressWarnings("unchecked")
  public <E extends BloodlineData, T extends Bloodline<E>> @Nullable BloodlineInstance<E> as(Class<T> bloodlineClass)
  { return bloodlineClass.isInstance(this.bloodline) ? (BloodlineInstance<E>)this : null; }

  /// BLOODLINE INTERACTION METHODS //////////////////////////////////////////////////////////
  /** Delegates to {@link Bloodline#onAdded} with this instance. */
  public Collection<Identifier> onAdded(OriginSource source)
  { return this.bloodline.onAdded(source, this); }


  /** Delegates to {@link Bloodline#onRemoved} with this instance. */
  public Collection<Identifier> onRemoved(OriginSource source)
  { return this.bloodline.onRemoved(source, this); }

  /** Purity update method. */
  public void handlePurityChange(OriginSource source, int newPurity)
  { this.bloodline.handlePurityChange(source, this, newPurity); }

  /** Applies the bloodline's effects to the entity. */
  public void applyToEntity(LivingEntity entity)
  { this.bloodline.applyToEntity(entity, this); }

  /** Removes the bloodline's effects from the entity. */
  public void removeFromEntity(LivingEntity entity)
  { this.bloodline.removeFromEntity(entity, this); }

  /// CODECS /////////////////////////////////////////////////////////////////////////////////

  public void write(ValueOutput writeView, RegistryAccess registryAccess)
  {
    // The id goes out before the data child because read needs it first to find the bloodline
    // whose serializer can parse "data".
    NbtHelpers.writeIdentifier(writeView, "id", this.bloodlineId);
    this.bloodline.serializerHandler().write(this.data, writeView.child("data"), registryAccess);
  }

  public static @Nullable BloodlineInstance<?> read(ValueInput readView, RegistryAccess registryAccess)
  {
    Identifier bloodlineId = NbtHelpers.readIdentifier(readView, "id");
    // With no stored id there is nothing to resolve, so read returns null rather than an instance.
    if (bloodlineId == null) return null;

    Bloodline<?> bloodline = CoreRegistries.safeAccess(CoreRegistries.BLOODLINE_REGISTRY, bloodlineId, registryAccess);
    // An id with no registry entry also yields null, and the stored data is then never read.
    if (bloodline == null) return null;

    // readTyped captures the wildcard as D so that the bloodline and its serializer result share
    // one type parameter.
    return readTyped(readView, bloodlineId, bloodline, registryAccess);
  }

  private static <D extends BloodlineData> BloodlineInstance<D> readTyped(ValueInput readView, Identifier bloodlineId, Bloodline<D> bloodline, RegistryAccess registryAccess)
  {
    Optional<ValueInput> dataView = readView.child("data");
    // The serializer runs only when a "data" child exists, and a null result from it is handled
    // the same way as a missing child.
    D data = dataView.map(val -> bloodline.serializerHandler().read(val, registryAccess)).orElse(null);

    // Fall back to fresh data when none was stored
    if (data == null) data = bloodline.newData(registryAccess);

    return new BloodlineInstance<>(bloodlineId, bloodline, data);
  }

  public void encode(ByteBuf buf, RegistryAccess registryAccess)
  {
    ByteBufHelpers.encodeIdentifier(this.bloodlineId, buf);
    // Length-prefixed so the reader can skip data of unknown bloodlines
    ByteBuf dataBuf = Unpooled.buffer();
    this.bloodline.syncHandler().encode(this.data, dataBuf, registryAccess);
    // Example: if the sync handler writes 12 bytes, the int 12 goes out followed by those 12
    // bytes, and decode slices exactly 12 back off.
    buf.writeInt(dataBuf.readableBytes());
    buf.writeBytes(dataBuf);
  }

  public static @Nullable BloodlineInstance<?> decode(ByteBuf buf, RegistryAccess registryAccess)
  {
    Identifier bloodlineId = ByteBufHelpers.decodeIdentifier(buf);

    // Length and slice are read before the registry lookup, so the reader index moves past this
    // entry's data even when an unknown id returns null, and later entries stay aligned.
    int length = buf.readInt();
    ByteBuf dataBuf = buf.readSlice(length);

    Bloodline<?> bloodline = CoreRegistries.safeAccess(CoreRegistries.BLOODLINE_REGISTRY, bloodlineId, registryAccess);
    if (bloodline == null) return null;

    return decodeTyped(dataBuf, bloodlineId, bloodline, registryAccess);
  }

  private static <D extends BloodlineData> BloodlineInstance<D> decodeTyped(ByteBuf buf, Identifier bloodlineId, Bloodline<D> bloodline, RegistryAccess registryAccess)
  {
    // The sync handler decodes into an existing object, so a default from newData is created first
    // and then filled in by the handler.
    D data = bloodline.newData(registryAccess);
    bloodline.syncHandler().decode(data, buf, registryAccess);

    return new BloodlineInstance<>(bloodlineId, bloodline, data);
  }
}
