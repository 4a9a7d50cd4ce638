package com.renvotro.nE2Link;

import com.renvotro.nE2Link.utils.BConnectionStatus;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.stream.Collectors;
import javax.baja.sys.BFacets;
import javax.baja.sys.BString;
import javax.baja.sys.Context;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;

import stubs.device.NanoDevice;

/** The device stand-in on a free loopback port and a started station whose extension is connected to it. */
public abstract class ConnectedFixture extends StationFixture {
  protected static final String USER = "admin";
  protected static final String PASSWORD = "Nano-2024";
  /** The context of a change a user makes (in Workbench or a property sheet). */
  protected static final Context USER_CX = BFacets.make("user", USER);
  protected NanoDevice nano;

  @Override
  protected void beforeStart() {
    try {
      nano = NanoDevice.start(0);
    } catch (Exception e) {
      throw new IllegalStateException(e);
    }
  }

  /** Connects through the extension's connect action, as a user does, and waits for the load. */
  protected void connect() throws Exception {
    connect(PASSWORD);
    await(() -> ext.isSubscriptionEnabled() && ext.isPollingEnabled());
  }

  protected void connect(String password) throws Exception {
    ext.connect(connectArg(password));
    idle();
  }

  /** The connection argument for the device stand-in, as a user fills it in. */
  protected BConnectionDataArg connectArg(String password) {
    BConnectionDataArg arg = new BConnectionDataArg();
    arg.setIpAddress("127.0.0.1");
    arg.setPort(nano.getPort());
    arg.setUserName(USER);
    arg.setPassword(BNanoPassword.make(password));
    return arg;
  }

  @AfterEach
  protected void closeDevice() {
    nano.close();
  }

  /** Waits until the extension's workers have run what was posted to them. */
  protected void idle() throws InterruptedException {
    ext.getAsyncConfig().getMainPoolWorker().awaitIdle();
    ext.getAsyncConfig().getSubscriptionWorker().awaitIdle();
  }

  protected BNanoBaseComponent nanoComponent(String name) {
    return (BNanoBaseComponent) ext.getNanoComponentByName(BString.make(name));
  }

  /** Waits up to 10 s for the condition. */
  protected static void await(BooleanSupplier condition) throws InterruptedException {
    for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
      Thread.sleep(50);
    }
    if (!condition.getAsBoolean()) {
      throw new AssertionError("timed out");
    }
  }

  /** What the project writes to the station log (where notifications show) during the test. */
  protected final List<String> stationLog = new CopyOnWriteArrayList<>();
  private final Logger projectLogger = Logger.getLogger("nE2Link");
  private final Handler stationLogHandler = new Handler() {
    @Override public void publish(LogRecord r) { stationLog.add(r.getMessage()); }
    @Override public void flush() { }
    @Override public void close() { }
  };

  @BeforeEach
  protected void captureStationLog() {
    projectLogger.addHandler(stationLogHandler);
  }

  @AfterEach
  protected void releaseStationLog() {
    projectLogger.removeHandler(stationLogHandler);
  }

  /** True once a line of the station log holds the text. */
  protected boolean logged(String text) {
    return stationLog.stream().anyMatch(l -> l.contains(text));
  }

  protected BConnectionStatus status(BNe2DeviceExt e) {
    return e.getConfig().getCommunicationSettings().getStatus();
  }

  /** True once a line of the device's call log holds the text. */
  protected boolean called(String text) {
    return nano.getCallLog().stream().anyMatch(l -> l.contains(text));
  }

  /** The device's calls of that request, as "Request [data] -> result". */
  protected List<String> calls(String request) {
    return nano.getCallLog().stream().map(l -> l.substring(l.indexOf(' ') + 1))
        .filter(c -> c.startsWith(request + " ")).collect(Collectors.toList());
  }

  /** Writes a file under the station home's nE2Link/nanoEdgeEngine folder (libraries, os, backup). */
  protected Path engineFile(String path, byte[] content) throws IOException {
    Path file = stationHome.resolve("nE2Link/nanoEdgeEngine/" + path);
    Files.createDirectories(file.getParent());
    return Files.write(file, content);
  }

  /** The record (ObjectData form) of the named object in the device's next Tree answer, or null. */
  protected com.renvotro.serialization.SerializableForm deviceObject(String name) {
    return nano.act("Tree", null).stream().filter(f -> name.equals(f.data[1])).findFirst().orElse(null);
  }
}
