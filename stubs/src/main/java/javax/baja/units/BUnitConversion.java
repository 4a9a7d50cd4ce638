// Stand-in for the Niagara host API (javax.baja.units.BUnitConversion): frozen enum none/metric/english choosing display units.
package javax.baja.units;

import javax.baja.sys.BFrozenEnum;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public final class BUnitConversion extends BFrozenEnum
{
  public static final int NONE = 0, METRIC = 1, ENGLISH = 2;

  public static final BUnitConversion none = new BUnitConversion(NONE);
  public static final BUnitConversion metric = new BUnitConversion(METRIC);
  public static final BUnitConversion english = new BUnitConversion(ENGLISH);

  public static BUnitConversion make(int ordinal) { return (BUnitConversion) none.getRange().get(ordinal, false); }
  private BUnitConversion(int ordinal) { super(ordinal); }
  public static final BUnitConversion DEFAULT = none;

  /** The unit to show a value of the given unit in: its metric/english counterpart, or the unit itself. */
  public BUnit getDesiredUnit(BUnit unit)
  {
    if (unit == null || getOrdinal() == NONE) return unit;
    return unit.inSystem(getOrdinal() == METRIC ? 'm' : 'e');
  }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BUnitConversion.class);
}
