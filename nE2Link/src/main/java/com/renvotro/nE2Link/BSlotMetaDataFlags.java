/*
 * Holds the flag bits of a nano slot's meta-data as an immutable Niagara simple value, and each
 * query tests one bit with a mask. make returns the shared DEFAULT for zero bits. The binary form
 * writes the whole int, the string form writes it as hex, and both read back through make.
 */
package com.renvotro.nE2Link;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.BObject;
import javax.baja.sys.BSimple;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * The flag bits of a nano slot's meta-data word: bit 0 hidden, bit 1 read-only, bit 2 nullable.
 */
@NiagaraType
public final class BSlotMetaDataFlags extends BSimple {

  public static final int HIDDEN = 0x1;
  public static final int READONLY = 0x2;
  public static final int NULLABLE = 0x4;

  public static final BSlotMetaDataFlags DEFAULT = new BSlotMetaDataFlags(0);

  public static BSlotMetaDataFlags make(int bits) {
    // Example: make(0x6) reports read-only and nullable but not hidden, and make(0) hands back
    // DEFAULT itself.
    return bits == 0 ? DEFAULT : new BSlotMetaDataFlags(bits);
  }

  private BSlotMetaDataFlags(int bits) {
    this.bits = bits;
  }

  public boolean isHidden() {
    return (bits & HIDDEN) != 0;
  }

  public boolean isReadOnly() {
    return (bits & READONLY) != 0;
  }

  public boolean isNullable() {
    return (bits & NULLABLE) != 0;
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof BSlotMetaDataFlags && ((BSlotMetaDataFlags) o).bits == bits;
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
    // Negative values round-trip: -1 encodes as "ffffffff", which parseUnsignedInt below reads
    // back as -1 with every bit set.
    return Integer.toHexString(bits);
  }

  @Override
  public BObject decodeFromString(String s) throws IOException {
    try {
      return make(Integer.parseUnsignedInt(s, 16));
    } catch (NumberFormatException e) {
      // Malformed hex such as "xyz" is rethrown as the IOException that decodeFromString declares.
      throw new IOException(e);
    }
  }

  //region Type

  @Override
  public Type getType() {
    return TYPE;
  }

  public static final Type TYPE = Sys.loadType(BSlotMetaDataFlags.class);

  //endregion Type

  private final int bits;
}
