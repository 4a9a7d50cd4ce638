// Stand-in for the Niagara host API (javax.baja.sys.BEnum): an ordinal with a tag from a range.
package javax.baja.sys;

public abstract class BEnum extends BSimple implements BIEnum
{
  public abstract int getOrdinal();

  public abstract String getTag();

  public abstract BEnumRange getRange();

  public String getDisplayTag(Context cx) { return getRange().getDisplayTag(getOrdinal(), cx); }

  public BEnum getEnum() { return this; }

  public String toString(Context cx) { return getDisplayTag(cx); }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BEnum.class);
}
