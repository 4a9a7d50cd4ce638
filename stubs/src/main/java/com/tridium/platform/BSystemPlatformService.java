// Stand-in for the Niagara host API (com.tridium.platform.BSystemPlatformService): the host's clock and time zone.
package com.tridium.platform;

import javax.baja.sys.BAbsTime;
import javax.baja.sys.BComponent;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.timezone.BTimeZone;

public class BSystemPlatformService extends BComponent
{
  public BSystemPlatformService() {}

  /** The local clock's current time. */
  public BAbsTime getSystemTime() { return BAbsTime.now(); }
  /** The local (JVM default) time zone. */
  public BTimeZone getTimeZone() { return BTimeZone.getLocal(); }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BSystemPlatformService.class);
}
