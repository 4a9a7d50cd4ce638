/*
 * A Niagara component that sits under a BNe2DeviceExt and manages software on the remote device
 * that the parent reaches. It holds read-only device details and four hidden actions. Install
 * finds a file in the station's OS or library folder, checks that it stays inside that folder, and
 * sends its bytes through BFileTransfer. Uninstall deletes a library by its plain name, and
 * restart sends a "RestartDevice" write to the parent's "iFnet" nano component. Each action first
 * needs the parent's remote device to be connected, and problems are reported through
 * BMessageNotification on the caller's context.
 */
package com.renvotro.nE2Link.utils;

import com.renvotro.ifnetclient.model.RemoteDevice;
import com.renvotro.nE2Link.BNanoComponent;
import com.renvotro.nE2Link.BNe2DeviceExt;
import com.renvotro.nE2Link.actions.BSoftwareManagerArgs;
import com.renvotro.nE2Link.notifications.BMessageNotification;
import com.renvotro.nE2Link.notifications.BMessageTypeEnum;
import com.renvotro.serialization.DataMarker;
import com.renvotro.serialization.SerializableForm;

import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.baja.file.BFileSystem;
import javax.baja.file.BIFile;
import javax.baja.file.FilePath;
import javax.baja.naming.BOrd;
import javax.baja.naming.OrdQuery;
import javax.baja.nre.annotations.Facet;
import javax.baja.nre.annotations.NiagaraAction;
import javax.baja.nre.annotations.NiagaraActions;
import javax.baja.nre.annotations.NiagaraProperties;
import javax.baja.nre.annotations.NiagaraProperty;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.Action;
import javax.baja.sys.BComponent;
import javax.baja.sys.BFacets;
import javax.baja.sys.BString;
import javax.baja.sys.Context;
import javax.baja.sys.Flags;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * The annotations declare the same slots that the static Property and Action fields below create,
 * so the flags and defaults in both places have to agree.
 */
@NiagaraType
@NiagaraProperties(
{
  // All properties are READONLY, so users cannot edit them, but code can still change them through
  // the setters. serialNumber is a double with a precision facet of 0, so it is shown without
  // decimals.
  @NiagaraProperty(
    name = "iFnetPort",
    type = "int",
    flags = Flags.READONLY,
    defaultValue = "80"
  ),
  @NiagaraProperty(
    name = "ipAddress",
    type = "String",
    flags = Flags.READONLY,
    defaultValue = "\"192.168.1.123\""
  ),
  @NiagaraProperty(
    name = "lastConnected",
    type = "String",
    flags = Flags.READONLY,
    defaultValue = ""
  ),
  @NiagaraProperty(
    name = "macAddress",
    type = "String",
    flags = Flags.READONLY,
    defaultValue = ""
  ),
  @NiagaraProperty(
    name = "maximumDataPoints",
    type = "int",
    flags = Flags.READONLY,
    defaultValue = "150"
  ),
  @NiagaraProperty(
    name = "deviceName",
    type = "String",
    flags = Flags.READONLY,
    defaultValue = ""
  ),
  @NiagaraProperty(
    name = "model",
    type = "String",
    flags = Flags.READONLY,
    defaultValue = ""
  ),
  @NiagaraProperty(
    name = "oSVersion",
    type = "String",
    flags = Flags.READONLY,
    defaultValue = ""
  ),
  @NiagaraProperty(
    name = "ping",
    type = "String",
    flags = Flags.READONLY,
    defaultValue = ""
  ),
  @NiagaraProperty(
    name = "serialNumber",
    type = "double",
    flags = Flags.READONLY,
    defaultValue = "0",
    facets = @Facet(
      name = "BFacets.PRECISION",
      value = "0"
    )
  )
})
@NiagaraActions(
{
  // All four actions are HIDDEN, so they do not appear in the default action menus and are meant
  // to be invoked from other code or custom views.
  @NiagaraAction(
    name = "upgradeAll",
    flags = Flags.HIDDEN
  ),
  @NiagaraAction(
    name = "installFile",
    parameterType = "BSoftwareManagerArgs",
    defaultValue = "new BSoftwareManagerArgs()",
    flags = Flags.HIDDEN
  ),
  @NiagaraAction(
    name = "uninstallFile",
    parameterType = "BSoftwareManagerArgs",
    defaultValue = "new BSoftwareManagerArgs()",
    flags = Flags.HIDDEN
  ),
  @NiagaraAction(
    name = "restartDevice",
    flags = Flags.HIDDEN
  )
})
public class BSoftwareManager
    extends BComponent {

  // Only uninstall uses this field; install writes libraries to its own literal
  // "/system/libraries". The two paths must stay equal, or uninstall would delete from a different
  // folder than install fills.
  private final String systemLibraries = "/system/libraries";

  ////////////////////////////////////////////////////////////////
  // Properties
  ////////////////////////////////////////////////////////////////

  /** Slot for the iFnetPort property. */
  @SuppressWarnings("all")
  public static final Property iFnetPort = newProperty(Flags.READONLY, 80, null);
  
  /** Get the iFnetPort property. */
  public int getIFnetPort() { return getInt(iFnetPort); }   //readonly
  /** Set the iFnetPort property.*/ 
  public void setIFnetPort(int v) { setInt(iFnetPort, v, null); }

  /** Slot for the ipAddress property. */
  @SuppressWarnings("all")
  public static final Property ipAddress = newProperty(Flags.READONLY, "192.168.1.123", null);
  
  /** Get the ipAddress property. */
  public String getIpAddress() { return getString(ipAddress); }   //readonly
  /** Set the ipAddress property.*/ 
  public void setIpAddress(String v) { setString(ipAddress, v, null); }

  /** Slot for the lastConnected property. */
  @SuppressWarnings("all")
  public static final Property lastConnected = newProperty(Flags.READONLY, "", null);
  
  /** Get the lastConnected property. */
  public String getLastConnected() { return getString(lastConnected); }   //readonly
  /** Set the lastConnected property.*/ 
  public void setLastConnected(String v) { setString(lastConnected, v, null); }

  /** Slot for the macAddress property. */
  @SuppressWarnings("all")
  public static final Property macAddress = newProperty(Flags.READONLY, "", null);
  
  /** Get the macAddress property. */
  public String getMacAddress() { return getString(macAddress); }   //readonly
  /** Set the macAddress property.*/ 
  public void setMacAddress(String v) { setString(macAddress, v, null); }

  /** Slot for the maximumDataPoints property. */
  @SuppressWarnings("all")
  public static final Property maximumDataPoints = newProperty(Flags.READONLY, 150, null);
  
  /** Get the maximumDataPoints property. */
  public int getMaximumDataPoints() { return getInt(maximumDataPoints); }   //readonly
  /** Set the maximumDataPoints property.*/ 
  public void setMaximumDataPoints(int v) { setInt(maximumDataPoints, v, null); }

  /** Slot for the deviceName property. */
  @SuppressWarnings("all")
  public static final Property deviceName = newProperty(Flags.READONLY, "", null);
  
  /** Get the deviceName property. */
  public String getDeviceName() { return getString(deviceName); }   //readonly
  /** Set the deviceName property.*/ 
  public void setDeviceName(String v) { setString(deviceName, v, null); }

  /** Slot for the model property. */
  @SuppressWarnings("all")
  public static final Property model = newProperty(Flags.READONLY, "", null);
  
  /** Get the model property. */
  public String getModel() { return getString(model); }   //readonly
  /** Set the model property.*/ 
  public void setModel(String v) { setString(model, v, null); }

  /** Slot for the oSVersion property. */
  @SuppressWarnings("all")
  public static final Property oSVersion = newProperty(Flags.READONLY, "", null);
  
  /** Get the oSVersion property. */
  public String getOSVersion() { return getString(oSVersion); }   //readonly
  /** Set the oSVersion property.*/ 
  public void setOSVersion(String v) { setString(oSVersion, v, null); }

  /** Slot for the ping property. */
  @SuppressWarnings("all")
  public static final Property ping = newProperty(Flags.READONLY, "", null);
  
  /** Get the ping property. */
  public String getPing() { return getString(ping); }   //readonly
  /** Set the ping property.*/ 
  public void setPing(String v) { setString(ping, v, null); }

  /** Slot for the serialNumber property. */
  @SuppressWarnings("all")
  public static final Property serialNumber = newProperty(Flags.READONLY, 0.0, BFacets.make(BFacets.PRECISION, 0));
  
  /** Get the serialNumber property. */
  public double getSerialNumber() { return getDouble(serialNumber); }   //readonly
  /** Set the serialNumber property.*/ 
  public void setSerialNumber(double v) { setDouble(serialNumber, v, null); }

  ////////////////////////////////////////////////////////////////
  // Actions
  ////////////////////////////////////////////////////////////////

  /** Slot for the upgradeAll action. */
  @SuppressWarnings("all")
  public static final Action upgradeAll = newAction(Flags.HIDDEN, null);
  
  /** Invoke the upgradeAll action. */
  public void upgradeAll() { invoke(upgradeAll, null, null); }

  /** Slot for the installFile action. */
  @SuppressWarnings("all")
  public static final Action installFile = newAction(Flags.HIDDEN, new BSoftwareManagerArgs(), null);
  
  /** Invoke the installFile action. */
  public void installFile(BSoftwareManagerArgs parameter) { invoke(installFile, parameter, null); }

  /** Slot for the uninstallFile action. */
  @SuppressWarnings("all")
  public static final Action uninstallFile = newAction(Flags.HIDDEN, new BSoftwareManagerArgs(), null);
  
  /** Invoke the uninstallFile action. */
  public void uninstallFile(BSoftwareManagerArgs parameter) { invoke(uninstallFile, parameter, null); }

  /** Slot for the restartDevice action. */
  @SuppressWarnings("all")
  public static final Action restartDevice = newAction(Flags.HIDDEN, null);
  
  /** Invoke the restartDevice action. */
  public void restartDevice() { invoke(restartDevice, null, null); }

  ////////////////////////////////////////////////////////////////
  // Type
  ////////////////////////////////////////////////////////////////

  @Override
  public Type getType() { return TYPE; }
  
  // LOGGER is declared after TYPE and is built from TYPE.getTypeSpec(), so TYPE must stay above it
  // in textual order for static initialisation to work.
  public static final Type TYPE = Sys.loadType(BSoftwareManager.class);

  ////////////////////////////////////////////////////////////////
  // Fields
  ////////////////////////////////////////////////////////////////

  protected static Logger LOGGER = Logger.getLogger(TYPE.getTypeSpec().getModuleName());

  ////////////////////////////////////////////////////////////////
  // Component
  ////////////////////////////////////////////////////////////////

  public boolean isChildLegal(BComponent kid) { return false; }

  public void doUpgradeAll() {
  }

  // Install has two outcomes. A name such as "alarm-2.1.pe" is looked up under LIBRARIES_FILE_ORD
  // and sent to /system/libraries as "alarm.pe". An "os-" name is looked up under OS_FILE_ORD and
  // always sent to /system/update as "update.bin", whatever its version.
  public void doInstallFile(BSoftwareManagerArgs softwareManagerArgs) {
    // This needs the component to be a child of a BNe2DeviceExt; any other parent fails here with
    // a cast exception.
    BNe2DeviceExt parent = (BNe2DeviceExt)getParent();
    RemoteDevice remoteDevice = parent.getRemoteDevice();
    if ((remoteDevice != null) && (remoteDevice.Remote.isConnected())) {
      // OS images come as "os-<version>.bin": only a name starting with "os-" is one.
      final boolean isOs = softwareManagerArgs.getLibraryName().startsWith("os-");
      try {
        // The folder ord is normalized so that the last query of its parse is the folder's
        // FilePath, which the containment check below compares against.
        BOrd targetOrd = isOs ?  BNe2DeviceExt.OS_FILE_ORD.normalize() : BNe2DeviceExt.LIBRARIES_FILE_ORD.normalize();

        // The library name is added to the folder ord as a file query. After normalize(), the last
        // parsed query is expected to be the combined FilePath, which is why it is cast directly.
        BOrd sourceOrd = BOrd.make(targetOrd, "file:" + softwareManagerArgs.getLibraryName());
        OrdQuery[] query = sourceOrd.normalize().parse();
        FilePath fp = (FilePath)query[query.length - 1];

        OrdQuery[] baseQuery = targetOrd.parse();
        OrdQuery baseLast = baseQuery[baseQuery.length - 1];
        // This rejects names that climb out of the folder, such as "../x", and any folder ord that
        // does not end in a FilePath. The return only logs; no notification reaches the caller.
        if (!(baseLast instanceof FilePath) || !isInsideFolder((FilePath) baseLast, fp)) {
          LOGGER.severe("[doInstallFile] library is outside of its folder: " + softwareManagerArgs.getLibraryName());
          return;
        }

        // If no file exists at the resolved path, nothing is sent and nothing is logged or
        // reported.
        BIFile sourceIFile  = BFileSystem.INSTANCE.findFile(fp);
        if (sourceIFile != null) {

          BFileTransfer bft = new BFileTransfer(parent);
          String targetDir = isOs ? "/system/update" : "/system/libraries";
          // OS images go up as update.bin; libraries are named by the part before the first '-'
          String targetName = isOs ? "update.bin" : sourceIFile.getFileName().split("-")[0] + ".pe";
          // The whole file is read into memory and sent in one filePut call.
          bft.filePut(targetDir, targetName, sourceIFile.read());
        } //end hasFile
      } catch (Exception e) {
        // Any failure while resolving, reading or sending is logged with its cause and raised to
        // the caller.
        LOGGER.log(Level.SEVERE, "[doInstallFile] failed to install library " + softwareManagerArgs.getLibraryName(), e);
        // String.valueOf turns a null exception message into the text "null" rather than passing
        // null to the notification.
        BMessageNotification.make(BMessageTypeEnum.error, "Install File Error", String.valueOf(e.getMessage()))
            .raise(softwareManagerArgs.getCallContext());
      }
    } else {
      // When the device is not connected, the caller gets an error notification with a fixed text,
      // unlike uninstall and restart, which use the deviceDisconnected type.
      LOGGER.severe("Remote device is not connected! Please connect to device first before invoking this action!");
      BMessageNotification notification = BMessageNotification.make(BMessageTypeEnum.error,"Install File Error","Remote device is not connected! Please connect to device first before invoking this action!");
      notification.raise(softwareManagerArgs.getCallContext());
    }

  }

  // The connection is checked before the name. The name is used exactly as given, with no ".pe"
  // added, so the caller must pass the file name as it is stored on the device, for example
  // "alarm.pe".
  public void doUninstallFile(BSoftwareManagerArgs softwareManagerArgs) {
    BNe2DeviceExt parent = (BNe2DeviceExt)getParent();
    RemoteDevice remoteDevice = parent.getRemoteDevice();


    if ((remoteDevice == null) || (!remoteDevice.Remote.isConnected())) {
      LOGGER.severe("Remote device is not connected! Please connect to device first before invoking this action!");
      BMessageNotification notification = BMessageNotification.make(BMessageTypeEnum.deviceDisconnected);
      notification.raise(softwareManagerArgs.getCallContext());
      return;
    }

    // Only a single file name is accepted, so the delete cannot reach outside /system/libraries. A
    // rejected name is logged but not reported to the caller.
    if (!isPlainFileName(softwareManagerArgs.getLibraryName())) {
      LOGGER.severe("[doUninstallFile] invalid library name " + softwareManagerArgs.getLibraryName());
      return;
    }

    try {

      BFileTransfer bft = new BFileTransfer(parent);
      bft.fileDelete(systemLibraries, softwareManagerArgs.getLibraryName());

    } catch (Exception e) {
      LOGGER.log(Level.SEVERE, "[doUninstallFile] failed to uninstall library " + softwareManagerArgs.getLibraryName(), e);
      BMessageNotification.make(BMessageTypeEnum.error, "Uninstall File Error", String.valueOf(e.getMessage()))
          .raise(softwareManagerArgs.getCallContext());
    }

  }

  // Returns true only if path is strictly below base and no segment after base is "..". With base
  // "lib": "lib/a.pe" gives true, "lib/" gives false, "lib2/a.pe" gives false, and "lib/x/../../y"
  // gives false.
  private static boolean isInsideFolder(FilePath base, FilePath path) {
    String baseBody = base.getBody();
    // The added "/" stops a sibling folder that shares the prefix, such as "lib2", from passing
    // the startsWith test.
    if (!baseBody.endsWith("/")) {
      baseBody = baseBody + "/";
    }
    String body = path.getBody();
    // Equal length means path names the folder itself, not a file inside it.
    if (!body.startsWith(baseBody) || body.length() == baseBody.length()) {
      return false;
    }
    // Splitting on both '/' and '\\' means a ".." written with backslashes is caught as well.
    for (String segment : body.substring(baseBody.length()).split("[/\\\\]")) {
      if (segment.equals("..")) {
        return false;
      }
    }
    return true;
  }

  // Rejects null, empty, "." and "..", and any name containing '/' or '\\'. For example, "a.pe"
  // and "..." pass, while "sub/a.pe" and "..\\a" fail.
  private static boolean isPlainFileName(String name) {
    return name != null && !name.isEmpty()
        && name.indexOf('/') < 0 && name.indexOf('\\') < 0
        && !name.equals(".") && !name.equals("..");
  }

  // Restart only logs the outcome. Unlike the connection check, an ErrorData response raises no
  // notification, and the method returns normally either way.
  public void doRestartDevice(Context context) {
    BNe2DeviceExt parent = (BNe2DeviceExt)getParent();
    RemoteDevice remoteDevice = parent.getRemoteDevice();


    if ((remoteDevice == null) || (!remoteDevice.Remote.isConnected())) {
      LOGGER.severe("Remote device is not connected! Please connect to device first before invoking this action!");
      BMessageNotification notification = BMessageNotification.make(BMessageTypeEnum.deviceDisconnected);
      notification.raise(context);
      return;
    }


    // The parent must have a nano component named "iFnet"; its global index addresses the restart
    // request on the remote side.
    BNanoComponent endpoint = (BNanoComponent) parent.doGetNanoComponentByName(BString.make("iFnet"));

    // The request is a WriteData form of [index, action name, null argument]. The cast to short
    // keeps only the low 16 bits, so an index above 32767 is sent as a negative value.
    SerializableForm actionData = new SerializableForm(DataMarker.WriteData, new Object[] {(short) endpoint.getGlobalIndex(), "RestartDevice", null});
    List<SerializableForm> responses = remoteDevice.Remote.Invoke(actionData);
    // A null response list means nothing is logged at all.
    if (responses != null) {
      for (SerializableForm responseElem : responses) {
        // Each response is expanded into its nested forms, and every inner marker is checked on
        // its own, so several errors in one response are each logged.
        List<SerializableForm> elems = responseElem.elements.toSerializableForms();

        for (SerializableForm elem : elems) {
          if (LOGGER.isLoggable(Level.INFO)) {
            LOGGER.info(String.format("[doRestartDevice]: elem.marker: '%s'.\n", elem.marker));
          }
          if (elem.marker == DataMarker.ErrorData) {
            LOGGER.severe("restart device has failed." );
          }

        }
      }
    }



  }


}
