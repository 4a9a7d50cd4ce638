// Stand-in for the Niagara host API (com.tridium.util.TimeFormat): formats a BAbsTime with a pattern such as "DD-MM-YYYY HH:mm:ss.SSS".
package com.tridium.util;

import java.time.format.DateTimeFormatter;
import java.util.Locale;
import javax.baja.sys.BAbsTime;
import javax.baja.sys.BBoolean;
import javax.baja.sys.BObject;
import javax.baja.sys.Context;

/**
 * Pattern letters: YYYY/YY year, M/MM/MMM/MMMM month, D/DD day, WWW weekday, H/HH hour (0-23),
 * h/hh hour (1-12), mm minute, ss second, SSS millisecond, aa am/pm, zz zone name; other characters
 * are literal. Context facets showSeconds (default true) and showMilliseconds (default false) drop
 * the seconds/milliseconds fields together with the separator before them.
 */
public final class TimeFormat
{
  public static String format(BAbsTime t, String pattern, Context cx)
  {
    if (t == null || t.isNull()) return "null";
    boolean secs = facet(cx, "showSeconds", true), millis = secs && facet(cx, "showMilliseconds", false);
    if (!millis) pattern = pattern.replaceAll("[.,:]?S+", "");
    if (!secs) pattern = pattern.replaceAll("[.,:]?s+", "");
    String lang = cx == null ? null : cx.getLanguage();
    Locale locale = lang == null || lang.isEmpty() ? Locale.ENGLISH : Locale.forLanguageTag(lang);
    return DateTimeFormatter.ofPattern(toJava(pattern), locale).format(t.toZonedDateTime());
  }

  private static String toJava(String p)
  {
    StringBuilder out = new StringBuilder();
    for (int i = 0; i < p.length(); )
    {
      char c = p.charAt(i);
      int n = 1;
      while (i + n < p.length() && p.charAt(i + n) == c) n++;
      String run = p.substring(i, i + n);
      i += n;
      switch (c)
      {
        case 'Y': out.append(n >= 3 ? "uuuu" : "uu"); break;
        case 'D': out.append(n >= 2 ? "dd" : "d"); break;
        case 'W': out.append(n >= 4 ? "EEEE" : "EEE"); break;
        case 'a': out.append('a'); break;
        case 'z': out.append('z'); break;
        case 'M': case 'H': case 'h': case 'm': case 's': case 'S': out.append(run); break;
        default:
          if (Character.isLetter(c) || "'[]{}#".indexOf(c) >= 0) out.append('\'').append(run.replace("'", "''")).append('\'');
          else out.append(run);
      }
    }
    return out.toString();
  }

  private static boolean facet(Context cx, String key, boolean def)
  {
    BObject v = cx == null ? null : cx.getFacet(key);
    return v instanceof BBoolean ? ((BBoolean) v).getBoolean() : def;
  }
}
