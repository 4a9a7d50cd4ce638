package com.renvotro.nE2Link;

import com.renvotro.nE2Link.utils.javabeans.LibraryComp;

import java.util.ArrayList;
import java.util.List;

import javax.baja.nre.annotations.NiagaraProperties;
import javax.baja.nre.annotations.NiagaraProperty;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.Flags;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * One library (name and version): on the device, the parent of its library components; in the
 * library and OS file lists, a plain record of a name and its versions.
 */
@NiagaraType
@NiagaraProperties({
  @NiagaraProperty(name = "id", type = "int", defaultValue = "0", flags = Flags.READONLY),
  @NiagaraProperty(name = "version", type = "String", defaultValue = "", flags = Flags.READONLY)
})
public class BLibrary extends BNanoBaseNamed implements LibraryComp {

  //region Property "id"

  public static final Property id = newProperty(Flags.READONLY, 0, null);

  public int getId() {
    return getInt(id);
  }

  public void setId(int v) {
    setInt(id, v, null);
  }

  //endregion Property "id"

  //region Property "version"

  public static final Property version = newProperty(Flags.READONLY, "", null);

  public String getVersion() {
    return getString(version);
  }

  public void setVersion(String v) {
    setString(version, v, null);
  }

  //endregion Property "version"

  //region Type

  @Override
  public Type getType() {
    return TYPE;
  }

  public static final Type TYPE = Sys.loadType(BLibrary.class);

  //endregion Type

  public BLibrary() {
  }

  public BLibrary(int id, String nanoName, String version) {
    setId(id);
    setNanoName(nanoName);
    setVersion(version);
  }

  /**
   * The versions known for this library, starting with its own version.
   */
  @Override
  public List<String> getVersions() {
    if (versions == null) {
      versions = new ArrayList<>();
      if (!getVersion().isEmpty()) {
        versions.add(getVersion());
      }
    }
    return versions;
  }

  private List<String> versions;
}
