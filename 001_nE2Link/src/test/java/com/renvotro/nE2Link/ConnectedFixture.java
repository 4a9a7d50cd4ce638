package com.renvotro.nE2Link;

import java.util.function.BooleanSupplier;
import javax.baja.sys.BString;

import org.junit.jupiter.api.AfterEach;

import stubs.device.NanoDevice;

/** The device stand-in on a free loopback port and a started station whose extension is connected to it. */
abstract class ConnectedFixture extends StationFixture {
  protected static final String USER = "admin";
  protected static final String PASSWORD = "Nano-2024";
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
    BConnectionDataArg arg = new BConnectionDataArg();
    arg.setIpAddress("127.0.0.1");
    arg.setPort(nano.getPort());
    arg.setUserName(USER);
    arg.setPassword(BNanoPassword.make(password));
    ext.connect(arg);
    idle();
  }

  @AfterEach
  void closeDevice() {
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
}
