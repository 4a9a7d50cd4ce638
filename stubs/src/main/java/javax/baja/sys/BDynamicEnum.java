// Stand-in for the Niagara host API (javax.baja.sys.BDynamicEnum): an ordinal with an optional range.
package javax.baja.sys;

import java.io.IOException;

public final class BDynamicEnum extends BEnum
{
  public static final BDynamicEnum DEFAULT = new BDynamicEnum(0, BEnumRange.DEFAULT);

  public static BDynamicEnum make(int ordinal) { return new BDynamicEnum(ordinal, BEnumRange.DEFAULT); }

  public static BDynamicEnum make(int ordinal, BEnumRange range) { return new BDynamicEnum(ordinal, range == null ? BEnumRange.DEFAULT : range); }

  /** The first ordinal of the range (0 for an empty range). */
  public static BDynamicEnum make(BEnumRange range)
  {
    int[] o = range == null ? new int[0] : range.getOrdinals();
    return make(o.length > 0 ? o[0] : 0, range);
  }

  private BDynamicEnum(int ordinal, BEnumRange range)
  {
    this.ordinal = ordinal;
    this.range = range;
  }

  public int getOrdinal() { return ordinal; }

  public String getTag() { return range.getTag(ordinal); }

  public BEnumRange getRange() { return range; }

  /** "ordinal" or "ordinal@range". */
  public String encodeToString()
  {
    return range.equals(BEnumRange.DEFAULT) ? Integer.toString(ordinal) : ordinal + "@" + range.encodeToString();
  }

  public BObject decodeFromString(String s) throws IOException
  {
    int at = s.indexOf('@');
    try
    {
      int o = Integer.parseInt((at < 0 ? s : s.substring(0, at)).trim());
      return make(o, at < 0 ? BEnumRange.DEFAULT : (BEnumRange) BEnumRange.DEFAULT.decodeFromString(s.substring(at + 1)));
    }
    catch (NumberFormatException e) { throw new IOException("Invalid dynamic enum: " + s); }
  }

  public boolean equals(Object o) { return o instanceof BDynamicEnum && ((BDynamicEnum) o).ordinal == ordinal && ((BDynamicEnum) o).range.equals(range); }

  public int hashCode() { return ordinal; }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BDynamicEnum.class);

  private final int ordinal;
  private final BEnumRange range;
}
