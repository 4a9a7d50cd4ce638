/*
 * Loads BInfo on the device extension and reads its labels in widget order: six fixed lines, the
 * I/O and interface counts, then time and uptime, which are checked only by pattern. While the
 * page is open, Platform is permanently subscribed and a change on the device reaches the labels.
 * Deactivating drops that subscription, and the reloaded page shows "--" fields after a
 * disconnect.
 */
package com.renvotro.nE2Link.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import javax.baja.workbench.view.BWbView;

import org.junit.jupiter.api.Test;

class InfoTest extends ViewFixture {
  @Test
  void showsTheDeviceKeepsItCurrentAndUnsubscribesOnClose() throws Exception {
    BInfo info = load(new BInfo(), ext);
    List<String> shown = labels(info);
    assertEquals(List.of("Communication status: Connected (Ready)", "Device status: Running", "Device name: nE2-Demo",
        "Device model: nE2-24", "Serial number: 20240117", "OS version: 3.2.1"), shown.subList(0, 6));
    assertEquals("I/O: 4 AO, 6 DO, 2 TO, 8 UI, 4 DI", shown.get(6));
    assertEquals("Interfaces: 2 serial, 1 Ethernet", shown.get(7));
    assertTrue(shown.get(8).matches("Current time: \\d{4}-.*"), shown.get(8));
    // The pattern holds only while the device has been up for less than a minute.
    assertTrue(shown.get(9).matches("Uptime: 0 days 00:00:\\d\\d"), shown.get(9));
    assertTrue(ext.getNanoSubscriptionHandler().isPermanentlySubscribed(nanoComponent("Platform")));

    // A change on the device reaches the open page through its permanent subscription.
    nano.set("Platform", "deviceName", "Boiler room");
    await(() -> labels(info).contains("Device name: Boiler room"));

    info.deactivated();
    idle();
    assertFalse(ext.getNanoSubscriptionHandler().isPermanentlySubscribed(nanoComponent("Platform")));

    // Opened again, it follows the connection: a disconnect empties the device fields.
    load(info, ext);
    ext.disconnect();
    idle();
    // Events are flushed after the disconnect so the status labels are redrawn before they are
    // read.
    BWbView.flushEvents();
    assertEquals("Communication status: Disconnected", labels(info).get(0));
    assertEquals("Device name: --", labels(info).get(2));
  }
}
