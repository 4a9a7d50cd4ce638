package com.renvotro.nE2Link;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.BComponent;
import javax.baja.sys.BInteger;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * The libraries of the device, one {@link BLibrary} child each, and a cache from nano type id to
 * the library component new components and extensions are copied from.
 */
@NiagaraType
public class BLibraries extends BComponent {

  //region Type

  @Override
  public Type getType() {
    return TYPE;
  }

  public static final Type TYPE = Sys.loadType(BLibraries.class);

  //endregion Type

  private final Map<Integer, BNanoBaseComponent> libraryComponentsCache = new ConcurrentHashMap<>();

  public Map<Integer, BNanoBaseComponent> getLibraryComponentsCache() {
    return libraryComponentsCache;
  }

  /**
   * Adds the libraries as children (a present one of the same name is replaced only if asked)
   * and caches their components by type id.
   */
  public void addLibraries(BLibrary[] libraries, boolean replaceIfPresent) {
    for (BLibrary library : libraries) {
      Property present = getProperty(library.getDefaultPropertyName());
      if (present != null && !replaceIfPresent) {
        continue;
      }
      if (present != null) {
        remove(present);
      }
      add(library.getDefaultPropertyName(), library);
      for (BNanoBaseComponent component : library.getChildren(BNanoBaseComponent.class)) {
        libraryComponentsCache.put(component.getTypeId(), component);
      }
    }
  }

  /**
   * The library component of that nano type id, or null.
   */
  public BNanoBaseComponent getComponentByTypeId(BInteger typeId) {
    return libraryComponentsCache.get(typeId.getInt());
  }
}
