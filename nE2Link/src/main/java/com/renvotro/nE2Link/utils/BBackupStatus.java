/*
 * Frozen Niagara enum for the progress of a backup download, none (0) or InProgress (1); the tests
 * expect the download slot to be back at none after a download, also after a failed one.
 */
package com.renvotro.nE2Link.utils;

import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.BFrozenEnum;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * Progress of a backup download.
 */
@NiagaraType
public final class BBackupStatus extends BFrozenEnum {

  public static final int NONE = 0;
  public static final int IN_PROGRESS = 1;

  public static final BBackupStatus none = new BBackupStatus(NONE);
  public static final BBackupStatus InProgress = new BBackupStatus(IN_PROGRESS);

  /**
   * Looks the ordinal up in the range shared by both constants, so make(1) gives InProgress.
   */
  public static BBackupStatus make(int ordinal) {
    return (BBackupStatus) none.getRange().get(ordinal, false);
  }

  private BBackupStatus(int ordinal) {
    super(ordinal);
  }

  public static final BBackupStatus DEFAULT = none;

  //region Type

  @Override
  public Type getType() {
    return TYPE;
  }

  public static final Type TYPE = Sys.loadType(BBackupStatus.class);

  //endregion Type
}
