package com.renvotro.nE2Link.actions;

import com.renvotro.nE2Link.BNanoBaseComponent;

import javax.baja.naming.BOrd;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.Context;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * A list of nano components, kept as dynamic ORD properties so that a copy of the argument
 * copies the list.
 */
@NiagaraType
public class BNanoComponentListArg extends BNanoContextArg {

  //region Type

  @Override
  public Type getType() {
    return TYPE;
  }

  public static final Type TYPE = Sys.loadType(BNanoComponentListArg.class);

  //endregion Type

  public BNanoComponentListArg() {
  }

  public BNanoComponentListArg(Context cx) {
    super(cx);
  }

  public void addComponent(BNanoBaseComponent component) {
    add("c" + size(), toOrd(component));
  }

  public void clear() {
    for (Property p : getDynamicPropertiesArray()) {
      remove(p);
    }
  }

  public int size() {
    return getDynamicPropertiesArray().length;
  }

  public BNanoBaseComponent getComponent(int index) {
    return resolve((BOrd) get(getDynamicPropertiesArray()[index]));
  }
}
