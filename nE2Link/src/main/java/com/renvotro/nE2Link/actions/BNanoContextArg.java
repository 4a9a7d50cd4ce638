package com.renvotro.nE2Link.actions;

import com.renvotro.nE2Link.BNanoBaseComponent;

import javax.baja.naming.BOrd;
import javax.baja.nre.annotations.NiagaraProperties;
import javax.baja.nre.annotations.NiagaraProperty;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.BComponent;
import javax.baja.sys.BFacets;
import javax.baja.sys.Context;
import javax.baja.sys.Flags;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * Common base of the action arguments: carries the facets of the context of the original caller,
 * so that an asynchronous handler can answer that caller.
 */
@NiagaraType
@NiagaraProperties({
  @NiagaraProperty(name = "callContext", type = "BFacets", defaultValue = "BFacets.NULL", flags = Flags.HIDDEN)
})
public class BNanoContextArg extends BComponent {

  //region Property "callContext"

  public static final Property callContext = newProperty(Flags.HIDDEN, BFacets.NULL, null);

  public BFacets getCallContext() {
    return (BFacets) get(callContext);
  }

  public void setCallContext(BFacets v) {
    set(callContext, v, null);
  }

  //endregion Property "callContext"

  //region Type

  @Override
  public Type getType() {
    return TYPE;
  }

  public static final Type TYPE = Sys.loadType(BNanoContextArg.class);

  //endregion Type

  public BNanoContextArg() {
  }

  public BNanoContextArg(Context cx) {
    if (cx != null) {
      setCallContext(cx.getFacets());
    }
  }

  // Components are referred to by handle ORD, which survives renames and copies of the argument.
  protected static BOrd toOrd(BComponent component) {
    return component == null ? BOrd.DEFAULT : component.getHandleOrd();
  }

  protected static BNanoBaseComponent resolve(BOrd ord) {
    return BOrd.DEFAULT.equals(ord) ? null : (BNanoBaseComponent) ord.get(Sys.getStation());
  }
}
