package com.renvotro.nE2Link.parser.binary;

import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.BStruct;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * The value of a nano slot named "reference" of type void: the slot refers to another object
 * and carries no data value of its own.
 */
@NiagaraType
public class BNanoReference extends BStruct {

  //region Type

  @Override
  public Type getType() {
    return TYPE;
  }

  public static final Type TYPE = Sys.loadType(BNanoReference.class);

  //endregion Type

  public BNanoReference() {
  }
}
