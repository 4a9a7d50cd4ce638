package com.renvotro.nE2Link.actions;

import com.renvotro.nE2Link.BNanoBaseComponent;

import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.BAction;
import javax.baja.sys.BComponent;
import javax.baja.sys.BString;
import javax.baja.sys.BValue;
import javax.baja.sys.Context;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * A device action without parameter, held by a dynamic property of a nano component. Invoking it
 * asks the device extension to invoke the action of that name on the device.
 */
@NiagaraType
public class BNanoAction extends BAction {

  //region Type

  @Override
  public Type getType() {
    return TYPE;
  }

  public static final Type TYPE = Sys.loadType(BNanoAction.class);

  //endregion Type

  public BNanoAction() {
  }

  @Override
  public BValue invoke(BComponent target, BValue arg, Context cx) {
    BNanoBaseComponent component = (BNanoBaseComponent) target;
    Property slot = getPropertyInParent();
    BNanoInvocationArg invocation = new BNanoInvocationArg(cx);
    invocation.setActionSourceComponentOrd(component.getNavOrd());
    invocation.setActionName(component.getSlotFacets(slot).gets(BNanoBaseComponent.FACET_NAME_NANO_NAME,
      BNanoBaseComponent.getOriginNameFromProperty(slot)));
    BValue parameter = arg != null ? arg : getParameterDefault();
    invocation.setHasActionParameter(parameter != null);
    if (parameter != null) {
      invocation.setActionParameterRaw(BString.make(toRawParameter(parameter)));
    }
    component.getNe2DeviceExt().handleNanoInvocation(invocation);
    return null;
  }

  /**
   * The parameter as the text the device reads.
   */
  protected String toRawParameter(BValue parameter) {
    return parameter.toString(null);
  }
}
