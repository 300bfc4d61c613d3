/*
 * Holds a player's mutable state within one major realm: the minor stage they are at and the set
 * of sources whose limit break is active. An instance is made fresh at stage 0, copied from
 * another instance, or read from a network buffer. encode writes the same fields, in the same
 * order, that the buffer reader expects.
 */
package net.dorrinor.ascension.impl.core.path.realms;

import io.netty.buffer.ByteBuf;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.resources.Identifier;
import net.dorrinor.ascension.api.ascension.core.path.realm.CompositeRealm;
import net.dorrinor.zenithlib.network.ByteBufHelpers;

/**
 * A major realm reached on a simple path: its definition, the minor realm held in it and the
 * sources that broke its limit (letting the minor realm rise past the definition's last stage).
 */
public final class MajorRealm implements CompositeRealm {

    private final MajorRealmDefinition definition;
    private int currentRealm;
    private final Set<Identifier> limitBreakSources = new HashSet<>();

    private MajorRealm(MajorRealmDefinition definition, int currentRealm) {
        this.definition = definition;
        this.currentRealm = currentRealm;
    }

    public static MajorRealm of(MajorRealmDefinition definition) {
        return new MajorRealm(definition, 0);
    }

    public static MajorRealm of(MajorRealm realm) {
        // The definition is shared but the source set is copied, so changing the copy's limit
        // breaks leaves the original unchanged.
        MajorRealm copy = new MajorRealm(realm.definition, realm.currentRealm);
        copy.limitBreakSources.addAll(realm.limitBreakSources);
        return copy;
    }

    /**
     * Layout: int minor realm, int source count, each source id.
     */
    public static MajorRealm of(ByteBuf buf, MajorRealmDefinition definition) {
        // Fields are read in the order encode writes them; the definition is not in the buffer, so
        // the caller must supply it.
        MajorRealm realm = new MajorRealm(definition, buf.readInt());
        int sources = buf.readInt();
        for (int i = 0; i < sources; i++) realm.limitBreakSources.add(ByteBufHelpers.decodeIdentifier(buf));
        return realm;
    }

    public void encode(ByteBuf buf) {
        buf.writeInt(currentRealm);
        buf.writeInt(limitBreakSources.size());
        for (Identifier source : limitBreakSources) ByteBufHelpers.encodeIdentifier(source, buf);
    }

    @Override
    public MajorRealmDefinition definition() {return definition;}

    @Override
    public int getCurrentRealm() {return currentRealm;}

    /**
     * No bound is checked here, and the definition clamps an index past its last stage when it
     * reads stage data.
     */
    public void setCurrentRealm(int currentRealm) {this.currentRealm = currentRealm;}

    public boolean isLimitBroken() {return !limitBreakSources.isEmpty();}

    /**
     * Adds or takes away one source's limit break. Adding returns whether the source was new;
     * taking away returns whether the realm is still limit-broken (true too when the source had
     * none to take away).
     */
    public boolean setLimitBroken(boolean limitBroken, Identifier source) {
        if (limitBroken) return limitBreakSources.add(source);
        // Example: with sources a and b, removing a returns true because b remains; removing b
        // then returns false.
        if (!limitBreakSources.remove(source)) return true;
        return isLimitBroken();
    }
}
