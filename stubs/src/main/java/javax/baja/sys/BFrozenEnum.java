// Stand-in for the Niagara host API (javax.baja.sys.BFrozenEnum): enum whose values are the static instances of
// the subclass; each value's tag is the name of the first static field holding it.
package javax.baja.sys;

public abstract class BFrozenEnum extends BEnum
{
  protected BFrozenEnum(int ordinal) { this.ordinal = ordinal; }

  public int getOrdinal() { return ordinal; }

  public String getTag() { return getRange().getTag(ordinal); }

  public BEnumRange getRange() { return BEnumRange.frozen(getClass()); }

  public String encodeToString() { return getTag(); }

  public BObject decodeFromString(String s) { return getRange().get(s); }

  public boolean equals(Object o) { return o == this || o != null && o.getClass() == getClass() && ((BFrozenEnum) o).ordinal == ordinal; }

  public int hashCode() { return ordinal; }

  private final int ordinal;
}
