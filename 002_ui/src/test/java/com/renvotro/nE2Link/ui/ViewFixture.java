package com.renvotro.nE2Link.ui;

import com.renvotro.nE2Link.BConnectionDataArg;
import com.renvotro.nE2Link.BNanoBaseComponent;
import com.renvotro.nE2Link.BNanoPassword;
import com.renvotro.nE2Link.BNe2DeviceExt;
import com.tridium.modbusTcp.BModbusTcpDevice;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import javax.baja.sys.BObject;
import javax.baja.sys.BStation;
import javax.baja.sys.BString;
import javax.baja.sys.Sys;
import javax.baja.ui.BButton;
import javax.baja.ui.BDialog;
import javax.baja.ui.BLabel;
import javax.baja.ui.BWidget;
import javax.baja.ui.Command;
import javax.baja.workbench.view.BWbView;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;

import stubs.device.NanoDevice;

/** The device stand-in and a started station whose extension is connected to it, as Workbench finds them. */
abstract class ViewFixture {
  protected NanoDevice device;
  protected Path stationHome;
  protected BNe2DeviceExt ext;

  @BeforeEach
  void connect() throws Exception {
    device = NanoDevice.start(0);
    stationHome = Files.createTempDirectory("stationHome");
    System.setProperty("niagara.stationHome", stationHome.toString());
    BStation station = new BStation();
    BModbusTcpDevice modbus = new BModbusTcpDevice();
    ext = new BNe2DeviceExt();
    station.add("ModbusDevice", modbus);
    modbus.add("nE2Link", ext);
    Sys.startStation(station);
    BConnectionDataArg arg = new BConnectionDataArg();
    arg.setIpAddress("127.0.0.1");
    arg.setPort(device.getPort());
    arg.setUserName("admin");
    arg.setPassword(BNanoPassword.make("Nano-2024"));
    ext.connect(arg);
    idle();
    // Subscriptions and polls resume 200 ms after the connect; the software manager's device fields
    // are filled on a thread of their own after the tree loads.
    await(() -> ext.isSubscriptionEnabled() && !ext.getSoftwareManager().getOSVersion().isEmpty());
  }

  @AfterEach
  void close() {
    BDialog.clearAnswers();
    Sys.stopStation();
    device.close();
  }

  /** Waits until the extension's workers have run what was posted to them. */
  protected void idle() throws InterruptedException {
    ext.getAsyncConfig().getMainPoolWorker().awaitIdle();
    ext.getAsyncConfig().getSubscriptionWorker().awaitIdle();
  }

  /** Writes a file of the station's nanoEdgeEngine folder (OS images, libraries, backups). */
  protected void engineFile(String path, String content) throws Exception {
    Path file = stationHome.resolve("nE2Link/nanoEdgeEngine/" + path);
    Files.createDirectories(file.getParent());
    Files.writeString(file, content);
  }

  protected BNanoBaseComponent nano(String name) {
    return (BNanoBaseComponent) ext.getNanoComponentByName(BString.make(name));
  }

  /** Loads the view on value as Workbench does and waits for the events that follow. */
  protected static <V extends BWbView> V load(V view, BObject value) throws Exception {
    view.loadValue(value, null);
    BWbView.flushEvents();
    return view;
  }

  /** Waits up to 10 s for the condition, letting the Workbench thread handle its events. */
  protected static void await(BooleanSupplier condition) throws Exception {
    for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
      Thread.sleep(50);
      BWbView.flushEvents();
    }
    if (!condition.getAsBoolean()) throw new AssertionError("timed out");
  }

  /** The label texts a user reads in the widget, in order. */
  protected static List<String> labels(BWidget widget) {
    List<String> texts = new ArrayList<>();
    if (widget instanceof BLabel) texts.add(((BLabel) widget).getText());
    for (BWidget kid : widget.getChildren(BWidget.class)) texts.addAll(labels(kid));
    return texts;
  }

  /** The command of the button with that label. */
  protected static Command command(BWidget widget, String label) {
    if (widget instanceof BButton && ((BButton) widget).getCommand() != null && label.equals(((BButton) widget).getCommand().getLabel()))
      return ((BButton) widget).getCommand();
    for (BWidget kid : widget.getChildren(BWidget.class)) {
      Command c = command(kid, label);
      if (c != null) return c;
    }
    return null;
  }
}
