// Stand-in for the Niagara host API (javax.baja.units.BUnit): a unit from a small table (name, symbol, linear conversion).
package javax.baja.units;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import javax.baja.sys.BObject;
import javax.baja.sys.BSimple;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * A value v in this unit is v * scale + offset in the base unit of its dimension. The metric and
 * english units that BUnitConversion swaps name each other as counterpart.
 */
public final class BUnit extends BSimple
{
  /**
   * Builds a fixed table of thirty units (null included) when the class loads, far fewer than
   * Niagara's unit database, so getUnit and decodeFromString know only these names.
   */
  private static final Map<String, BUnit> UNITS = new LinkedHashMap<>();

  public static final BUnit NULL = unit("null", "", "", 1, 0, ' ', null);
  public static final BUnit DEFAULT = NULL;
  static
  {
    unit("celsius", "\u00B0C", "temperature", 1, 273.15, 'm', "fahrenheit");
    unit("fahrenheit", "\u00B0F", "temperature", 5.0 / 9, 273.15 - 32 * 5.0 / 9, 'e', "celsius");
    unit("kelvin", "K", "temperature", 1, 0, ' ', null);
    unit("percent", "%", "ratio", 0.01, 0, ' ', null);
    unit("meter", "m", "length", 1, 0, 'm', "foot");
    unit("foot", "ft", "length", 0.3048, 0, 'e', "meter");
    unit("liter", "l", "volume", 0.001, 0, 'm', "gallon");
    unit("gallon", "gal", "volume", 0.003785411784, 0, 'e', "liter");
    unit("kilogram", "kg", "mass", 1, 0, 'm', "pound");
    unit("pound", "lb", "mass", 0.45359237, 0, 'e', "kilogram");
    unit("pascal", "Pa", "pressure", 1, 0, ' ', null);
    unit("kilopascal", "kPa", "pressure", 1000, 0, 'm', "pounds per square inch");
    unit("bar", "bar", "pressure", 100000, 0, 'm', "pounds per square inch");
    unit("pounds per square inch", "psi", "pressure", 6894.757293168, 0, 'e', "kilopascal");
    unit("meters per second", "m/s", "speed", 1, 0, 'm', "feet per minute");
    unit("feet per minute", "fpm", "speed", 0.00508, 0, 'e', "meters per second");
    unit("cubic meters per hour", "m\u00B3/h", "flow", 1.0 / 3600, 0, 'm', "cubic feet per minute");
    unit("cubic feet per minute", "cfm", "flow", 0.028316846592 / 60, 0, 'e', "cubic meters per hour");
    unit("watt", "W", "power", 1, 0, ' ', null);
    unit("kilowatt", "kW", "power", 1000, 0, ' ', null);
    unit("kilowatt hour", "kWh", "energy", 3.6e6, 0, ' ', null);
    unit("volt", "V", "voltage", 1, 0, ' ', null);
    unit("ampere", "A", "current", 1, 0, ' ', null);
    unit("hertz", "Hz", "frequency", 1, 0, ' ', null);
    unit("second", "s", "time", 1, 0, ' ', null);
    unit("minute", "min", "time", 60, 0, ' ', null);
    unit("hour", "h", "time", 3600, 0, ' ', null);
    unit("lux", "lx", "illuminance", 1, 0, ' ', null);
    unit("parts per million", "ppm", "concentration", 1, 0, ' ', null);
  }

  /** The unit of that name, or null if the table has none. */
  public static BUnit getUnit(String name) { return UNITS.get(name); }

  private static BUnit unit(String name, String symbol, String dimension, double scale, double offset, char system, String counterpart)
  {
    BUnit u = new BUnit(name, symbol, dimension, scale, offset, system, counterpart);
    UNITS.put(name, u);
    return u;
  }

  private BUnit(String name, String symbol, String dimension, double scale, double offset, char system, String counterpart)
  {
    this.name = name; this.symbol = symbol; this.dimension = dimension; this.scale = scale; this.offset = offset;
    this.system = system; this.counterpart = counterpart;
  }

  public String getSymbol(Context cx) { return symbol; }
  public boolean isNull() { return this == NULL; }

  /** value (in this unit) expressed in the target unit; both must measure the same dimension. */
  public double convertTo(BUnit target, double value)
  {
    if (target == this) return value;
    if (!dimension.equals(target.dimension)) throw new IllegalArgumentException("Cannot convert " + name + " to " + target.name);
    return (value * scale + offset - target.offset) / target.scale;
  }

  // The counterpart in the other system (metric 'm' / english 'e'), or this unit.
  BUnit inSystem(char wanted)
  {
    return system != ' ' && system != wanted && counterpart != null ? UNITS.get(counterpart) : this;
  }

  public boolean equals(Object o) { return o instanceof BUnit && ((BUnit) o).name.equals(name); }
  public int hashCode() { return name.hashCode(); }
  public String toString(Context cx) { return symbol; }

  public String encodeToString() { return name; }
  public BObject decodeFromString(String s) throws IOException
  {
    BUnit u = UNITS.get(s);
    if (u == null) throw new IOException("Unknown unit: " + s);
    return u;
  }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BUnit.class);

  private final String name, symbol, dimension;
  private final double scale, offset;
  private final char system;
  private final String counterpart;
}
