package example;

import com.renvotro.nE2Link.BConnectionDataArg;
import com.renvotro.nE2Link.BNanoBaseComponent;
import com.renvotro.nE2Link.BNanoPassword;
import com.renvotro.nE2Link.BNe2DeviceExt;
import com.tridium.modbusTcp.BModbusTcpDevice;

import javax.baja.sys.BComplex;
import javax.baja.sys.BStation;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;

/**
 * The host's part of a station: a station with a Modbus TCP device holding a BNe2DeviceExt,
 * started, then the extension's connect action invoked with the address, port, user and password
 * given on the command line. Prints the loaded tree and the extension's activity and status.
 */
public class StationExample {

  public static void main(String[] args) throws Exception {
    if (args.length < 4) {
      System.err.println("usage: StationExample <address> <port> <user> <password>");
      System.exit(2);
    }
    BStation station = new BStation();
    BModbusTcpDevice device = new BModbusTcpDevice();
    BNe2DeviceExt ext = new BNe2DeviceExt();
    station.add("ModbusDevice", device);
    device.add("nE2Link", ext);
    Sys.startStation(station);

    BConnectionDataArg arg = new BConnectionDataArg();
    arg.setIpAddress(args[0]);
    arg.setPort(Integer.parseInt(args[1]));
    arg.setUserName(args[2]);
    arg.setPassword(BNanoPassword.make(args[3]));
    ext.connect(arg);
    ext.getAsyncConfig().getMainPoolWorker().awaitIdle();

    BNanoBaseComponent root = ext.getNanoRoot(null);
    if (root != null) {
      print(root, "");
    }
    System.out.println("activity: " + ext.getActivity());
    System.out.println("status: " + ext.getConfig().getCommunicationSettings().getStatus().getTag());
    Sys.stopStation();
    System.exit(0);
  }

  private static void print(BNanoBaseComponent component, String indent) {
    StringBuilder line = new StringBuilder(indent + component.getDisplayName(null));
    for (Property p : component.getDynamicPropertiesArray()) {
      if (component.isNanoSlot(p) && !p.getType().is(BNanoBaseComponent.TYPE) && !p.isAction()) {
        line.append("  ").append(p.getName()).append('=').append(component.get(p));
      }
    }
    System.out.println(line);
    for (BNanoBaseComponent child : component.getChildren(BNanoBaseComponent.class)) {
      print(child, indent + "  ");
    }
  }
}
