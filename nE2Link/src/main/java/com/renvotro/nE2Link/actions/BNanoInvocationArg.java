package com.renvotro.nE2Link.actions;

import javax.baja.naming.BOrd;
import javax.baja.nre.annotations.NiagaraProperties;
import javax.baja.nre.annotations.NiagaraProperty;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.BString;
import javax.baja.sys.Context;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * A device action call: the component (by ORD), the action name and, if it has one, the
 * parameter as text.
 */
@NiagaraType
@NiagaraProperties({
  @NiagaraProperty(name = "actionSourceComponentOrd", type = "BOrd", defaultValue = "BOrd.DEFAULT"),
  @NiagaraProperty(name = "actionName", type = "String", defaultValue = ""),
  @NiagaraProperty(name = "hasActionParameter", type = "boolean", defaultValue = "false"),
  @NiagaraProperty(name = "actionParameterRaw", type = "BString", defaultValue = "BString.DEFAULT")
})
public class BNanoInvocationArg extends BNanoContextArg {

  //region Property "actionSourceComponentOrd"

  public static final Property actionSourceComponentOrd = newProperty(0, BOrd.DEFAULT, null);

  public BOrd getActionSourceComponentOrd() {
    return (BOrd) get(actionSourceComponentOrd);
  }

  public void setActionSourceComponentOrd(BOrd v) {
    set(actionSourceComponentOrd, v, null);
  }

  //endregion Property "actionSourceComponentOrd"

  //region Property "actionName"

  public static final Property actionName = newProperty(0, "", null);

  public String getActionName() {
    return getString(actionName);
  }

  public void setActionName(String v) {
    setString(actionName, v, null);
  }

  //endregion Property "actionName"

  //region Property "hasActionParameter"

  public static final Property hasActionParameter = newProperty(0, false, null);

  public boolean getHasActionParameter() {
    return getBoolean(hasActionParameter);
  }

  public void setHasActionParameter(boolean v) {
    setBoolean(hasActionParameter, v, null);
  }

  //endregion Property "hasActionParameter"

  //region Property "actionParameterRaw"

  public static final Property actionParameterRaw = newProperty(0, BString.DEFAULT, null);

  public BString getActionParameterRaw() {
    return (BString) get(actionParameterRaw);
  }

  public void setActionParameterRaw(BString v) {
    set(actionParameterRaw, v, null);
  }

  //endregion Property "actionParameterRaw"

  //region Type

  @Override
  public Type getType() {
    return TYPE;
  }

  public static final Type TYPE = Sys.loadType(BNanoInvocationArg.class);

  //endregion Type

  public BNanoInvocationArg() {
  }

  public BNanoInvocationArg(Context cx) {
    super(cx);
  }
}
