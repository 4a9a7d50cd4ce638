package com.renvotro.nE2Link;

import com.renvotro.nE2Link.notifications.BRefreshNotification;
import com.renvotro.nE2Link.notifications.BRefreshTargets;
import com.renvotro.nE2Link.utils.BConnectionStatus;
import com.renvotro.nE2Link.utils.BSoftwareManager;

import javax.baja.nre.annotations.NiagaraProperties;
import javax.baja.nre.annotations.NiagaraProperty;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.BComplex;
import javax.baja.sys.Context;
import javax.baja.sys.Flags;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

@NiagaraType
@NiagaraProperties({
  @NiagaraProperty(
    name = "ipAddress",
    type = "String",
    defaultValue = "\"192.168.1.123\""
  ),
  @NiagaraProperty(name = "port", type = "int", defaultValue = "88"),
  @NiagaraProperty(
    name = "status",
    type = "BConnectionStatus",
    defaultValue = "BConnectionStatus.DEFAULT",
    flags = Flags.READONLY | Flags.TRANSIENT
  )
})
public class BNanoConfigComms extends BConfig {

  // <editor-fold defaultstate="collapsed" desc="Niagara Property Slots">

  // IpAddress
  /**Slot for the {@code ipAddress} property.
   * @see #getIpAddress
   * @see #setIpAddress
   */
  public static final Property ipAddress = newProperty(0, "192.168.1.123", null);
  /**Get the {@code ipAddress} property.
   * @see #ipAddress
   */
  public String getIpAddress() {
    return getString(ipAddress);
  }
  /**Set the {@code ipAddress} property.
   * @see #ipAddress
   */
  public void setIpAddress(String v) {
    setString(ipAddress, v, null);
  }
  // Port
  /**Slot for the {@code port} property.
   * @see #getPort
   * @see #setPort
   */
  public static final Property port = newProperty(0, 88, null);
  /**Get the {@code port} property.
   * @see #port
   */
  public int getPort() {
    return getInt(port);
  }

  /**Set the {@code port} property.
   * @see #port
   */
  public void setPort(int v) {
    setInt(port, v, null);
  }

  // Status
  /**Slot for the {@code status} property.
   * @see #getStatus
   * @see #setStatus
   */
  public static final Property status = newProperty(
    Flags.READONLY | Flags.TRANSIENT,
    BConnectionStatus.DEFAULT,
    null
  );

  /**Get the {@code status} property.
   * @see #status
   */
  public BConnectionStatus getStatus() {
    return (BConnectionStatus) get(status);
  }
  /**Set the {@code status} property.
   * @see #status
   */
  public void setStatus(BConnectionStatus v) {
    set(status, v, null);
  }

  // </editor-fold>

  // <editor-fold defaultstate="collapsed" desc="Type Defintion">
  @Override
  public Type getType() {
    return TYPE;
  }
  public static final Type TYPE = Sys.loadType(BNanoConfigComms.class);

  /**
   * Passes the configured IP address and port to the software manager
   * of the device extension.
   */
  @Override
  public void started() throws Exception {
    super.started();
    // Requires a BNe2DeviceExt ancestor. The software manager gets the current address and port
    // once, at start.
    BSoftwareManager software = getNe2DeviceExt().getSoftwareManager();
    software.setIpAddress(this.getIpAddress());
    software.setIFnetPort(this.getPort());
  }

  @Override
  public void changed(Property property, Context context) {
    // Changes during load and before start are skipped. started() pushes the values then in
    // effect, so nothing is lost.
    if (!this.isRunning()) {
      return;
    }

    BSoftwareManager software = getNe2DeviceExt().getSoftwareManager();
    // If the IP Address was updated, update the software manager.
    if (property.equals(ipAddress)) {
      software.setIpAddress(this.getIpAddress());
    }
    if (property.equals(port)) {
      software.setIFnetPort(this.getPort());
    }
    // A status change only swaps the device icon. The device decides which icon fits the
    // connection state.
    if (property.equals(status)) {
      BNe2DeviceExt device = getNe2DeviceExt();
      device.setIcon(device.getConnectionIcon());
    }

    // Notify the views to refresh.
    BRefreshNotification refreshTree = BRefreshNotification.make(
      BRefreshTargets.make(22),
      this.getNe2DeviceExt(),
      "from [BNanoConfigComms.changed]"
    );
    // A refresh is raised for every property change while running, not only for the three handled
    // above.
    refreshTree.raise(context);
    super.changed(property, context);
  }

  /**
   * Get the comms addresss.
   */
  public String getAddress() {
    return this.getIpAddress() + ":" + this.getPort();
  }

  // Walks up the parent chain to the nearest BNe2DeviceExt and caches it. When none is found it
  // returns null and caches nothing, so the next call walks again.
  private BNe2DeviceExt getNe2DeviceExt() {
    if (ne2DeviceExt == null) {
      BComplex parent = this.getParent();
      while (parent != null) {
        if (parent instanceof BNe2DeviceExt) {
          ne2DeviceExt = (BNe2DeviceExt) parent;
          break;
        }
        parent = parent.getParent();
      }
    }
    return ne2DeviceExt;
  }
  /**
   * The parent as a  {@link BNe2DeviceExt}.
   */
  BNe2DeviceExt ne2DeviceExt = null;

  // </editor-fold>

}
