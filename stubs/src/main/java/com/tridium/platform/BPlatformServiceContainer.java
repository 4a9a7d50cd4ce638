// Stand-in for the Niagara host API (com.tridium.platform.BPlatformServiceContainer): the station service holding the platform services.
package com.tridium.platform;

import javax.baja.sys.BComponent;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BPlatformServiceContainer extends BComponent
{
  public static final Property systemPlatformService = newProperty(0, new BSystemPlatformService(), null);

  public BPlatformServiceContainer() {}

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BPlatformServiceContainer.class);
}
