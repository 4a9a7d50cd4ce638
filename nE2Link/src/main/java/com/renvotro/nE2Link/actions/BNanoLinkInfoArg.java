/*
 * Describes one link between two nano slots by numbers alone. Each end is a component global index
 * plus a slot id, and all four default to -1. No ORD is held, so nothing is resolved against the
 * station: callers pass the numbers through a constructor and a handler reads them back with the
 * getters. The four-number constructor delegates with a null context, which leaves the hidden
 * callContext at BFacets.NULL.
 */
package com.renvotro.nE2Link.actions;

import javax.baja.nre.annotations.NiagaraProperties;
import javax.baja.nre.annotations.NiagaraProperty;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.Context;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * A link between two nano slots: source global index and slot id, target global index and slot id.
 */
@NiagaraType
@NiagaraProperties({
  // -1 marks an end that was never set. The getters return it as is, with no check that an index
  // or slot id is valid.
  @NiagaraProperty(name = "sourceComponentGlobalIndex", type = "int", defaultValue = "-1"),
  @NiagaraProperty(name = "sourceSlotId", type = "int", defaultValue = "-1"),
  @NiagaraProperty(name = "targetComponentGlobalIndex", type = "int", defaultValue = "-1"),
  @NiagaraProperty(name = "targetSlotId", type = "int", defaultValue = "-1")
})
public class BNanoLinkInfoArg extends BNanoContextArg {

  //region Property "sourceComponentGlobalIndex"

  public static final Property sourceComponentGlobalIndex = newProperty(0, -1, null);

  public int getSourceComponentGlobalIndex() {
    return getInt(sourceComponentGlobalIndex);
  }

  public void setSourceComponentGlobalIndex(int v) {
    setInt(sourceComponentGlobalIndex, v, null);
  }

  //endregion Property "sourceComponentGlobalIndex"

  //region Property "sourceSlotId"

  public static final Property sourceSlotId = newProperty(0, -1, null);

  public int getSourceSlotId() {
    return getInt(sourceSlotId);
  }

  public void setSourceSlotId(int v) {
    setInt(sourceSlotId, v, null);
  }

  //endregion Property "sourceSlotId"

  //region Property "targetComponentGlobalIndex"

  public static final Property targetComponentGlobalIndex = newProperty(0, -1, null);

  public int getTargetComponentGlobalIndex() {
    return getInt(targetComponentGlobalIndex);
  }

  public void setTargetComponentGlobalIndex(int v) {
    setInt(targetComponentGlobalIndex, v, null);
  }

  //endregion Property "targetComponentGlobalIndex"

  //region Property "targetSlotId"

  public static final Property targetSlotId = newProperty(0, -1, null);

  public int getTargetSlotId() {
    return getInt(targetSlotId);
  }

  public void setTargetSlotId(int v) {
    setInt(targetSlotId, v, null);
  }

  //endregion Property "targetSlotId"

  //region Type

  @Override
  public Type getType() {
    return TYPE;
  }

  public static final Type TYPE = Sys.loadType(BNanoLinkInfoArg.class);

  //endregion Type

  public BNanoLinkInfoArg() {
  }

  // For callers with no context at hand; it is the same as the five-argument form with cx null.
  public BNanoLinkInfoArg(int sourceComponentGlobalIndex, int sourceSlotId, int targetComponentGlobalIndex, int targetSlotId) {
    this(sourceComponentGlobalIndex, sourceSlotId, targetComponentGlobalIndex, targetSlotId, null);
  }

  // Stores the context first through the base constructor, then the four numbers unchecked, so
  // negative or out-of-range values pass through. For example, (3, 7, 12, 2, cx) links slot 7 of
  // component 3 to slot 2 of component 12.
  public BNanoLinkInfoArg(int sourceComponentGlobalIndex, int sourceSlotId, int targetComponentGlobalIndex, int targetSlotId, Context cx) {
    super(cx);
    setSourceComponentGlobalIndex(sourceComponentGlobalIndex);
    setSourceSlotId(sourceSlotId);
    setTargetComponentGlobalIndex(targetComponentGlobalIndex);
    setTargetSlotId(targetSlotId);
  }
}
