package com.renvotro.nE2Link.notifications;

import com.renvotro.nE2Link.jobs.BLogFilter;

import java.util.logging.Logger;

import javax.baja.nre.annotations.NiagaraProperties;
import javax.baja.nre.annotations.NiagaraProperty;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.BComponent;
import javax.baja.sys.Context;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * Asks the caller to fetch and show the controller log the filter describes.
 */
@NiagaraType
@NiagaraProperties({
  @NiagaraProperty(name = "logFilter", type = "BLogFilter", defaultValue = "new BLogFilter()")
})
public class BLogFetchNotification extends BComponent {

  //region Property "logFilter"

  public static final Property logFilter = newProperty(0, new BLogFilter(), null);

  public BLogFilter getLogFilter() {
    return (BLogFilter) get(logFilter);
  }

  public void setLogFilter(BLogFilter v) {
    set(logFilter, v, null);
  }

  //endregion Property "logFilter"

  //region Type

  @Override
  public Type getType() {
    return TYPE;
  }

  public static final Type TYPE = Sys.loadType(BLogFetchNotification.class);

  //endregion Type

  public static BLogFetchNotification make(BLogFilter logFilter) {
    BLogFetchNotification notification = new BLogFetchNotification();
    notification.setLogFilter((BLogFilter) logFilter.newCopy());
    return notification;
  }

  public void raise(Context cx) {
    BLogFilter filter = getLogFilter();
    LOGGER.info("Log fetch requested for " + filter.getControllerOrd() + " from " + filter.getStartTime() + " to " + filter.getEndTime());
  }

  private static final Logger LOGGER = Logger.getLogger("nE2Link");
}
