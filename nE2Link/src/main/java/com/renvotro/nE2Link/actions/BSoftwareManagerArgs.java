/*
 * Carries the name of one library or OS file for an install or uninstall request. The name is held
 * as plain text, and no caller context is recorded unless callContext is set separately.
 */
package com.renvotro.nE2Link.actions;

import javax.baja.nre.annotations.NiagaraProperties;
import javax.baja.nre.annotations.NiagaraProperty;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * Names a library or OS file to install or uninstall.
 */
@NiagaraType
@NiagaraProperties({
  @NiagaraProperty(name = "libraryName", type = "String", defaultValue = "")
})
public class BSoftwareManagerArgs extends BNanoContextArg {

  //region Property "libraryName"

  public static final Property libraryName = newProperty(0, "", null);

  public String getLibraryName() {
    return getString(libraryName);
  }

  public void setLibraryName(String v) {
    setString(libraryName, v, null);
  }

  //endregion Property "libraryName"

  //region Type

  @Override
  public Type getType() {
    return TYPE;
  }

  public static final Type TYPE = Sys.loadType(BSoftwareManagerArgs.class);

  //endregion Type

  public BSoftwareManagerArgs() {
  }

  // Calls no context constructor, so callContext stays at BFacets.NULL. The name is stored without
  // any check.
  public BSoftwareManagerArgs(String libraryName) {
    setLibraryName(libraryName);
  }
}
