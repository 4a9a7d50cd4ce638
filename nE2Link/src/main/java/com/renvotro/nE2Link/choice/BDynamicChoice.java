/*
 * An immutable simple value that pairs one key with the BDynamicChoiceRange it was picked from.
 * make normalizes the key through the range class and falls back to the default range for null.
 * The display text comes from the range, while the static helpers turn a key into text or a number
 * for callers such as the device actions. Encoding writes a length-prefixed key part (the key's
 * own encoding plus its type spec) before the range's encoding, and decoding reverses this with
 * the range's key and range decoders.
 */
package com.renvotro.nE2Link.choice;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.math.BigDecimal;
import java.util.Objects;

import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.BDouble;
import javax.baja.sys.BInteger;
import javax.baja.sys.BLong;
import javax.baja.sys.BObject;
import javax.baja.sys.BSimple;
import javax.baja.sys.BString;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * One selected key of a {@link BDynamicChoiceRange}. The key is a BSimple (String, Double, Long,
 * Integer or Boolean) or null.
 */
@NiagaraType
public final class BDynamicChoice extends BSimple {

  /**
   * Has no key and the default range; it serves as the default of dynamic-choice action parameters
   * and status values.
   */
  public static final BDynamicChoice DEFAULT = new BDynamicChoice(null, BDynamicChoiceRange.DEFAULT);

  public static BDynamicChoice make(Object key, BDynamicChoiceRange range) {
    return new BDynamicChoice(BDynamicChoiceRange.makeKeyFromObject(key), range == null ? BDynamicChoiceRange.DEFAULT : range);
  }

  private BDynamicChoice(BSimple key, BDynamicChoiceRange range) {
    this.key = key;
    this.range = range;
  }

  public BSimple getKey() {
    return key;
  }

  public BDynamicChoiceRange getRange() {
    return range;
  }

  /**
   * The numeric value of a key (a number, or a string holding one), or null.
   */
  public static BigDecimal keyToBigDecimal(BSimple key) {
    // Tests the key types in turn, trimming a string first, so " 12.5 " gives 12.5. Text such as
    // "abc", or a NaN or infinite double, makes BigDecimal throw NumberFormatException and ends as
    // null. A null, Boolean or other key falls through to null as well.
    try {
      if (key instanceof BDouble) return BigDecimal.valueOf(((BDouble) key).getDouble());
      if (key instanceof BLong) return BigDecimal.valueOf(((BLong) key).getLong());
      if (key instanceof BInteger) return BigDecimal.valueOf(((BInteger) key).getInt());
      if (key instanceof BString) return new BigDecimal(((BString) key).getString().trim());
    } catch (NumberFormatException e) {
      // no numeric value
    }
    return null;
  }

  /**
   * The text of a key, or null for no key.
   */
  public static String keyToString(BSimple key) {
    if (key == null) return null;
    // A string key gives its raw text and any other key gives its toString(null) form; this is the
    // text BNanoDynamicChoiceAction sends to the device.
    return key instanceof BString ? ((BString) key).getString() : key.toString(null);
  }

  @Override
  public String toString(Context cx) {
    return range.getDisplayTag(key, cx);
  }

  @Override
  public boolean equals(Object o) {
    // Both key and range must match, so the same key picked from two different ranges gives
    // unequal choices.
    return o instanceof BDynamicChoice && Objects.equals(key, ((BDynamicChoice) o).key) && range.equals(((BDynamicChoice) o).range);
  }

  @Override
  public int hashCode() {
    return Objects.hash(key, range);
  }

  // Encoded as "<length of key part>:<key part><range>", the key part being "value[module:Type]".
  @Override
  public String encodeToString() throws IOException {
    // The length prefix tells the decoder where the key part ends, even if the key text holds
    // colons or brackets. For example, key part "abc[baja:String]" gives "16:abc[baja:String]"
    // followed by the range, and a null key gives "0:" followed by the range.
    String keyPart = key == null ? "" : key.encodeToString() + "[" + key.getType().getTypeSpec().encodeToString() + "]";
    return keyPart.length() + ":" + keyPart + range.encodeToString();
  }

  @Override
  public BObject decodeFromString(String s) throws IOException {
    try {
      int colon = s.indexOf(':');
      // end is the index just past the key part: in "16:abc[baja:String]...", colon is 2, so end
      // is 2 + 1 + 16 = 19 and the rest goes to the range decoder.
      int end = colon + 1 + Integer.parseInt(s.substring(0, colon));
      String keyPart = s.substring(colon + 1, end);
      BSimple key = keyPart.isEmpty() ? null : BDynamicChoiceRange.decodeKeyFromString(keyPart);
      return new BDynamicChoice(key, BDynamicChoiceRange.DEFAULT.decodeFromString(s.substring(end)));
    } catch (RuntimeException e) {
      throw new IOException("Malformed dynamic choice: " + s, e);
    }
  }

  @Override
  public void encode(DataOutput out) throws IOException {
    // The binary form is the string form written with writeUTF, which fails with
    // UTFDataFormatException when the encoding exceeds 65535 bytes.
    out.writeUTF(encodeToString());
  }

  @Override
  public BObject decode(DataInput in) throws IOException {
    return decodeFromString(in.readUTF());
  }

  //region Type

  @Override
  public Type getType() {
    return TYPE;
  }

  public static final Type TYPE = Sys.loadType(BDynamicChoice.class);

  //endregion Type

  private final BSimple key;
  private final BDynamicChoiceRange range;
}
