// Stand-in for the Niagara host API (javax.baja.sys.Flags): slot flag bits and their one-letter codes.
package javax.baja.sys;

public final class Flags
{
  public static final int READONLY = 0x1, TRANSIENT = 0x2, HIDDEN = 0x4, SUMMARY = 0x8, ASYNC = 0x10, DEFAULT_ON_CLONE = 0x40;

  // code letter i stands for bit i
  private static final String CODES = "rthsandcoxfApRmNL1234";

  public static int add(int flags, int flag) { return flags | flag; }

  public static int remove(int flags, int flag) { return flags & ~flag; }

  public static String encodeToString(int flags)
  {
    StringBuilder s = new StringBuilder();
    for (int i = 0; i < CODES.length(); i++) if ((flags & (1 << i)) != 0) s.append(CODES.charAt(i));
    return s.toString();
  }

  public static int decodeFromString(String s)
  {
    int flags = 0;
    for (char c : s.toCharArray())
    {
      int i = CODES.indexOf(c);
      if (i < 0) throw new IllegalArgumentException("Invalid flag code '" + c + "' in " + s);
      flags |= 1 << i;
    }
    return flags;
  }
}
