/*
 * Drives the nE2Link device extension against a NanoDevice server on the loopback port, using the
 * connect helpers of ConnectedFixture, and checks the station state, the station log and the
 * device's call log. Each test starts from a started station and a running device. A test that
 * needs another device closes the current one and starts a new one, and closeDevice after the test
 * closes whichever is current. Asynchronous work is waited on in one of two ways: idle drains the
 * main pool and subscription workers, and await polls a condition every 50 ms for up to 10 s.
 */
package com.renvotro.nE2Link;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.renvotro.nE2Link.actions.BDisplayModeEnum;
import com.renvotro.nE2Link.utils.BConnectionStatus;
import com.renvotro.nE2Link.utils.BSoftwareManager;
import com.tridium.modbusTcp.BModbusTcpDevice;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import javax.baja.naming.BOrd;
import javax.baja.status.BStatusNumeric;
import javax.baja.sys.BInteger;
import javax.baja.sys.BLink;
import javax.baja.sys.BRelTime;
import javax.baja.sys.BString;
import javax.baja.sys.Flags;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;

import stubs.device.NanoDevice;

/** Connect, connection monitoring, disconnect, load schema and tree, display mode, find, performance analysis. */
class ConnectLoadDisconnectTest extends ConnectedFixture {
  @Test
  void connectLoadsSchemaAndTreeSubscribesPollingAndRemembersTheSettings() throws Exception {
    // The no-argument connect returns only once both subscription and polling are enabled, so the
    // checks below see a fully loaded extension.
    connect();
    assertEquals(BConnectionStatus.connected, status(ext));
    assertEquals("Ready", ext.getActivity());
    // A non-empty library list shows that the schema was loaded as part of the connect, with no
    // separate loadSchema call.
    assertTrue(ext.getLibraries().getChildren(BLibrary.class).length > 0);
    assertNotNull(ext.getNanoRoot(null));
    // calls keeps only call-log entries whose request starts with "Poll ", so any entry shows the
    // poll scheduler has reached the device.
    await(() -> calls("Poll").size() > 0);
    // The address and port come from connectArg and are written back into the extension's config
    // on success, so a later reconnect can reuse them.
    BNanoConfigComms comms = ext.getConfig().getCommunicationSettings();
    assertEquals("127.0.0.1", comms.getIpAddress());
    assertEquals(nano.getPort(), comms.getPort());
    BNanoUser user = ext.getConfig().getAuthenticationSettings().getUser();
    assertEquals(USER, user.getNanoName());
    // The password is stored in encrypted form; getDecryptedPassword must give back exactly the
    // value that connectArg passed in.
    assertEquals(PASSWORD, user.getPassword().getDecryptedPassword());
  }

  @Test
  void wrongPasswordAndNoDeviceFailWithTheirNotifications() throws Exception {
    // This uses connect(String), which only drains the workers; the no-argument form would wait
    // for polling that never starts and time out.
    connect("wrong");
    assertTrue(logged("[error] Device Login: Wrong user name or password."));
    assertEquals("Connection failed", ext.getActivity());
    assertEquals(BConnectionStatus.disconnected, status(ext));
    // A failed login loads no tree, so the root lookup gives null.
    assertNull(ext.getNanoRoot(null));

    // With the device closed, the same connect attempt fails at reaching the device rather than at
    // login, and the second notification is the one expected.
    nano.close();
    connect(PASSWORD);
    assertTrue(logged("[error] Device Unreachable: The device could not be reached."));
    assertEquals("Connection failed", ext.getActivity());
    assertEquals(BConnectionStatus.disconnected, status(ext));
  }

  /**
   * Reads the NanoDevice's default data resource as UTF-8 text. It is used both to build a variant
   * device file and as the expected library list.
   */
  private static String deviceData() throws Exception {
    try (InputStream in = NanoDevice.class.getResourceAsStream(NanoDevice.DEFAULT_DATA)) {
      return new String(in.readAllBytes(), StandardCharsets.UTF_8);
    }
  }

  @Test
  void theAdminPasswordWarnsAndStillConnects() throws Exception {
    // Every quoted occurrence of the fixture password in the JSON becomes "admin", so the device's
    // admin user is left with the default password.
    String data = deviceData().replace("\"" + PASSWORD + "\"", "\"admin\"");
    Path file = Files.writeString(stationHome.resolve("admin-device.json"), data);
    nano.close();
    // Port 0 lets the new server take any free port; connectArg reads nano.getPort(), so the
    // connect below finds the new device.
    nano = NanoDevice.start(0, file.toString());
    connect("admin");
    // The default-password warning is logged at error level, yet the assertions that follow expect
    // the connection and tree load to go ahead.
    assertTrue(logged("[error] Device Login: User admin still has the default password."));
    assertEquals(BConnectionStatus.connected, status(ext));
    assertNotNull(ext.getNanoRoot(null));
  }

  /** An extension under a further Modbus device; it stores the host model of the moment it starts. */
  private BNe2DeviceExt extUnder(String deviceName) {
    // The Modbus device joins the running station first and the extension is added under it
    // second. The host model is read at that point, so a caller must set it around this call.
    BModbusTcpDevice d = new BModbusTcpDevice();
    BNe2DeviceExt e = new BNe2DeviceExt();
    station.add(deviceName, d);
    d.add("nE2Link", e);
    return e;
  }

  private void connect(BNe2DeviceExt e) throws Exception {
    // Only the main pool worker is drained here; a refused connect never reaches the subscription
    // worker.
    e.connect(connectArg(PASSWORD));
    e.getAsyncConfig().getMainPoolWorker().awaitIdle();
  }

  @Test
  void theStationWideLimitRefusesAFurtherConnectUnlessOnAWorkstation() throws Exception {
    BNe2DeviceExt other = extUnder("Device2");
    // The statuses are set directly instead of connecting, so two extensions count as connected
    // without a second device.
    ext.getConfig().getCommunicationSettings().setStatus(BConnectionStatus.connected);
    other.getConfig().getCommunicationSettings().setStatus(BConnectionStatus.connected);
    BNe2DeviceExt embedded;
    // The property is cleared in finally so that the later extUnder calls, and other tests, see no
    // host model override.
    System.setProperty("niagara.hostModel", "JACE-8000");
    try {
      embedded = extUnder("Device3");
    } finally {
      System.clearProperty("niagara.hostModel");
    }
    assertEquals("JACE-8000", embedded.getHostModel());
    // Two others connected: refused before anything is sent
    connect(embedded);
    assertTrue(logged("[error] Too Many Connections: Only 2 nE2 devices can be connected at a time on this host."));
    assertNull(embedded.getRemoteDevice());
    assertEquals(BConnectionStatus.disconnected, status(embedded));
    // One other connected: goes ahead
    other.getConfig().getCommunicationSettings().setStatus(BConnectionStatus.disconnected);
    connect(embedded);
    assertEquals(BConnectionStatus.connected, status(embedded));
    // A Workstation connects whatever the count (ext and embedded are two others)
    BNe2DeviceExt workstation = extUnder("Device4");
    connect(workstation);
    assertEquals(BConnectionStatus.connected, status(workstation));
  }

  @Test
  void theDeviceGoingAwayLeavesThePermanentlyDisconnectedStatusAndNotifies() throws Exception {
    connect();
    // Clearing the log first ensures the notification asserted below was produced by the drop, not
    // by the connect.
    stationLog.clear();
    // Closing the device's open sockets is detected asynchronously, so both checks below use
    // await.
    nano.dropConnections();
    await(() -> status(ext) == BConnectionStatus.permanentlyDisconnected);
    await(() -> logged("[deviceDisconnected, to all] Device Disconnected: The device is not connected."));
  }

  @Test
  void disconnectClearsTheApplicationAndStopsPolling() throws Exception {
    // A 100 ms poll period gives several polls quickly, and the 400 ms sleep later spans about
    // four periods in which a still-running poller would be seen.
    ext.getPollScheduler().setNormalRate(BRelTime.make(100));
    connect();
    await(() -> calls("Poll").size() > 1);
    ext.disconnect();
    idle();
    assertNull(ext.getNanoRoot(null));
    assertEquals(0, ext.getLibraries().getChildren(BLibrary.class).length);
    // Index 0 is looked up to show the component cache was emptied along with the tree.
    assertNull(ext.getComponentCache().get(0));
    assertEquals(BConnectionStatus.permanentlyDisconnected, status(ext));
    assertEquals("Permanently Disconnected", ext.getActivity());
    long polls = calls("Poll").size();
    Thread.sleep(400);
    assertEquals(polls, calls("Poll").size());
  }

  @Test
  void loadSchemaAddsTheLibrariesWithTheirTemplatesAndSlots() throws Exception {
    connect();
    // The schema was already loaded by connect; the list equality below also shows that a second
    // load neither duplicates nor reorders the libraries.
    ext.loadSchema();
    idle();
    List<String> names = new ArrayList<>();
    new JSONObject(deviceData()).getJSONArray("libraries").forEach(l -> names.add(((JSONObject) l).getString("name")));
    BLibrary[] libraries = ext.getLibraries().getChildren(BLibrary.class);
    assertEquals(names, Arrays.stream(libraries).map(BLibrary::getNanoName).collect(Collectors.toList()));
    // The library template is found through the type id of the tree's Counter1, linking the
    // mirrored tree to its schema entry.
    BNanoBaseComponent counter = ext.getLibraries().getComponentByTypeId(BInteger.make(nanoComponent("Counter1").getTypeId()));
    assertEquals("Library.Functions", ((BLibrary) counter.getParent()).getNanoName());
    assertEquals("Library.Functions.Counter", counter.getNanoName());
    assertTrue(counter.getIsLibraryComponent());
    assertNotNull(counter.getProperty("count"));
    assertNotNull(counter.getSlot("Reset"));
  }

  @Test
  void loadTreeMirrorsTheDeviceUnderRootAndFillsTheSoftwareManager() throws Exception {
    connect();
    // The value is changed on the device after connect, so reading 42.0 later proves that loadTree
    // fetched fresh data.
    nano.set("Numeric1", "value", 42.0);
    ext.loadTree();
    idle();
    BNanoBaseComponent root = ext.getNanoRoot(null);
    assertEquals("Root", root.getDisplayName(null));
    BNanoBaseComponent numeric = nanoComponent("Numeric1");
    // Slots are loaded explicitly before value is read, so the read reflects the reloaded tree.
    numeric.loadSlots();
    assertEquals(42.0, ((BStatusNumeric) numeric.get("value")).getValue());
    BLink[] links = nanoComponent("Add1").getLinks();
    assertEquals(1, links.length);
    assertSame(nanoComponent("Counter1"), links[0].getSourceComponent());
    assertEquals(BDisplayModeEnum.Standard, numeric.getCurrentDisplayMode());
    BSoftwareManager sm = ext.getSoftwareManager();
    // The software manager is filled asynchronously from the License, Platform and Ethernet1
    // objects, so only this first field is awaited.
    await(() -> sm.getMaximumDataPoints() == ((Number) nano.get("License", "maximumDataPoints")).intValue());
    assertEquals(nano.get("Platform", "deviceName"), sm.getDeviceName());
    assertEquals(nano.get("Platform", "modelName"), sm.getModel());
    assertEquals(nano.get("Platform", "oSVersion"), sm.getOSVersion());
    // The device's serial number is numeric and is compared as a double.
    assertEquals(((Number) nano.get("Platform", "serialNumber")).doubleValue(), sm.getSerialNumber());
    assertEquals(nano.get("Ethernet1", "mACAddress"), sm.getMacAddress());
  }

  @Test
  void developerModeShowsWhatStandardModeHides() throws Exception {
    connect();
    BNanoBaseComponent numeric = nanoComponent("Numeric1");
    // In Standard mode the global index slot starts out hidden.
    assertTrue((numeric.getFlags(BNanoBaseComponent.globalIndex) & Flags.HIDDEN) != 0);
    ext.selectDisplayMode(BDisplayModeEnum.Developer);
    idle();
    // Developer mode clears HIDDEN both on the extension's own config slots and on the mirrored
    // components.
    assertEquals(0, ext.getFlags(BNe2DeviceExt.config) & Flags.HIDDEN);
    assertEquals(0, ext.getFlags(BNe2DeviceExt.asyncConfig) & Flags.HIDDEN);
    assertEquals(0, numeric.getFlags(BNanoBaseComponent.globalIndex) & Flags.HIDDEN);
    assertEquals(BDisplayModeEnum.Developer, numeric.getCurrentDisplayMode());
    ext.selectDisplayMode(BDisplayModeEnum.Standard);
    idle();
    // Switching back sets HIDDEN again on all three slots, so the mode switch works in both
    // directions.
    assertTrue((ext.getFlags(BNe2DeviceExt.config) & Flags.HIDDEN) != 0);
    assertTrue((ext.getFlags(BNe2DeviceExt.asyncConfig) & Flags.HIDDEN) != 0);
    assertTrue((numeric.getFlags(BNanoBaseComponent.globalIndex) & Flags.HIDDEN) != 0);
  }

  @Test
  void findsComponentsByNameAndPersistentIdButRefusesQuotesAndPipes() throws Exception {
    connect();
    BNanoBaseComponent platform = nanoComponent("Platform");
    // Platform's global index and the persistent id "1002" both resolve to the same component's
    // slot path ord.
    assertEquals(2, platform.getGlobalIndex());
    assertEquals(platform.getSlotPathOrd(), ext.getNanoComponentByPersistentId(BString.make("1002")));
    // A name holding a quote or a pipe must find nothing, not a different component.
    assertNull(nanoComponent("Platform' or nanoName='License"));
    assertNull(nanoComponent("x|slot:/"));
    // An id holding a quote gives BOrd.DEFAULT instead of either component's ord.
    assertEquals(BOrd.DEFAULT, ext.getNanoComponentByPersistentId(BString.make("1002' or persistentId='1006")));
  }

  @Test
  void performanceAnalysisPrintsTheTimingsOfTheLastConnect() throws Exception {
    connect();
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    PrintStream stdout = System.out;
    // The report is printed to System.out, so output is captured with autoflush. The original
    // stream is restored in finally even if the action throws.
    System.setOut(new PrintStream(out, true, StandardCharsets.UTF_8));
    try {
      ext.getPerformanceAnalysis();
      idle();
    } finally {
      System.setOut(stdout);
    }
    String text = out.toString(StandardCharsets.UTF_8);
    // Each phase starts where the one before ended, so the phases add up to no more than the whole
    long phases = 0;
    for (String line : new String[]{"Total Connection / Authentication Time", "Total Schema Processing Time",
        "Total Tree Processing Time", "Total Link Processing Time"}) {
      phases += millis(text, line);
    }
    // The captured text is the failure message, so a failing sum shows the whole report.
    assertTrue(phases <= millis(text, "Total Processing Time"), text);
  }

  private static long millis(String text, String line) {
    // The label is quoted literally, and a leading minus is accepted so that a negative time
    // reaches the range check instead of simply failing to match; for example "Total Schema
    // Processing Time: 37 ms" gives 37.
    Matcher m = Pattern.compile(Pattern.quote(line) + ": (-?\\d+) ms").matcher(text);
    assertTrue(m.find(), line);
    long millis = Long.parseLong(m.group(1));
    // Each time must be at least 0 and under 60 000 ms.
    assertTrue(millis >= 0 && millis < 60_000, line + " " + millis);
    return millis;
  }
}
