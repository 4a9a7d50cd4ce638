/*
 * Carries a request to reload the views open on one component. make fills the targets bit set and
 * the origin text and keeps the component in a plain field. raise logs the request at FINE, then
 * passes the component to BWbView.refreshViews. The component is not a property, so only make sets
 * it, and raise needs it to be set.
 */
package com.renvotro.nE2Link.notifications;

import java.util.logging.Logger;

import javax.baja.nre.annotations.NiagaraProperties;
import javax.baja.nre.annotations.NiagaraProperty;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.BComponent;
import javax.baja.sys.BStruct;
import javax.baja.sys.Context;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.workbench.view.BWbView;

/**
 * Asks the views open on a component to reload (in this host, the Workbench views open on it).
 */
@NiagaraType
@NiagaraProperties({
  @NiagaraProperty(name = "targets", type = "BRefreshTargets", defaultValue = "BRefreshTargets.DEFAULT"),
  @NiagaraProperty(name = "origin", type = "String", defaultValue = "")
})
public class BRefreshNotification extends BStruct {

  //region Property "targets"

  public static final Property targets = newProperty(0, BRefreshTargets.DEFAULT, null);

  public BRefreshTargets getTargets() {
    return (BRefreshTargets) get(targets);
  }

  public void setTargets(BRefreshTargets v) {
    set(targets, v, null);
  }

  //endregion Property "targets"

  //region Property "origin"

  public static final Property origin = newProperty(0, "", null);

  public String getOrigin() {
    return getString(origin);
  }

  public void setOrigin(String v) {
    setString(origin, v, null);
  }

  //endregion Property "origin"

  //region Type

  @Override
  public Type getType() {
    return TYPE;
  }

  public static final Type TYPE = Sys.loadType(BRefreshNotification.class);

  //endregion Type

  public static BRefreshNotification make(BRefreshTargets targets, BComponent component) {
    // Without an origin, the logged line ends in an empty origin text.
    return make(targets, component, "");
  }

  public static BRefreshNotification make(BRefreshTargets targets, BComponent component, String origin) {
    BRefreshNotification notification = new BRefreshNotification();
    notification.setTargets(targets);
    notification.setOrigin(origin);
    // A plain field, not a slot: make is the only place it is assigned.
    notification.component = component;
    return notification;
  }

  public void raise(Context cx) {
    // The context is not read; this call acts as a non-broadcast raise.
    raise(false);
  }

  // broadcast is not read, so each call refreshes the views of the one stored component only.
  public void raise(boolean broadcast) {
    // Example: targets propertySheet logs as "targets 0x4", since encodeToString writes the bits
    // in hex without padding.
    LOGGER.fine("Refresh (targets 0x" + getTargets().encodeToString() + ") of " + component.getSlotPath() + " " + getOrigin());
    BWbView.refreshViews(component);
  }

  private BComponent component;
  private static final Logger LOGGER = Logger.getLogger("nE2Link");
}
