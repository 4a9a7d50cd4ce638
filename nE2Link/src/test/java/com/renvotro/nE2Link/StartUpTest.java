/*
 * Checks what starting a station does to a BNe2DeviceExt. For each test, StationFixture builds a
 * Modbus TCP device carrying the extension under a fresh temporary station home, calls beforeStart
 * and then starts the station. The first test inspects the started extension; the second checks
 * which parents and children it refuses.
 */
package com.renvotro.nE2Link;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import javax.baja.sys.BComponent;
import javax.baja.sys.LocalizableRuntimeException;

import org.junit.jupiter.api.Test;

class StartUpTest extends StationFixture {
  private BNanoContainer root;

  @Override
  protected void beforeStart() {
    root = new BNanoContainer();
    // The first test looks up this index 0 in the component cache.
    root.setGlobalIndex(0);
    // Added in beforeStart, so the container is present before Sys.startStation runs.
    ext.add("Root", root);
  }

  @Test
  void startRebuildsCacheCopiesModuleFoldersAndSetsIconAndHostModel() {
    assertSame(root, ext.getComponentCache().get(0));
    for (String dir : new String[]{"nE2Link/labels", "nE2Link/BACnetCustomPoints",
        "nE2Link/nanoEdgeEngine/os", "nE2Link/nanoEdgeEngine/libraries"}) {
      // stationHome is the fresh temporary directory the fixture assigns to niagara.stationHome,
      // so these folders can only come from the start.
      assertTrue(Files.isDirectory(stationHome.resolve(dir)), dir);
    }
    assertEquals(ext.getConnectionIcon(), ext.getIcon());
    assertEquals("Workstation", ext.getHostModel());
  }

  @Test
  void parentAndChildRulesRefuseWhatTheExtensionCannotHold() {
    // A second extension under the same device, once the station has started
    assertThrows(LocalizableRuntimeException.class, () -> device.add("second", new BNe2DeviceExt()));
    // A parent that is neither a BACnet nor a Modbus TCP device
    BComponent plain = new BComponent();
    station.add("plain", plain);
    // Only RuntimeException is asserted here, so any runtime exception type passes.
    assertThrows(RuntimeException.class, () -> plain.add("nE2Link", new BNe2DeviceExt()));
    // Any child but one BNanoContainer
    assertThrows(LocalizableRuntimeException.class, () -> ext.add("second", new BNanoContainer()));
    // ext already holds root, so both adds must fail: one as a second container, the other as a
    // child of another type.
    assertThrows(LocalizableRuntimeException.class, () -> ext.add("folder", new BNanoFolder()));
  }
}
