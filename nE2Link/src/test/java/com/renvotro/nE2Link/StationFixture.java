package com.renvotro.nE2Link;

import com.tridium.modbusTcp.BModbusTcpDevice;

import java.nio.file.Files;
import java.nio.file.Path;
import javax.baja.sys.BStation;
import javax.baja.sys.Sys;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;

/** A started station stand-in under a fresh station home, with a Modbus TCP device and an extension. */
public abstract class StationFixture {
  protected Path stationHome;
  protected BStation station;
  protected BModbusTcpDevice device;
  protected BNe2DeviceExt ext;

  @BeforeEach
  protected void startStation() throws Exception {
    stationHome = Files.createTempDirectory("stationHome");
    System.setProperty("niagara.stationHome", stationHome.toString());
    station = new BStation();
    device = new BModbusTcpDevice();
    ext = new BNe2DeviceExt();
    station.add("ModbusDevice", device);
    device.add("nE2Link", ext);
    beforeStart();
    Sys.startStation(station);
  }

  /** Adds what a test needs in the station before it starts. */
  protected void beforeStart() {
  }

  @AfterEach
  protected void stopStation() {
    Sys.stopStation();
  }
}
