package example;

import com.renvotro.nE2Link.BConnectionDataArg;
import com.renvotro.nE2Link.BNanoBaseComponent;
import com.renvotro.nE2Link.BNanoPassword;
import com.renvotro.nE2Link.BNe2DeviceExt;
import com.renvotro.nE2Link.ui.BInfo;
import com.renvotro.nE2Link.ui.BLocalIoFolderManager;
import com.renvotro.nE2Link.ui.BNanoBackupManager;
import com.renvotro.nE2Link.ui.BNanoSoftwareManager;
import com.tridium.modbusTcp.BModbusTcpDevice;

import java.util.Arrays;

import javax.baja.sys.BObject;
import javax.baja.sys.BStation;
import javax.baja.sys.BString;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.ui.BButton;
import javax.baja.ui.BLabel;
import javax.baja.ui.BWidget;
import javax.baja.ui.table.BTable;
import javax.baja.ui.table.TableModel;
import javax.baja.workbench.view.BWbView;

/**
 * The host's part of a station: a station with a Modbus TCP device holding a BNe2DeviceExt,
 * started, then the extension's connect action invoked with the address, port, user and password
 * given on the command line. Prints the loaded tree and the extension's activity and status.
 * An optional fifth word (Info, Backups, Software, LocalIo) then loads that Workbench view on the
 * component Workbench offers it on, and prints what it shows.
 */
public class StationExample {

  public static void main(String[] args) throws Exception {
    if (args.length < 4) {
      System.err.println("usage: StationExample <address> <port> <user> <password> [Info|Backups|Software|LocalIo]");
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
    if (args.length > 4) {
      showView(args[4], ext);
    }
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
    if (component.get("wsAnnotation") != null) {
      line.append("  wsAnnotation=").append(component.get("wsAnnotation"));
    }
    System.out.println(line);
    for (BNanoBaseComponent child : component.getChildren(BNanoBaseComponent.class)) {
      print(child, indent + "  ");
    }
  }

  /** Loads the named view where Workbench opens it and prints its labels, table rows and commands. */
  private static void showView(String word, BNe2DeviceExt ext) throws Exception {
    // Subscriptions resume 200 ms after the connect; the software manager's device fields are
    // filled on a thread of their own after the tree loads.
    for (int i = 0; i < 100 && (!ext.isSubscriptionEnabled() || ext.getSoftwareManager().getOSVersion().isEmpty()); i++) {
      Thread.sleep(50);
    }
    BWbView view;
    BObject target;
    switch (word) {
      case "Info": view = new BInfo(); target = ext; break;
      case "Backups": view = new BNanoBackupManager(); target = ext.getNanoComponentByName(BString.make("Backups")); break;
      case "Software": view = new BNanoSoftwareManager(); target = ext.getSoftwareManager(); break;
      case "LocalIo": view = new BLocalIoFolderManager(); target = ext.getNanoComponentByName(BString.make("Points")); break;
      default: throw new IllegalArgumentException("no view " + word);
    }
    view.loadValue(target, null);
    // The backup tables select their first row 200 ms after they are built.
    Thread.sleep(300);
    BWbView.flushEvents();
    System.out.println("view " + view.getType() + " on " + target);
    show(view);
    view.deactivated();
  }

  private static void show(BWidget widget) {
    if (widget instanceof BLabel) {
      System.out.println("  label: " + ((BLabel) widget).getText());
    } else if (widget instanceof BButton && ((BButton) widget).getCommand() != null) {
      System.out.println("  command: " + ((BButton) widget).getCommand() + (((BButton) widget).getCommand().isEnabled() ? "" : " (disabled)"));
    } else if (widget instanceof BTable) {
      TableModel model = ((BTable) widget).getModel();
      StringBuilder header = new StringBuilder("  table:");
      for (int c = 0; c < model.getColumnCount(); c++) {
        header.append(c == 0 ? " " : " | ").append(model.getColumnName(c));
      }
      System.out.println(header);
      for (int r = 0; r < model.getRowCount(); r++) {
        System.out.println("    " + String.join(" | ", Arrays.stream(model.getRowValues(r)).map(String::valueOf).toArray(String[]::new)));
      }
    }
    for (BWidget kid : widget.getChildren(BWidget.class)) {
      show(kid);
    }
  }
}
