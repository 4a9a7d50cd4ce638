// Stand-in for the Niagara host API (com.tridium.sys.Nre): host model and station-wide unit conversion.
package com.tridium.sys;

public final class Nre
{
  /** Ordinal of the station's unit conversion (0 = none). */
  public static int unitConversion = 0;

  /** System property niagara.hostModel, default "Workstation". */
  public static String getHostModel() { return System.getProperty("niagara.hostModel", "Workstation"); }
}
