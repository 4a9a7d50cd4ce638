package com.renvotro.nE2Link;

import javax.baja.units.BUnit;

/**
 * Maps the ordinal of a nano "units" enum to the Niagara unit. Ordinal 0 means no unit.
 */
public final class BUnitMap {

  private static final String[] NIAGARA_UNIT_NAMES = {
    null, "percent", "celsius", "fahrenheit", "kelvin", "pascal", "kilopascal", "bar",
    "pounds per square inch", "meters per second", "cubic meters per hour", "cubic feet per minute",
    "watt", "kilowatt", "kilowatt hour", "volt", "ampere", "hertz", "second", "minute", "hour",
    "lux", "parts per million", "meter", "liter", "kilogram"
  };

  /**
   * The Niagara unit of the nano unit ordinal, or null for no unit or an unmapped ordinal.
   */
  public static BUnit getNiagaraUnit(int ordinal) {
    if (ordinal < 0 || ordinal >= NIAGARA_UNIT_NAMES.length || NIAGARA_UNIT_NAMES[ordinal] == null) {
      return null;
    }
    return BUnit.getUnit(NIAGARA_UNIT_NAMES[ordinal]);
  }
}
