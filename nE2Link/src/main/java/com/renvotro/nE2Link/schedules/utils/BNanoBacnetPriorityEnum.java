/*
 * A frozen Niagara enum for the sixteen BACnet priorities. Each int constant equals its priority
 * number and serves as the ordinal of the matching instance, so ordinals run from 1 to 16 with no
 * 0. make(n) returns the shared instance for priority n from the enum's range; for example,
 * make(8) gives priority8. DEFAULT is priority16, the lowest priority.
 */
package com.renvotro.nE2Link.schedules.utils;

import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.BFrozenEnum;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * BACnet priority (1 highest, 16 lowest) of a special event.
 */
@NiagaraType
public final class BNanoBacnetPriorityEnum extends BFrozenEnum {

  /**
   * The ordinal equals the priority number, so a numeric priority needs no offset before it is
   * passed to make: make(1) is priority1.
   */
  public static final int PRIORITY1 = 1;
  public static final int PRIORITY2 = 2;
  public static final int PRIORITY3 = 3;
  public static final int PRIORITY4 = 4;
  public static final int PRIORITY5 = 5;
  public static final int PRIORITY6 = 6;
  public static final int PRIORITY7 = 7;
  public static final int PRIORITY8 = 8;
  public static final int PRIORITY9 = 9;
  public static final int PRIORITY10 = 10;
  public static final int PRIORITY11 = 11;
  public static final int PRIORITY12 = 12;
  public static final int PRIORITY13 = 13;
  public static final int PRIORITY14 = 14;
  public static final int PRIORITY15 = 15;
  public static final int PRIORITY16 = 16;

  /**
   * These instances form the enum's range. make and DEFAULT return them, so they are shared and
   * can be compared by identity.
   */
  public static final BNanoBacnetPriorityEnum priority1 = new BNanoBacnetPriorityEnum(PRIORITY1);
  public static final BNanoBacnetPriorityEnum priority2 = new BNanoBacnetPriorityEnum(PRIORITY2);
  public static final BNanoBacnetPriorityEnum priority3 = new BNanoBacnetPriorityEnum(PRIORITY3);
  public static final BNanoBacnetPriorityEnum priority4 = new BNanoBacnetPriorityEnum(PRIORITY4);
  public static final BNanoBacnetPriorityEnum priority5 = new BNanoBacnetPriorityEnum(PRIORITY5);
  public static final BNanoBacnetPriorityEnum priority6 = new BNanoBacnetPriorityEnum(PRIORITY6);
  public static final BNanoBacnetPriorityEnum priority7 = new BNanoBacnetPriorityEnum(PRIORITY7);
  public static final BNanoBacnetPriorityEnum priority8 = new BNanoBacnetPriorityEnum(PRIORITY8);
  public static final BNanoBacnetPriorityEnum priority9 = new BNanoBacnetPriorityEnum(PRIORITY9);
  public static final BNanoBacnetPriorityEnum priority10 = new BNanoBacnetPriorityEnum(PRIORITY10);
  public static final BNanoBacnetPriorityEnum priority11 = new BNanoBacnetPriorityEnum(PRIORITY11);
  public static final BNanoBacnetPriorityEnum priority12 = new BNanoBacnetPriorityEnum(PRIORITY12);
  public static final BNanoBacnetPriorityEnum priority13 = new BNanoBacnetPriorityEnum(PRIORITY13);
  public static final BNanoBacnetPriorityEnum priority14 = new BNanoBacnetPriorityEnum(PRIORITY14);
  public static final BNanoBacnetPriorityEnum priority15 = new BNanoBacnetPriorityEnum(PRIORITY15);
  public static final BNanoBacnetPriorityEnum priority16 = new BNanoBacnetPriorityEnum(PRIORITY16);

  public static BNanoBacnetPriorityEnum make(int ordinal) {
    // Looks the ordinal up in the range built from the instances above instead of constructing a
    // new one, since the constructor is private.
    return (BNanoBacnetPriorityEnum) priority1.getRange().get(ordinal, false);
  }

  private BNanoBacnetPriorityEnum(int ordinal) {
    super(ordinal);
  }

  /**
   * Declared after priority16 so that static initialization has already set it; moved above,
   * DEFAULT would be null.
   */
  public static final BNanoBacnetPriorityEnum DEFAULT = priority16;

  //region Type

  @Override
  public Type getType() {
    return TYPE;
  }

  public static final Type TYPE = Sys.loadType(BNanoBacnetPriorityEnum.class);

  //endregion Type
}
