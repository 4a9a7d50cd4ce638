// Stand-in for the Niagara host API (javax.baja.timezone.BTimeZone): a time zone backed by java.time ZoneId/ZoneRules.
package javax.baja.timezone;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.time.DateTimeException;
import java.time.Instant;
import java.time.ZoneId;
import java.time.zone.ZoneOffsetTransitionRule;
import java.time.zone.ZoneRules;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import javax.baja.sys.BObject;
import javax.baja.sys.BSimple;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public final class BTimeZone extends BSimple
{
  public static final BTimeZone UTC = new BTimeZone(ZoneId.of("UTC"));
  public static final BTimeZone DEFAULT = UTC;

  /** The zone for a java.time id ("Europe/Berlin", "UTC", "+01:00"), or null if the id is unknown. */
  public static BTimeZone getTimeZone(String id)
  {
    try { return id.equals("Z") || id.equals("UTC") ? UTC : new BTimeZone(ZoneId.of(id)); }
    catch (DateTimeException e) { return null; }
  }

  /** The local (station) time zone: the JVM's default zone. */
  public static BTimeZone getLocal() { return new BTimeZone(ZoneId.systemDefault()); }

  private BTimeZone(ZoneId zone) { this.zone = zone; }

  public String getId() { return zone.getId(); }
  public ZoneId toZoneId() { return zone; }

  /** Standard (non-daylight) offset from UTC in millis. */
  public int getUtcOffset() { return rules().getStandardOffset(Instant.now()).getTotalSeconds() * 1000; }
  /** Offset from UTC in effect at the given instant, daylight saving included, in millis. */
  public int getCurrentUtcOffset(long millis) { return rules().getOffset(Instant.ofEpochMilli(millis)).getTotalSeconds() * 1000; }
  /** Daylight saving shift in millis, 0 for a zone without daylight saving rules. */
  public int getDaylightAdjustment()
  {
    ZoneOffsetTransitionRule r = rule(true);
    return r == null ? 0 : (r.getOffsetAfter().getTotalSeconds() - r.getOffsetBefore().getTotalSeconds()) * 1000;
  }
  public DstRule getDaylightStartRule() { ZoneOffsetTransitionRule r = rule(true); return r == null ? null : new DstRule(r); }
  public DstRule getDaylightEndRule() { ZoneOffsetTransitionRule r = rule(false); return r == null ? null : new DstRule(r); }

  public String getShortDisplayName(boolean inDst, Context cx) { return TimeZone.getTimeZone(zone).getDisplayName(inDst, TimeZone.SHORT, locale(cx)); }
  public String getDisplayName(boolean inDst, Context cx) { return TimeZone.getTimeZone(zone).getDisplayName(inDst, TimeZone.LONG, locale(cx)); }
  public boolean isJavaTimeZone() { return true; }
  public String tzSupport() { return "java.time"; }

  public boolean equals(Object o) { return o instanceof BTimeZone && ((BTimeZone) o).zone.equals(zone); }
  public int hashCode() { return zone.hashCode(); }
  public String toString(Context cx) { return getId(); }

  public void encode(DataOutput out) throws IOException { out.writeUTF(getId()); }
  public BObject decode(DataInput in) throws IOException { return decodeFromString(in.readUTF()); }
  public String encodeToString() { return getId(); }
  public BObject decodeFromString(String s) throws IOException
  {
    BTimeZone tz = getTimeZone(s.trim());
    if (tz == null) throw new IOException("Unknown time zone: " + s);
    return tz;
  }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BTimeZone.class);

  private ZoneRules rules() { return zone.getRules(); }

  // The yearly rule that starts (start=true) or ends daylight saving; null without both rules.
  private ZoneOffsetTransitionRule rule(boolean start)
  {
    List<ZoneOffsetTransitionRule> rules = rules().getTransitionRules();
    if (rules.size() != 2) return null;
    for (ZoneOffsetTransitionRule r : rules)
      if ((r.getOffsetAfter().getTotalSeconds() > r.getOffsetBefore().getTotalSeconds()) == start) return r;
    return null;
  }

  private static Locale locale(Context cx)
  {
    String lang = cx == null ? null : cx.getLanguage();
    return lang == null || lang.isEmpty() ? Locale.ENGLISH : Locale.forLanguageTag(lang);
  }

  private final ZoneId zone;
}
