// Stand-in for the Niagara host API (javax.baja.naming.SlotPath): "slot:" ORD query and the slot name codec
// (letters, digits and '_' stay; other characters become $xx or $uxxxx; a leading digit is escaped).
package javax.baja.naming;

public class SlotPath implements OrdQuery
{
  public SlotPath(String body) { this.body = body; }

  public String getScheme() { return "slot"; }

  public String getBody() { return body; }

  public String toString() { return "slot:" + body; }

  public static String escape(String s)
  {
    StringBuilder b = new StringBuilder();
    for (int i = 0; i < s.length(); i++)
    {
      char c = s.charAt(i);
      if (c < 0x80 && (Character.isLetter(c) || c == '_' || (Character.isDigit(c) && i > 0))) b.append(c);
      else if (c < 0x100) b.append(String.format("$%02x", (int) c));
      else b.append(String.format("$u%04x", (int) c));
    }
    return b.toString();
  }

  public static String unescape(String s)
  {
    if (s == null || s.indexOf('$') < 0) return s;
    StringBuilder b = new StringBuilder();
    for (int i = 0; i < s.length(); i++)
    {
      int len = escapeLength(s, i);
      if (len == 0) { b.append(s.charAt(i)); continue; }
      b.append((char) Integer.parseInt(s.substring(i + len - (len == 6 ? 4 : 2), i + len), 16));
      i += len - 1;
    }
    return b.toString();
  }

  public static boolean isValidName(String s)
  {
    if (s == null || s.isEmpty() || Character.isDigit(s.charAt(0))) return false;
    for (int i = 0; i < s.length(); i++)
    {
      char c = s.charAt(i);
      if (c == '$')
      {
        int len = escapeLength(s, i);
        if (len == 0) return false;
        i += len - 1;
      }
      else if (c >= 0x80 || !(Character.isLetterOrDigit(c) || c == '_')) return false;
    }
    return true;
  }

  /** 3 for "$xx", 6 for "$uxxxx", 0 when no escape starts at i. */
  private static int escapeLength(String s, int i)
  {
    if (s.charAt(i) != '$') return 0;
    if (i + 6 <= s.length() && s.charAt(i + 1) == 'u' && isHex(s, i + 2, 4)) return 6;
    return i + 3 <= s.length() && isHex(s, i + 1, 2) ? 3 : 0;
  }

  private static boolean isHex(String s, int from, int n)
  {
    for (int i = from; i < from + n; i++) if (Character.digit(s.charAt(i), 16) < 0) return false;
    return true;
  }

  private final String body;
}
