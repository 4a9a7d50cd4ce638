// Stand-in for the Niagara host API (javax.baja.timezone.TimeZoneDatabase): the zones java.time knows.
package javax.baja.timezone;

import java.time.ZoneId;

public final class TimeZoneDatabase
{
  public static String[] getAllSupportedZoneIds() { return ZoneId.getAvailableZoneIds().stream().sorted().toArray(String[]::new); }
  public static BTimeZone getTimeZone(String id) { return BTimeZone.getTimeZone(id); }
}
