/*
 * Wraps a device password as an immutable Niagara simple value, holding the plain string. make
 * turns null into an empty string, so the field is never null and equals, hashCode and both
 * encodings use it directly. The binary form goes through writeUTF and the string form is the
 * password itself, and both are read back through make.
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
 * A device password, stored as its plain value.
 */
@NiagaraType
public final class BNanoPassword extends BSimple {

  public static final BNanoPassword DEFAULT = new BNanoPassword("");

  public static BNanoPassword make(String password) {
    // Null is mapped here, so make(null) and DEFAULT compare equal.
    return new BNanoPassword(password == null ? "" : password);
  }

  private BNanoPassword(String password) {
    this.password = password;
  }

  public String getDecryptedPassword() {
    return password;
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof BNanoPassword && ((BNanoPassword) o).password.equals(password);
  }

  @Override
  public int hashCode() {
    return password.hashCode();
  }

  @Override
  public void encode(DataOutput out) throws IOException {
    out.writeUTF(password);
  }

  @Override
  public BObject decode(DataInput in) throws IOException {
    // Decoding builds a new instance through make that is equal to the one encoded.
    return make(in.readUTF());
  }

  @Override
  public String encodeToString() {
    return password;
  }

  @Override
  public BObject decodeFromString(String s) {
    return make(s);
  }

  //region Type

  @Override
  public Type getType() {
    return TYPE;
  }

  public static final Type TYPE = Sys.loadType(BNanoPassword.class);

  //endregion Type

  private final String password;
}
