/*
 * Holds a set of refresh-target flags as one immutable int, as a Niagara simple value. Equality
 * and hash go by the bits alone. The binary form is the int as four bytes, and the string form is
 * the bits in lower-case hex without a prefix.
 */
package com.renvotro.nE2Link.notifications;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.BObject;
import javax.baja.sys.BSimple;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * The views a refresh is meant for, as a bit set.
 */
@NiagaraType
public final class BRefreshTargets extends BSimple {

  public static final int PROPERTY_SHEET = 0x4;

  /**
   * DEFAULT holds no bits, and propertySheet holds only bit 0x4.
   */
  public static final BRefreshTargets DEFAULT = new BRefreshTargets(0);
  public static final BRefreshTargets propertySheet = new BRefreshTargets(PROPERTY_SHEET);

  /**
   * Each call creates a new instance, so compare values with equals, not ==.
   */
  public static BRefreshTargets make(int bits) {
    return new BRefreshTargets(bits);
  }

  private BRefreshTargets(int bits) {
    this.bits = bits;
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof BRefreshTargets && ((BRefreshTargets) o).bits == bits;
  }

  @Override
  public int hashCode() {
    return bits;
  }

  @Override
  public void encode(DataOutput out) throws IOException {
    out.writeInt(bits);
  }

  @Override
  public BObject decode(DataInput in) throws IOException {
    return make(in.readInt());
  }

  @Override
  public String encodeToString() {
    // Example: bits 4 give "4", and -1 gives "ffffffff", which decodeFromString reads back to -1
    // through parseUnsignedInt.
    return Integer.toHexString(bits);
  }

  @Override
  public BObject decodeFromString(String s) throws IOException {
    try {
      return make(Integer.parseUnsignedInt(s, 16));
    } catch (NumberFormatException e) {
      // Text that is not hex, or is longer than 32 bits, surfaces as the IOException that
      // decodeFromString declares.
      throw new IOException(e);
    }
  }

  //region Type

  @Override
  public Type getType() {
    return TYPE;
  }

  public static final Type TYPE = Sys.loadType(BRefreshTargets.class);

  //endregion Type

  private final int bits;
}
