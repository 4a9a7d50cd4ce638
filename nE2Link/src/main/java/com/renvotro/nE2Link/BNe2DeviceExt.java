/*
 * Connects a component placed under a BACnet or Modbus TCP device to a remote controller through
 * RemoteDevice, and keeps a local tree of BNanoBaseComponent children in step with the
 * controller's application. post sends each ASYNC action to one of two workers. The matching
 * do-method turns the request into a binary request/response pair posted to remoteDevice, then
 * applies the response locally or raises a notification for the caller. doConnect fixes the load
 * order: connect, schema, tree, links, then polling and subscriptions switched back on after a
 * short delay. ComponentCache, LinkCache and XmlLinkCache are shared by parsing, polling and link
 * creation, and NanoSubscriptionHandler batches subscription requests behind a 250 ms debounce.
 */
package com.renvotro.nE2Link;

import com.renvotro.ifnetclient.comm.ConnectionResult;
import com.renvotro.ifnetclient.comm.Server;
import com.renvotro.ifnetclient.model.RemoteDevice;
import com.renvotro.nE2Link.actions.BBackupRestoreArgs;
import com.renvotro.nE2Link.actions.BDisplayModeEnum;
import com.renvotro.nE2Link.actions.BDynamicChoiceRangeChangedArg;
import com.renvotro.nE2Link.actions.BNanoAddExtensionArg;
import com.renvotro.nE2Link.actions.BNanoComponentListArg;
import com.renvotro.nE2Link.actions.BNanoComponentRenameArg;
import com.renvotro.nE2Link.actions.BNanoContextArg;
import com.renvotro.nE2Link.actions.BNanoDeleteExtensionArg;
import com.renvotro.nE2Link.actions.BNanoInvocationArg;
import com.renvotro.nE2Link.actions.BNanoLinkInfoArg;
import com.renvotro.nE2Link.actions.BNanoPermanentSubscriptionArg;
import com.renvotro.nE2Link.actions.BNanoPermanentUnsubscriptionArg;
import com.renvotro.nE2Link.actions.BNanoPropertyChangedArg;
import com.renvotro.nE2Link.actions.BNanoScheduleChangedArg;
import com.renvotro.nE2Link.actions.BNanoTimeChangeArg;
import com.renvotro.nE2Link.jobs.BLogFilter;
import com.renvotro.nE2Link.notifications.BLogFetchNotification;
import com.renvotro.nE2Link.notifications.BMessageNotification;
import com.renvotro.nE2Link.notifications.BMessageTypeEnum;
import com.renvotro.nE2Link.notifications.BRefreshNotification;
import com.renvotro.nE2Link.notifications.BRefreshTargets;
import com.renvotro.nE2Link.parser.binary.AbstractNanoData;
import com.renvotro.nE2Link.parser.binary.AddExtensionRequest;
import com.renvotro.nE2Link.parser.binary.AddExtensionResponse;
import com.renvotro.nE2Link.parser.binary.AddRequest;
import com.renvotro.nE2Link.parser.binary.AddResponse;
import com.renvotro.nE2Link.parser.binary.BinaryApplicationParser;
import com.renvotro.nE2Link.parser.binary.DeleteExtensionRequest;
import com.renvotro.nE2Link.parser.binary.DeleteExtensionResponse;
import com.renvotro.nE2Link.parser.binary.DeleteRequest;
import com.renvotro.nE2Link.parser.binary.DeleteResponse;
import com.renvotro.nE2Link.parser.binary.ExistingLinkData;
import com.renvotro.nE2Link.parser.binary.InvokeRequest;
import com.renvotro.nE2Link.parser.binary.InvokeResponse;
import com.renvotro.nE2Link.parser.binary.LabelsUpdateRequest;
import com.renvotro.nE2Link.parser.binary.LabelsUpdateResponse;
import com.renvotro.nE2Link.parser.binary.LinkRequest;
import com.renvotro.nE2Link.parser.binary.LinkResponse;
import com.renvotro.nE2Link.parser.binary.ObjectData;
import com.renvotro.nE2Link.parser.binary.PollData;
import com.renvotro.nE2Link.parser.binary.PollRequest;
import com.renvotro.nE2Link.parser.binary.PollResponse;
import com.renvotro.nE2Link.parser.binary.RenameRequest;
import com.renvotro.nE2Link.parser.binary.RenameResponse;
import com.renvotro.nE2Link.parser.binary.ResponseCode;
import com.renvotro.nE2Link.parser.binary.ScheduleRequest;
import com.renvotro.nE2Link.parser.binary.ScheduleResponse;
import com.renvotro.nE2Link.parser.binary.SubscribeRequest;
import com.renvotro.nE2Link.parser.binary.SubscribeResponse;
import com.renvotro.nE2Link.parser.binary.TreeData;
import com.renvotro.nE2Link.parser.binary.UnlinkRequest;
import com.renvotro.nE2Link.parser.binary.UnlinkResponse;
import com.renvotro.nE2Link.parser.binary.UnsubscribeRequest;
import com.renvotro.nE2Link.parser.binary.UnsubscribeResponse;
import com.renvotro.nE2Link.parser.binary.WriteRequest;
import com.renvotro.nE2Link.parser.binary.WriteResponse;
import com.renvotro.nE2Link.schedules.utils.ScheduleUtils;
import com.renvotro.nE2Link.utils.BBackupFile;
import com.renvotro.nE2Link.utils.BBackupRestoreManager;
import com.renvotro.nE2Link.utils.BBackupStatus;
import com.renvotro.nE2Link.utils.BConnectionStatus;
import com.renvotro.nE2Link.utils.BListOfBackupFiles;
import com.renvotro.nE2Link.utils.BListOfLibraryFiles;
import com.renvotro.nE2Link.utils.BSoftwareManager;
import com.renvotro.nE2Link.utils.FileUtil;
import com.renvotro.nE2Link.utils.OsUpdateHelper;
import com.renvotro.serialization.DataMarker;
import com.renvotro.serialization.SerializableForm;
import com.tridium.json.JSONArray;
import com.tridium.json.JSONObject;
import com.tridium.modbusTcp.BModbusTcpDevice;
import com.tridium.platform.BPlatformServiceContainer;
import com.tridium.platform.BSystemPlatformService;
import com.tridium.sys.Nre;
import com.tridium.util.ContextThread;
import com.tridium.util.TimeFormat;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.Function;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import javax.baja.agent.AgentList;
import javax.baja.bacnet.BBacnetDevice;
import javax.baja.bql.BqlQuery;
import javax.baja.collection.BITable;
import javax.baja.data.BIDataValue;
import javax.baja.driver.util.BPollFrequency;
import javax.baja.file.BDirectory;
import javax.baja.file.BFileSystem;
import javax.baja.file.BIFile;
import javax.baja.file.FilePath;
import javax.baja.naming.BOrd;
import javax.baja.naming.OrdQuery;
import javax.baja.naming.OrdTarget;
import javax.baja.naming.UnresolvedException;
import javax.baja.nre.annotations.Facet;
import javax.baja.nre.annotations.NiagaraAction;
import javax.baja.nre.annotations.NiagaraActions;
import javax.baja.nre.annotations.NiagaraProperties;
import javax.baja.nre.annotations.NiagaraProperty;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.space.BComponentSpace;
import javax.baja.status.BStatusNumeric;
import javax.baja.status.BStatusString;
import javax.baja.sync.Transaction;
import javax.baja.sys.Action;
import javax.baja.sys.BAbsTime;
import javax.baja.sys.BBoolean;
import javax.baja.sys.BComponent;
import javax.baja.sys.BFacets;
import javax.baja.sys.BIcon;
import javax.baja.sys.BLink;
import javax.baja.sys.BLong;
import javax.baja.sys.BRelTime;
import javax.baja.sys.BString;
import javax.baja.sys.BValue;
import javax.baja.sys.BajaRuntimeException;
import javax.baja.sys.BasicContext;
import javax.baja.sys.Clock;
import javax.baja.sys.Context;
import javax.baja.sys.Cursor;
import javax.baja.sys.Flags;
import javax.baja.sys.LocalizableRuntimeException;
import javax.baja.sys.Property;
import javax.baja.sys.Slot;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.timezone.BTimeZone;
import javax.baja.util.BFormat;
import javax.baja.util.IFuture;
import javax.baja.util.Invocation;
import javax.baja.util.Lexicon;

/**
 * The main class used for Nano device connection and management.
 */
@NiagaraType
@NiagaraProperties({
    // config and asyncConfig start hidden and lose that flag only in Developer display mode.
    // activity is transient, so its text is not saved and reads Ready again after a restart.
    // applicationIsLoading turns the connected icon yellow. HostModel lets doConnect skip the
    // connection limit on a workstation. currentDisplayMode is applied again to every freshly
    // loaded tree.
    @NiagaraProperty(name = "icon", type = "BIcon", defaultValue = "ICON_GREY", flags = Flags.READONLY | Flags.HIDDEN),
    @NiagaraProperty(name = "asyncConfig", type = "BAsyncConfig", defaultValue = "new BAsyncConfig()", flags = Flags.HIDDEN),
    @NiagaraProperty(name = "config", type = "BNanoConfig", defaultValue = "new BNanoConfig()", flags = Flags.HIDDEN),
    @NiagaraProperty(name = "activity", type = "String", defaultValue = "Ready", flags = Flags.READONLY | Flags.TRANSIENT | Flags.SUMMARY),
    @NiagaraProperty(name = "applicationIsLoading", type = "boolean", defaultValue = "false", flags = Flags.READONLY),
    @NiagaraProperty(name = "pollScheduler", type = "BNanoPollScheduler", defaultValue = "new BNanoPollScheduler()"),
    @NiagaraProperty(name = "pollFrequency", type = "BPollFrequency", defaultValue = "BPollFrequency.normal"),
    @NiagaraProperty(name = "HostModel", type = "BString", defaultValue = "", flags = Flags.READONLY),
    @NiagaraProperty(name = "softwareManager", type = "BSoftwareManager", defaultValue = "new BSoftwareManager()"),
    @NiagaraProperty(name = "libraries", type = "BLibraries", defaultValue = "new BLibraries()"),
    @NiagaraProperty(name = "currentDisplayMode", type = "BDisplayModeEnum", defaultValue = "BDisplayModeEnum.DEFAULT", flags = Flags.HIDDEN)
})
@NiagaraActions({
    // Actions flagged ASYNC go through post onto a worker, so their invoke wrappers below return
    // before the work is done and pass nothing back. The unflagged actions that return values,
    // such as getBackups, deleteBackup or getStationCurrentTime, run on the caller's thread and
    // hand back the handler's result. The four actions whose names end in subscription get a
    // worker of their own in post.
    @NiagaraAction(name = "connect", parameterType = "BConnectionDataArg", defaultValue = "new BConnectionDataArg()", flags = Flags.ASYNC),
    @NiagaraAction(name = "disconnect", flags = Flags.ASYNC),
    @NiagaraAction(name = "selectDisplayMode", parameterType = "BDisplayModeEnum", defaultValue = "BDisplayModeEnum.DEFAULT", flags = Flags.ASYNC),
    @NiagaraAction(name = "loadSchema", flags = Flags.HIDDEN | Flags.ASYNC),
    @NiagaraAction(name = "loadTree", flags = Flags.HIDDEN | Flags.ASYNC),
    @NiagaraAction(name = "loadLogs", flags = Flags.HIDDEN | Flags.ASYNC),
    @NiagaraAction(
        name = "enableSubscriptionHandling",
        parameterType = "BBoolean",
        defaultValue = "BBoolean.TRUE",
        facets = {
            @Facet(name = "BFacets.TRUE_TEXT", value = "\"%lexicon(nE2Link:Ne2DeviceExt.enableSubscriptionHandling.trueText)%\""),
            @Facet(name = "BFacets.FALSE_TEXT", value = "\"%lexicon(nE2Link:Ne2DeviceExt.enableSubscriptionHandling.falseText)%\"")
        }, flags = Flags.HIDDEN
    ),
    @NiagaraAction(
        name = "enablePolling",
        parameterType = "BBoolean",
        defaultValue = "BBoolean.TRUE",
        facets = {
            @Facet(name = "BFacets.TRUE_TEXT", value = "\"%lexicon(nE2Link:Ne2DeviceExt.enablePolling.trueText)%\""),
            @Facet(name = "BFacets.FALSE_TEXT", value = "\"%lexicon(nE2Link:Ne2DeviceExt.enablePolling.falseText)%\"")
        }, flags = Flags.HIDDEN
    ),
    @NiagaraAction(name = "getPerformanceAnalysis", flags = Flags.ASYNC),
    @NiagaraAction(name = "getLocalLibraries", returnType = "BString", flags = Flags.HIDDEN),
    @NiagaraAction(name = "getOsLibraries", returnType = "BString", flags = Flags.HIDDEN),
    @NiagaraAction(
        name = "getNanoComponentByName",
        parameterType = "BString",
        defaultValue = "BString.DEFAULT",
        returnType = "BValue",
        flags = Flags.HIDDEN
    ),
    @NiagaraAction(
        name = "getBackups",
        parameterType = "BBackupRestoreArgs",
        defaultValue = "new BBackupRestoreArgs()",
        returnType = "BString",
        flags = Flags.HIDDEN
    ),
    @NiagaraAction(
        name = "downloadBackup",
        parameterType = "BBackupRestoreArgs",
        defaultValue = "new BBackupRestoreArgs()",
        flags = Flags.HIDDEN | Flags.ASYNC
    ),
    @NiagaraAction(
        name = "deleteBackup",
        parameterType = "BBackupRestoreArgs",
        defaultValue = "new BBackupRestoreArgs()",
        returnType = "BBoolean",
        flags = Flags.HIDDEN
    ),
    @NiagaraAction(
        name = "restoreBackup",
        parameterType = "BBackupRestoreArgs",
        defaultValue = "new BBackupRestoreArgs()",
        flags = Flags.HIDDEN | Flags.ASYNC
    ),
    @NiagaraAction(name = "getStationCurrentTime", returnType = "BLong", flags = Flags.HIDDEN),
    @NiagaraAction(
        name = "getNanoComponentByPersistentId",
        parameterType = "BString",
        defaultValue = "BString.DEFAULT",
        returnType = "BOrd",
        flags = Flags.HIDDEN
    ),
    @NiagaraAction(name = "updateWbUi", parameterType = "BComponent", defaultValue = "new BComponent()", flags = Flags.HIDDEN | Flags.ASYNC),
    @NiagaraAction(name = "requestNanoSubscription", parameterType = "BNanoBaseComponent", defaultValue = "new BNanoComponent()", flags = Flags.HIDDEN | Flags.ASYNC),
    @NiagaraAction(name = "requestNanoPermanentSubscription", parameterType = "BNanoPermanentSubscriptionArg", defaultValue = "new BNanoPermanentSubscriptionArg()", flags = Flags.HIDDEN | Flags.ASYNC),
    @NiagaraAction(name = "requestNanoUnsubscription", parameterType = "BNanoBaseComponent", defaultValue = "new BNanoComponent()", flags = Flags.HIDDEN | Flags.ASYNC),
    @NiagaraAction(name = "requestNanoPermanentUnsubscription", parameterType = "BNanoPermanentUnsubscriptionArg", defaultValue = "new BNanoPermanentUnsubscriptionArg()", flags = Flags.HIDDEN | Flags.ASYNC),
    @NiagaraAction(name = "handleNanoInvocation", parameterType = "BNanoInvocationArg", defaultValue = "new BNanoInvocationArg()", flags = Flags.HIDDEN | Flags.ASYNC),
    @NiagaraAction(name = "handleNanoPropertyValueChange", parameterType = "BNanoPropertyChangedArg", defaultValue = "new BNanoPropertyChangedArg()", flags = Flags.HIDDEN | Flags.ASYNC),
    @NiagaraAction(name = "handleNanoLinkCreation", parameterType = "BNanoLinkInfoArg", defaultValue = "new BNanoLinkInfoArg()", flags = Flags.HIDDEN | Flags.ASYNC),
    @NiagaraAction(name = "handleNanoLinkDeletion", parameterType = "BNanoLinkInfoArg", defaultValue = "new BNanoLinkInfoArg()", flags = Flags.HIDDEN | Flags.ASYNC),
    @NiagaraAction(name = "handleNanoComponentsCreation", parameterType = "BNanoComponentListArg", defaultValue = "new BNanoComponentListArg()", flags = Flags.HIDDEN | Flags.ASYNC),
    @NiagaraAction(name = "handleNanoComponentDeletion", parameterType = "BNanoBaseComponent", defaultValue = "new BNanoComponent()", flags = Flags.HIDDEN | Flags.ASYNC),
    @NiagaraAction(name = "handleNanoComponentRename", parameterType = "BNanoComponentRenameArg", defaultValue = "new BNanoComponentRenameArg()", flags = Flags.HIDDEN | Flags.ASYNC),
    @NiagaraAction(name = "handleNanoExtensionCreation", parameterType = "BNanoAddExtensionArg", defaultValue = "new BNanoAddExtensionArg()", flags = Flags.HIDDEN | Flags.ASYNC),
    @NiagaraAction(name = "handleNanoExtensionDeletion", parameterType = "BNanoDeleteExtensionArg", defaultValue = "new BNanoDeleteExtensionArg()", flags = Flags.HIDDEN | Flags.ASYNC),
    @NiagaraAction(name = "handleNanoScheduleChanged", parameterType = "BNanoScheduleChangedArg", defaultValue = "new BNanoScheduleChangedArg()", flags = Flags.HIDDEN | Flags.ASYNC),
    @NiagaraAction(name = "setNanoTime", parameterType = "BNanoTimeChangeArg", defaultValue = "new BNanoTimeChangeArg()", flags = Flags.HIDDEN | Flags.ASYNC),
    @NiagaraAction(name = "handleNanoLabelsUpdate", parameterType = "BDynamicChoiceRangeChangedArg", defaultValue = "new BDynamicChoiceRangeChangedArg()", flags = Flags.HIDDEN | Flags.ASYNC)
})
@SuppressWarnings("unused")
public class BNe2DeviceExt extends BComponent implements INanoPollable {
  //region Static fields

  public static final String LEX_KEY_ROOT_DISPLAY_NAME = "Ne2DeviceExt.rootDisplayName";
  // Each *_MODULE_ORD below names a folder of resources bundled in the module under this root.
  // createDefaultFiles copies it into the folder that the matching *_FILE_ORD names under the
  // station home, so the two sets of constants must keep the same folder names.
  public static final String MODULE_RESOURCE_PATH = "module://nE2Link/rc";

  // file:^ resolves against the station home, so every *_FILE_ORD built on it is a folder inside
  // the station. Example: NANO_SHARED_DIR_ORD is the nE2Link folder there,
  // NANO_EDGE_ENGINE_SHARED_DIR_ORD is nE2Link/nanoEdgeEngine, OS_FILE_ORD is
  // nE2Link/nanoEdgeEngine/os and BACKUPS_FILE_ORD is nE2Link/nanoEdgeEngine/backup.
  private static final BOrd SHARED_DIR_ORD_BASE = BOrd.make("file:^");
  public static final String NANO_TARGET_DIR_NAME = "nE2Link";
  public static final String NANO_EDGE_ENGINE_TARGET_DIR_NAME = "nanoEdgeEngine";
  public static final BOrd NANO_SHARED_DIR_ORD = BOrd.make(SHARED_DIR_ORD_BASE, "file:" + NANO_TARGET_DIR_NAME);
  public static final BOrd NANO_EDGE_ENGINE_SHARED_DIR_ORD = BOrd.make(NANO_SHARED_DIR_ORD, "file:" + NANO_EDGE_ENGINE_TARGET_DIR_NAME);

  // Labels and BACnet custom points sit directly in the nE2Link folder, one level above the
  // nanoEdgeEngine folder that holds the OS, library and backup folders.
  private static final String LABELS_DIR_NAME = "labels";
  public static BOrd LABELS_MODULE_ORD = BOrd.make(MODULE_RESOURCE_PATH + "/" + LABELS_DIR_NAME);
  public static final BOrd LABELS_FILE_ORD = BOrd.make(NANO_SHARED_DIR_ORD, "file:" + LABELS_DIR_NAME);

  private static final String CUSTOM_POINTS_DIR_NAME = "BACnetCustomPoints";
  public static BOrd CUSTOM_POINTS_MODULE_ORD = BOrd.make(MODULE_RESOURCE_PATH + "/" + CUSTOM_POINTS_DIR_NAME);
  public static final BOrd CUSTOM_POINTS_FILE_ORD = BOrd.make(NANO_SHARED_DIR_ORD, "file:" + CUSTOM_POINTS_DIR_NAME);

  private static final String OS_DIR_NAME = "os";
  private static final String LIBRARIES_DIR_NAME = "libraries";
  // OS images and libraries sit one level deeper, under nanoEdgeEngine, in both the module copy
  // and the station copy. doGetOsLibraries and doGetLocalLibraries read only the station copy,
  // through OS_FILE_ORD and LIBRARIES_FILE_ORD.
  public static BOrd OS_MODULE_ORD = BOrd.make(MODULE_RESOURCE_PATH + "/" + NANO_EDGE_ENGINE_TARGET_DIR_NAME + "/" + OS_DIR_NAME);
  public static BOrd LIBRARIES_MODULE_ORD = BOrd.make(MODULE_RESOURCE_PATH + "/" + NANO_EDGE_ENGINE_TARGET_DIR_NAME + "/" + LIBRARIES_DIR_NAME);
  public static final BOrd OS_FILE_ORD = BOrd.make(NANO_EDGE_ENGINE_SHARED_DIR_ORD, "file:" + OS_DIR_NAME);
  public static final BOrd LIBRARIES_FILE_ORD = BOrd.make(NANO_EDGE_ENGINE_SHARED_DIR_ORD, "file:" + LIBRARIES_DIR_NAME);

  private static final String BACKUPS_DIR_NAME = "backup";
  // Folder used by getBackups, deleteBackup and the restore manager when a backup is taken locally
  // rather than from the device. createDefaultFiles does not copy anything into it.
  public static final BOrd BACKUPS_FILE_ORD = BOrd.make(NANO_EDGE_ENGINE_SHARED_DIR_ORD, "file:" + BACKUPS_DIR_NAME);

  private static final String ICONS_BASE_DIR_NAME = "icons";
  private static final String ICONS_X16_DIR_NAME = "x16";
  private static final String CONNECTION_ICONS_DIR_NAME = "connectionIcons";
  private static final BOrd CONNECTION_ICONS_MODULE_ORD = BOrd.make(MODULE_RESOURCE_PATH + "/" + ICONS_BASE_DIR_NAME + "/" + CONNECTION_ICONS_DIR_NAME);
  public static BOrd ICONS_X16_MODULE_ORD = BOrd.make(MODULE_RESOURCE_PATH + "/" + ICONS_BASE_DIR_NAME + "/" + ICONS_X16_DIR_NAME);
  public static final BOrd ICONS_X16_FILE_ORD = BOrd.make(NANO_SHARED_DIR_ORD, "file:" + ICONS_BASE_DIR_NAME + "/" + ICONS_X16_DIR_NAME);

  // Connection icons chosen by getConnectionIcon: grey for disconnected and permanently
  // disconnected, orange while connecting, yellow when connected while the application loads,
  // green when connected and loaded. Grey is also the default value of the icon property.
  private static final BIcon ICON_RED = BIcon.make(CONNECTION_ICONS_MODULE_ORD.toString() + "/MISC_UI_LED_RED.svg");
  private static final BIcon ICON_GREY = BIcon.make(CONNECTION_ICONS_MODULE_ORD.toString() + "/MISC_UI_LED_GREY.svg");
  private static final BIcon ICON_ORANGE = BIcon.make(CONNECTION_ICONS_MODULE_ORD.toString() + "/MISC_UI_LED_ORANGE.svg");
  private static final BIcon ICON_YELLOW = BIcon.make(CONNECTION_ICONS_MODULE_ORD.toString() + "/MISC_UI_LED_YELLOW.svg");
  private static final BIcon ICON_GREEN = BIcon.make(CONNECTION_ICONS_MODULE_ORD.toString() + "/MISC_UI_LED_GREEN.svg");

  //endregion

  //region Properties

  /**
   * Slot for the {@code icon} property.
   *
   * @see #getIcon
   * @see #setIcon
   */
  public static final Property icon = newProperty(Flags.READONLY | Flags.HIDDEN, BNe2DeviceExt.ICON_GREY, null);

  /**
   * Get the {@code icon} property.
   *
   * @see #icon
   */
  @Override
  public BIcon getIcon() {
    return (BIcon) get(icon);
  }

  /**
   * Set the {@code icon} property.
   *
   * @see #icon
   */
  public void setIcon(BIcon v) {
    set(icon, v, null);
  }

  /**
   * Slot for the {@code asyncConfig} property.
   *
   * @see #getAsyncConfig
   * @see #setAsyncConfig
   */
  public static final Property asyncConfig = newProperty(Flags.HIDDEN, new BAsyncConfig(), null);

  /**
   * Get the {@code asyncConfig} property.
   *
   * @see #asyncConfig
   */
  public BAsyncConfig getAsyncConfig() {
    return (BAsyncConfig) get(asyncConfig);
  }

  /**
   * Set the {@code asyncConfig} property.
   *
   * @see #asyncConfig
   */
  public void setAsyncConfig(BAsyncConfig v) {
    set(asyncConfig, v, null);
  }

  /**
   * Slot for the {@code config} property.
   *
   * @see #getConfig
   * @see #setConfig
   */
  public static final Property config = newProperty(Flags.HIDDEN, new BNanoConfig(), null);

  /**
   * Get the {@code config} property.
   *
   * @see #config
   */
  public BNanoConfig getConfig() {
    return (BNanoConfig) get(config);
  }

  /**
   * Set the {@code config} property.
   *
   * @see #config
   */
  public void setConfig(BNanoConfig v) {
    set(config, v, null);
  }

  /**
   * Slot for the {@code activity} property.
   *
   * @see #getActivity
   * @see #setActivity
   */
  public static final Property activity = newProperty(Flags.READONLY | Flags.TRANSIENT | Flags.SUMMARY, "Ready", null);

  /**
   * Get the {@code activity} property.
   *
   * @see #activity
   */
  public String getActivity() {
    // Holds progress text written by doConnect, doLoadSchema, doLoadTree and doDisconnect, such as
    // Connecting..., Loading tree... or Permanently Disconnected.
    return getString(activity);
  }

  /**
   * Set the {@code activity} property.
   *
   * @see #activity
   */
  public void setActivity(String v) {
    setString(activity, v, null);
  }

  /**
   * Slot for the {@code applicationIsLoading} property.
   *
   * @see #getApplicationIsLoading
   * @see #setApplicationIsLoading
   */
  public static final Property applicationIsLoading = newProperty(Flags.READONLY, false, null);

  /**
   * Get the {@code applicationIsLoading} property.
   *
   * @see #applicationIsLoading
   */
  public boolean getApplicationIsLoading() {
    // Set to true only inside doConnect's CONNECTED branch when a reload is requested, and cleared
    // at the end of doConnect whatever the result. getConnectionIcon reads it to choose yellow
    // over green.
    return getBoolean(applicationIsLoading);
  }

  /**
   * Set the {@code applicationIsLoading} property.
   *
   * @see #applicationIsLoading
   */
  public void setApplicationIsLoading(boolean v) {
    setBoolean(applicationIsLoading, v, null);
  }

  /**
   * Slot for the {@code pollScheduler} property.
   *
   * @see #getPollScheduler
   * @see #setPollScheduler
   */
  public static final Property pollScheduler = newProperty(0, new BNanoPollScheduler(), null);

  /**
   * Get the {@code pollScheduler} property.
   *
   * @see #pollScheduler
   */
  public BNanoPollScheduler getPollScheduler() {
    return (BNanoPollScheduler) get(pollScheduler);
  }

  /**
   * Set the {@code pollScheduler} property.
   *
   * @see #pollScheduler
   */
  public void setPollScheduler(BNanoPollScheduler v) {
    set(pollScheduler, v, null);
  }

  /**
   * Slot for the {@code pollFrequency} property.
   *
   * @see #getPollFrequency
   * @see #setPollFrequency
   */
  public static final Property pollFrequency = newProperty(0, BPollFrequency.normal, null);

  /**
   * Get the {@code pollFrequency} property.
   *
   * @see #pollFrequency
   */
  public BPollFrequency getPollFrequency() {
    return (BPollFrequency) get(pollFrequency);
  }

  /**
   * Set the {@code pollFrequency} property.
   *
   * @see #pollFrequency
   */
  public void setPollFrequency(BPollFrequency v) {
    set(pollFrequency, v, null);
  }

  /**
   * Slot for the {@code HostModel} property.
   *
   * @see #getHostModel
   * @see #setHostModel
   */
  public static final Property HostModel = newProperty(Flags.READONLY, "", null);

  /**
   * Get the {@code HostModel} property.
   *
   * @see #HostModel
   */
  public String getHostModel() {
    // Filled in started from Nre.getHostModel. doConnect skips the limit on connected extensions
    // only when this equals Workstation.
    return getString(HostModel);
  }

  /**
   * Set the {@code HostModel} property.
   *
   * @see #HostModel
   */
  public void setHostModel(String v) {
    setString(HostModel, v, null);
  }

  /**
   * Slot for the {@code softwareManager} property.
   *
   * @see #getSoftwareManager
   * @see #setSoftwareManager
   */
  public static final Property softwareManager = newProperty(0, new BSoftwareManager(), null);

  /**
   * Get the {@code softwareManager} property.
   *
   * @see #softwareManager
   */
  public BSoftwareManager getSoftwareManager() {
    return (BSoftwareManager) get(softwareManager);
  }

  /**
   * Set the {@code softwareManager} property.
   *
   * @see #softwareManager
   */
  public void setSoftwareManager(BSoftwareManager v) {
    set(softwareManager, v, null);
  }

  /**
   * Slot for the {@code libraries} property.
   *
   * @see #getLibraries
   * @see #setLibraries
   */
  public static final Property libraries = newProperty(0, new BLibraries(), null);

  /**
   * Get the {@code libraries} property.
   *
   * @see #libraries
   */
  public BLibraries getLibraries() {
    return (BLibraries) get(libraries);
  }

  /**
   * Set the {@code libraries} property.
   *
   * @see #libraries
   */
  public void setLibraries(BLibraries v) {
    set(libraries, v, null);
  }

  /**
   * Slot for the {@code currentDisplayMode} property.
   *
   * @see #getCurrentDisplayMode
   * @see #setCurrentDisplayMode
   */
  public static final Property currentDisplayMode = newProperty(Flags.HIDDEN, BDisplayModeEnum.DEFAULT, null);

  /**
   * Get the {@code currentDisplayMode} property.
   *
   * @see #currentDisplayMode
   */
  public BDisplayModeEnum getCurrentDisplayMode() {
    // Written only after doSelectDisplayMode commits its transaction. doLoadTree passes it back
    // into doSelectDisplayMode so a reloaded tree gets the same flags.
    return (BDisplayModeEnum) get(currentDisplayMode);
  }

  /**
   * Set the {@code currentDisplayMode} property.
   *
   * @see #currentDisplayMode
   */
  public void setCurrentDisplayMode(BDisplayModeEnum v) {
    set(currentDisplayMode, v, null);
  }

  //endregion

  //region Actions

  /**
   * Slot for the {@code connect} action.
   *
   * @see #connect(BConnectionDataArg arg)
   */
  public static final Action connect = newAction(Flags.ASYNC, new BConnectionDataArg(), null);

  /**
   * Invoke the {@code connect} action.
   *
   * @see #connect
   */
  public void connect(BConnectionDataArg parameter) {
    // connect is ASYNC, so this returns at once and post queues doConnect on the main pool worker.
    // The dialog default for the argument comes from getActionParameterDefault.
    invoke(connect, parameter, null);
  }

  /**
   * Slot for the {@code disconnect} action.
   *
   * @see #disconnect()
   */
  public static final Action disconnect = newAction(Flags.ASYNC, null);

  /**
   * Invoke the {@code disconnect} action.
   *
   * @see #disconnect
   */
  public void disconnect() {
    invoke(disconnect, null, null);
  }

  /**
   * Slot for the {@code selectDisplayMode} action.
   *
   * @see #selectDisplayMode(BDisplayModeEnum arg)
   */
  public static final Action selectDisplayMode = newAction(Flags.ASYNC, BDisplayModeEnum.DEFAULT, null);

  /**
   * Invoke the {@code selectDisplayMode} action.
   *
   * @see #selectDisplayMode
   */
  public void selectDisplayMode(BDisplayModeEnum parameter) {
    invoke(selectDisplayMode, parameter, null);
  }

  /**
   * Slot for the {@code loadSchema} action.
   *
   * @see #loadSchema()
   */
  public static final Action loadSchema = newAction(Flags.HIDDEN | Flags.ASYNC, null);

  /**
   * Invoke the {@code loadSchema} action.
   *
   * @see #loadSchema
   */
  public void loadSchema() {
    invoke(loadSchema, null, null);
  }

  /**
   * Slot for the {@code loadTree} action.
   *
   * @see #loadTree()
   */
  public static final Action loadTree = newAction(Flags.HIDDEN | Flags.ASYNC, null);

  /**
   * Invoke the {@code loadTree} action.
   *
   * @see #loadTree
   */
  public void loadTree() {
    invoke(loadTree, null, null);
  }

  /**
   * Slot for the {@code loadLogs} action.
   *
   * @see #loadLogs()
   */
  public static final Action loadLogs = newAction(Flags.HIDDEN | Flags.ASYNC, null);

  /**
   * Invoke the {@code loadLogs} action.
   *
   * @see #loadLogs
   */
  public void loadLogs() {
    invoke(loadLogs, null, null);
  }

  /**
   * Slot for the {@code enableSubscriptionHandling} action.
   *
   * @see #enableSubscriptionHandling(BBoolean arg)
   */
  public static final Action enableSubscriptionHandling = newAction(Flags.HIDDEN, BBoolean.TRUE,
      BFacets.make(
        BFacets.make("trueText", "%lexicon(nE2Link:Ne2DeviceExt.enableSubscriptionHandling.trueText)%"),
        BFacets.make("falseText", "%lexicon(nE2Link:Ne2DeviceExt.enableSubscriptionHandling.falseText)%")));

  /**
   * Invoke the {@code enableSubscriptionHandling} action.
   *
   * @see #enableSubscriptionHandling
   */
  public void enableSubscriptionHandling(BBoolean parameter) {
    invoke(enableSubscriptionHandling, parameter, null);
  }

  /**
   * Slot for the {@code enablePolling} action.
   *
   * @see #enablePolling(BBoolean arg)
   */
  public static final Action enablePolling = newAction(Flags.HIDDEN, BBoolean.TRUE,
      BFacets.make(
        BFacets.make("trueText", "%lexicon(nE2Link:Ne2DeviceExt.enablePolling.trueText)%"),
        BFacets.make("falseText", "%lexicon(nE2Link:Ne2DeviceExt.enablePolling.falseText)%")));

  /**
   * Invoke the {@code enablePolling} action.
   *
   * @see #enablePolling
   */
  public void enablePolling(BBoolean parameter) {
    // enablePolling and enableSubscriptionHandling are not ASYNC, so invoking them runs the
    // handler on the calling thread. doConnect and the extension handlers reach them later through
    // Clock.schedule.
    invoke(enablePolling, parameter, null);
  }

  /**
   * Slot for the {@code getPerformanceAnalysis} action.
   *
   * @see #getPerformanceAnalysis()
   */
  public static final Action getPerformanceAnalysis = newAction(Flags.ASYNC, null);

  /**
   * Invoke the {@code getPerformanceAnalysis} action.
   *
   * @see #getPerformanceAnalysis
   */
  public void getPerformanceAnalysis() {
    invoke(getPerformanceAnalysis, null, null);
  }

  /**
   * Slot for the {@code getLocalLibraries} action.
   *
   * @see #getLocalLibraries()
   */
  public static final Action getLocalLibraries = newAction(Flags.HIDDEN, null);

  /**
   * Invoke the {@code getLocalLibraries} action.
   *
   * @see #getLocalLibraries
   */
  public BString getLocalLibraries() {
    // Not ASYNC: the handler runs on the caller and the encoded library list comes back as this
    // call's result.
    return (BString) invoke(getLocalLibraries, null, null);
  }

  /**
   * Slot for the {@code getOsLibraries} action.
   *
   * @see #getOsLibraries()
   */
  public static final Action getOsLibraries = newAction(Flags.HIDDEN, null);

  /**
   * Invoke the {@code getOsLibraries} action.
   *
   * @see #getOsLibraries
   */
  public BString getOsLibraries() {
    return (BString) invoke(getOsLibraries, null, null);
  }

  /**
   * Slot for the {@code getNanoComponentByName} action.
   *
   * @see #getNanoComponentByName(BString arg)
   */
  public static final Action getNanoComponentByName = newAction(Flags.HIDDEN, BString.DEFAULT, null);

  /**
   * Invoke the {@code getNanoComponentByName} action.
   *
   * @see #getNanoComponentByName
   */
  public BValue getNanoComponentByName(BString parameter) {
    return invoke(getNanoComponentByName, parameter, null);
  }

  /**
   * Slot for the {@code getBackups} action.
   *
   * @see #getBackups(BBackupRestoreArgs arg)
   */
  public static final Action getBackups = newAction(Flags.HIDDEN, new BBackupRestoreArgs(), null);

  /**
   * Invoke the {@code getBackups} action.
   *
   * @see #getBackups
   */
  public BString getBackups(BBackupRestoreArgs parameter) {
    return (BString) invoke(getBackups, parameter, null);
  }

  /**
   * Slot for the {@code downloadBackup} action.
   *
   * @see #downloadBackup(BBackupRestoreArgs arg)
   */
  public static final Action downloadBackup = newAction(Flags.HIDDEN | Flags.ASYNC, new BBackupRestoreArgs(), null);

  /**
   * Invoke the {@code downloadBackup} action.
   *
   * @see #downloadBackup
   */
  public void downloadBackup(BBackupRestoreArgs parameter) {
    invoke(downloadBackup, parameter, null);
  }

  /**
   * Slot for the {@code deleteBackup} action.
   *
   * @see #deleteBackup(BBackupRestoreArgs arg)
   */
  public static final Action deleteBackup = newAction(Flags.HIDDEN, new BBackupRestoreArgs(), null);

  /**
   * Invoke the {@code deleteBackup} action.
   *
   * @see #deleteBackup
   */
  public BBoolean deleteBackup(BBackupRestoreArgs parameter) {
    return (BBoolean) invoke(deleteBackup, parameter, null);
  }

  /**
   * Slot for the {@code restoreBackup} action.
   *
   * @see #restoreBackup(BBackupRestoreArgs arg)
   */
  public static final Action restoreBackup = newAction(Flags.HIDDEN | Flags.ASYNC, new BBackupRestoreArgs(), null);

  /**
   * Invoke the {@code restoreBackup} action.
   *
   * @see #restoreBackup
   */
  public void restoreBackup(BBackupRestoreArgs parameter) {
    invoke(restoreBackup, parameter, null);
  }

  /**
   * Slot for the {@code getStationCurrentTime} action.
   *
   * @see #getStationCurrentTime()
   */
  public static final Action getStationCurrentTime = newAction(Flags.HIDDEN, null);

  /**
   * Invoke the {@code getStationCurrentTime} action.
   *
   * @see #getStationCurrentTime
   */
  public BLong getStationCurrentTime() {
    return (BLong) invoke(getStationCurrentTime, null, null);
  }

  /**
   * Slot for the {@code getNanoComponentByPersistentId} action.
   *
   * @see #getNanoComponentByPersistentId(BString arg)
   */
  public static final Action getNanoComponentByPersistentId = newAction(Flags.HIDDEN, BString.DEFAULT, null);

  /**
   * Invoke the {@code getNanoComponentByPersistentId} action.
   *
   * @see #getNanoComponentByPersistentId
   */
  public BOrd getNanoComponentByPersistentId(BString parameter) {
    return (BOrd) invoke(getNanoComponentByPersistentId, parameter, null);
  }

  /**
   * Slot for the {@code updateWbUi} action.
   *
   * @see #updateWbUi(BComponent arg)
   */
  public static final Action updateWbUi = newAction(Flags.HIDDEN | Flags.ASYNC, new BComponent(), null);

  /**
   * Invoke the {@code updateWbUi} action.
   *
   * @see #updateWbUi
   */
  public void updateWbUi(BComponent parameter) {
    invoke(updateWbUi, parameter, null);
  }

  /**
   * Slot for the {@code requestNanoSubscription} action.
   *
   * @see #requestNanoSubscription(BNanoBaseComponent arg)
   */
  public static final Action requestNanoSubscription = newAction(Flags.HIDDEN | Flags.ASYNC, new BNanoComponent(), null);

  /**
   * Invoke the {@code requestNanoSubscription} action.
   *
   * @see #requestNanoSubscription
   */
  public void requestNanoSubscription(BNanoBaseComponent parameter) {
    invoke(requestNanoSubscription, parameter, null);
  }

  /**
   * Slot for the {@code requestNanoPermanentSubscription} action.
   *
   * @see #requestNanoPermanentSubscription(BNanoPermanentSubscriptionArg arg)
   */
  public static final Action requestNanoPermanentSubscription = newAction(Flags.HIDDEN | Flags.ASYNC, new BNanoPermanentSubscriptionArg(), null);

  /**
   * Invoke the {@code requestNanoPermanentSubscription} action.
   *
   * @see #requestNanoPermanentSubscription
   */
  public void requestNanoPermanentSubscription(BNanoPermanentSubscriptionArg parameter) {
    invoke(requestNanoPermanentSubscription, parameter, null);
  }

  /**
   * Slot for the {@code requestNanoUnsubscription} action.
   *
   * @see #requestNanoUnsubscription(BNanoBaseComponent arg)
   */
  public static final Action requestNanoUnsubscription = newAction(Flags.HIDDEN | Flags.ASYNC, new BNanoComponent(), null);

  /**
   * Invoke the {@code requestNanoUnsubscription} action.
   *
   * @see #requestNanoUnsubscription
   */
  public void requestNanoUnsubscription(BNanoBaseComponent parameter) {
    invoke(requestNanoUnsubscription, parameter, null);
  }

  /**
   * Slot for the {@code requestNanoPermanentUnsubscription} action.
   *
   * @see #requestNanoPermanentUnsubscription(BNanoPermanentUnsubscriptionArg arg)
   */
  public static final Action requestNanoPermanentUnsubscription = newAction(Flags.HIDDEN | Flags.ASYNC, new BNanoPermanentUnsubscriptionArg(), null);

  /**
   * Invoke the {@code requestNanoPermanentUnsubscription} action.
   *
   * @see #requestNanoPermanentUnsubscription
   */
  public void requestNanoPermanentUnsubscription(BNanoPermanentUnsubscriptionArg parameter) {
    invoke(requestNanoPermanentUnsubscription, parameter, null);
  }

  /**
   * Slot for the {@code handleNanoInvocation} action.
   *
   * @see #handleNanoInvocation(BNanoInvocationArg arg)
   */
  public static final Action handleNanoInvocation = newAction(Flags.HIDDEN | Flags.ASYNC, new BNanoInvocationArg(), null);

  /**
   * Invoke the {@code handleNanoInvocation} action.
   *
   * @see #handleNanoInvocation
   */
  public void handleNanoInvocation(BNanoInvocationArg parameter) {
    invoke(handleNanoInvocation, parameter, null);
  }

  /**
   * Slot for the {@code handleNanoPropertyValueChange} action.
   *
   * @see #handleNanoPropertyValueChange(BNanoPropertyChangedArg arg)
   */
  public static final Action handleNanoPropertyValueChange = newAction(Flags.HIDDEN | Flags.ASYNC, new BNanoPropertyChangedArg(), null);

  /**
   * Invoke the {@code handleNanoPropertyValueChange} action.
   *
   * @see #handleNanoPropertyValueChange
   */
  public void handleNanoPropertyValueChange(BNanoPropertyChangedArg parameter) {
    invoke(handleNanoPropertyValueChange, parameter, null);
  }

  /**
   * Slot for the {@code handleNanoLinkCreation} action.
   *
   * @see #handleNanoLinkCreation(BNanoLinkInfoArg arg)
   */
  public static final Action handleNanoLinkCreation = newAction(Flags.HIDDEN | Flags.ASYNC, new BNanoLinkInfoArg(), null);

  /**
   * Invoke the {@code handleNanoLinkCreation} action.
   *
   * @see #handleNanoLinkCreation
   */
  public void handleNanoLinkCreation(BNanoLinkInfoArg parameter) {
    invoke(handleNanoLinkCreation, parameter, null);
  }

  /**
   * Slot for the {@code handleNanoLinkDeletion} action.
   *
   * @see #handleNanoLinkDeletion(BNanoLinkInfoArg arg)
   */
  public static final Action handleNanoLinkDeletion = newAction(Flags.HIDDEN | Flags.ASYNC, new BNanoLinkInfoArg(), null);

  /**
   * Invoke the {@code handleNanoLinkDeletion} action.
   *
   * @see #handleNanoLinkDeletion
   */
  public void handleNanoLinkDeletion(BNanoLinkInfoArg parameter) {
    invoke(handleNanoLinkDeletion, parameter, null);
  }

  /**
   * Slot for the {@code handleNanoComponentsCreation} action.
   *
   * @see #handleNanoComponentsCreation(BNanoComponentListArg arg)
   */
  public static final Action handleNanoComponentsCreation = newAction(Flags.HIDDEN | Flags.ASYNC, new BNanoComponentListArg(), null);

  /**
   * Invoke the {@code handleNanoComponentsCreation} action.
   *
   * @see #handleNanoComponentsCreation
   */
  public void handleNanoComponentsCreation(BNanoComponentListArg parameter) {
    invoke(handleNanoComponentsCreation, parameter, null);
  }

  /**
   * Slot for the {@code handleNanoComponentDeletion} action.
   *
   * @see #handleNanoComponentDeletion(BNanoBaseComponent arg)
   */
  public static final Action handleNanoComponentDeletion = newAction(Flags.HIDDEN | Flags.ASYNC, new BNanoComponent(), null);

  /**
   * Invoke the {@code handleNanoComponentDeletion} action.
   *
   * @see #handleNanoComponentDeletion
   */
  public void handleNanoComponentDeletion(BNanoBaseComponent parameter) {
    invoke(handleNanoComponentDeletion, parameter, null);
  }

  /**
   * Slot for the {@code handleNanoComponentRename} action.
   *
   * @see #handleNanoComponentRename(BNanoComponentRenameArg arg)
   */
  public static final Action handleNanoComponentRename = newAction(Flags.HIDDEN | Flags.ASYNC, new BNanoComponentRenameArg(), null);

  /**
   * Invoke the {@code handleNanoComponentRename} action.
   *
   * @see #handleNanoComponentRename
   */
  public void handleNanoComponentRename(BNanoComponentRenameArg parameter) {
    invoke(handleNanoComponentRename, parameter, null);
  }

  /**
   * Slot for the {@code handleNanoExtensionCreation} action.
   *
   * @see #handleNanoExtensionCreation(BNanoAddExtensionArg arg)
   */
  public static final Action handleNanoExtensionCreation = newAction(Flags.HIDDEN | Flags.ASYNC, new BNanoAddExtensionArg(), null);

  /**
   * Invoke the {@code handleNanoExtensionCreation} action.
   *
   * @see #handleNanoExtensionCreation
   */
  public void handleNanoExtensionCreation(BNanoAddExtensionArg parameter) {
    invoke(handleNanoExtensionCreation, parameter, null);
  }

  /**
   * Slot for the {@code handleNanoExtensionDeletion} action.
   *
   * @see #handleNanoExtensionDeletion(BNanoDeleteExtensionArg arg)
   */
  public static final Action handleNanoExtensionDeletion = newAction(Flags.HIDDEN | Flags.ASYNC, new BNanoDeleteExtensionArg(), null);

  /**
   * Invoke the {@code handleNanoExtensionDeletion} action.
   *
   * @see #handleNanoExtensionDeletion
   */
  public void handleNanoExtensionDeletion(BNanoDeleteExtensionArg parameter) {
    invoke(handleNanoExtensionDeletion, parameter, null);
  }

  /**
   * Slot for the {@code handleNanoScheduleChanged} action.
   *
   * @see #handleNanoScheduleChanged(BNanoScheduleChangedArg arg)
   */
  public static final Action handleNanoScheduleChanged = newAction(Flags.HIDDEN | Flags.ASYNC, new BNanoScheduleChangedArg(), null);

  /**
   * Invoke the {@code handleNanoScheduleChanged} action.
   *
   * @see #handleNanoScheduleChanged
   */
  public void handleNanoScheduleChanged(BNanoScheduleChangedArg parameter) {
    invoke(handleNanoScheduleChanged, parameter, null);
  }

  /**
   * Slot for the {@code setNanoTime} action.
   *
   * @see #setNanoTime(BNanoTimeChangeArg arg)
   */
  public static final Action setNanoTime = newAction(Flags.HIDDEN | Flags.ASYNC, new BNanoTimeChangeArg(), null);

  /**
   * Invoke the {@code setNanoTime} action.
   *
   * @see #setNanoTime
   */
  public void setNanoTime(BNanoTimeChangeArg parameter) {
    invoke(setNanoTime, parameter, null);
  }

  /**
   * Slot for the {@code handleNanoLabelsUpdate} action.
   *
   * @see #handleNanoLabelsUpdate(BDynamicChoiceRangeChangedArg arg)
   */
  public static final Action handleNanoLabelsUpdate = newAction(Flags.HIDDEN | Flags.ASYNC, new BDynamicChoiceRangeChangedArg(), null);

  /**
   * Invoke the {@code handleNanoLabelsUpdate} action.
   *
   * @see #handleNanoLabelsUpdate
   */
  public void handleNanoLabelsUpdate(BDynamicChoiceRangeChangedArg parameter) {
    invoke(handleNanoLabelsUpdate, parameter, null);
  }

  //endregion

  //region Type

  @Override
  public Type getType() {
    return TYPE;
  }

  public static final Type TYPE = Sys.loadType(BNe2DeviceExt.class);

  //endregion

  //region Default files
  private static void createDefaultFiles() {
    // Copies the bundled custom points, labels, OS and library folders into the station home each
    // time the component starts. The target folders are built from the same names as the
    // *_FILE_ORD constants, so nanoEdgeEngine is nested inside nE2Link exactly as those ords
    // expect.
    File sharedStationHome = Sys.getStationHome();

    File nanoSharedDir = new File(sharedStationHome, NANO_TARGET_DIR_NAME);
    FileUtil.copyOrdTargetToFile(CUSTOM_POINTS_MODULE_ORD, nanoSharedDir, true, false);
    FileUtil.copyOrdTargetToFile(LABELS_MODULE_ORD, nanoSharedDir, true, false);

    File nanoEdgeEngineSharedDir = new File(nanoSharedDir, NANO_EDGE_ENGINE_TARGET_DIR_NAME);
    FileUtil.copyOrdTargetToFile(OS_MODULE_ORD, nanoEdgeEngineSharedDir, true, false);
    FileUtil.copyOrdTargetToFile(LIBRARIES_MODULE_ORD, nanoEdgeEngineSharedDir, true, false);
  }

  //endregion

  //region Lifecycle

  @Override
  public void started() throws Exception {
    // componentCache is a plain Java map and is not saved with the station, so it is rebuilt first
    // from the components already in the space. The icon is then derived from the saved connection
    // status, and HostModel records the host that runs this code.
    getComponentCache().init();
    createDefaultFiles();
    setIcon(getConnectionIcon());
    setHostModel(Nre.getHostModel());
  }

  // Stops the subscription scheduler from accepting new runs and removes this component from the
  // poll scheduler.
  @Override
  public void stopped() throws Exception {
    nanoSubscriptionHandler.shutdown();
    getPollScheduler().unsubscribe(this);
  }

  // Actions whose lower-cased name ends in subscription go to the subscription worker; the rest go
  // to the main pool worker. That suffix matches exactly requestNanoSubscription,
  // requestNanoUnsubscription and their two permanent forms, which keeps subscription requests out
  // of the queue used by connect, load, backup and handleNano* actions. Both paths return null, so
  // the invoker gets no future to wait on.
  @Override
  public IFuture post(Action action, BValue argument, Context cx) {
    if (action.getName().toLowerCase(Locale.ROOT).endsWith("subscription")) {
      getAsyncConfig().getSubscriptionWorker().postAsync(new Invocation(this, action, argument, cx));
      return null;
    }

    // For arguments that carry a call context, a real caller context (not null, not Context.NULL)
    // has its facets copied into the argument. Handlers later use getCallContext() to raise
    // notifications back to that caller. The copy happens only when the argument's own
    // call-context facets are still BFacets.NULL.
    if (argument instanceof BNanoContextArg) {
      if ((cx != null) && (!cx.equals(Context.NULL))) {
        BNanoContextArg arg = (BNanoContextArg) argument;
        if (arg.getCallContext().getFacets().equals(BFacets.NULL)) {
          arg.setCallContext(cx.getFacets());
        }
      }
    }
    getAsyncConfig().getMainPoolWorker().postAsync(new Invocation(this, action, argument, cx));
    return null;
  }
  //endregion

  //region Component Support functions

  @Override
  public boolean isParentLegal(BComponent parent) {
    // The duplicate check runs only once the station has started, so loading a saved station whose
    // device already holds this extension is not refused. Example: adding a second extension to a
    // BACnet device that already has one throws duplicateExtension; adding one to a folder returns
    // false.
    if (Sys.isStationStarted()) {
      BNe2DeviceExt[] deviceExts = parent.getChildren(BNe2DeviceExt.class);
      if (deviceExts.length > 0) {
        throw new LocalizableRuntimeException(TYPE.getModule().getModuleName(), "Ne2DeviceExt.duplicateExtension");
      }
    }
    return parent.getType().is(BBacnetDevice.TYPE)
        || parent.getType().is(BModbusTcpDevice.TYPE);
  }

  @Override
  public boolean isChildLegal(BComponent child) {
    // In a space that is not a proxy, only one BNanoContainer child is accepted. Any other child,
    // or a second container, throws addFailed naming the child's type and this display name. In a
    // proxy space, such as a client's view of the station, every child is accepted here.
    BComponentSpace componentSpace = getComponentSpace();
    if (componentSpace != null && !componentSpace.isProxyComponentSpace()) {
      if (child.getType().is(BNanoContainer.TYPE) && getChildren(BNanoContainer.class).length == 0) {
        return true;
      }
      throw new LocalizableRuntimeException(LEX.module.getModuleName(), "Ne2DeviceExt.addFailed", new Object[]{
          child.getType(),
          getDisplayName(null)
      });
    }
    return true;
  }

  //endregion

  //region BWidgetSupport

  @Override
  public AgentList getAgents(Context cx) {
    AgentList agents = super.getAgents(cx);

    // Outside the station the proxy may not hold current values, so the extension is leased and
    // its config leased one level deep before the status is read. Inside the station the live
    // config is read directly.
    BNanoConfig config = null;
    if (Sys.isStation()) {
      config = getConfig();
    } else {
      if (!isSubscribed()) {
        lease();
      }
      config = getConfig();
      if (!config.isSubscribed()) {
        config.lease(1);
      }
    }

    BConnectionStatus connectionStatus = config.getCommunicationSettings().getStatus();
    // Connected, connecting and disconnecting bring the Info view to the top, and disconnected and
    // permanently disconnected bring About. Other ordinals keep the default order.
    switch (connectionStatus.getOrdinal()) {
      case BConnectionStatus.CONNECTED:
      case BConnectionStatus.CONNECTING:
      case BConnectionStatus.DISCONNECTING:
        agents.toTop("nE2Link:Info");
        break;
      case BConnectionStatus.DISCONNECTED:
      case BConnectionStatus.PERMANENTLY_DISCONNECTED:
        agents.toTop("nE2Link:About");
        break;
      default:
        break;
    }

    return agents;
  }

  public BIcon getConnectionIcon() {
    // Leases the same way as getAgents, so a client-side call reads the current status. Any status
    // ordinal not handled in the switch falls back to the inherited icon.
    BNanoConfig config = null;
    if (Sys.isStation()) {
      config = getConfig();
    } else {
      if (!isSubscribed()) {
        lease();
      }
      config = getConfig();
      if (!config.isSubscribed()) {
        config.lease(1);
      }
    }
    BConnectionStatus connectionStatus = config.getCommunicationSettings().getStatus();
    // Connected shows yellow while the application loads and green otherwise. Connecting shows
    // orange, and disconnected and permanently disconnected show grey.
    switch (connectionStatus.getOrdinal()) {
      case BConnectionStatus.CONNECTED:
        if (getApplicationIsLoading()) {
          return ICON_YELLOW;
        }
        return ICON_GREEN;
      case BConnectionStatus.CONNECTING:
        return ICON_ORANGE;
      case BConnectionStatus.DISCONNECTED:
      case BConnectionStatus.PERMANENTLY_DISCONNECTED:
        return ICON_GREY;
      default:
        break;
    }
    return super.getIcon();
  }

  private String makeDisplayNameWithIp(String ipAndPort, Context cx) {
    String currentDisplayName = getDisplayName(cx);
    String destination = "(" + ipAndPort + ")";
    String regexIPPort = "(.*)(\\(.*:.*\\))(.*)";
    if (currentDisplayName.matches(regexIPPort)) {
      return currentDisplayName.replaceFirst(regexIPPort, "$1" + destination + "$3");
    }
    return currentDisplayName.trim() + " " + destination;
  }

  @Override
  public BValue getActionParameterDefault(Action action) {
    // The connect dialog is pre-filled from the stored address, port, user and password. On a
    // client the extension is first leased three levels deep so those nested settings are loaded.
    // For selectDisplayMode the proposal is the opposite of the current mode, as the switch below
    // shows.
    if (action.equals(connect)) {
      if (!Sys.isStation()) {
        lease(3);
      }
      BConnectionDataArg connectionData = new BConnectionDataArg();
      connectionData.setIpAddress(getConfig().getCommunicationSettings().getIpAddress());
      connectionData.setPort(getConfig().getCommunicationSettings().getPort());
      connectionData.setUserName(getConfig().getAuthenticationSettings().getUser().getNanoName());
      connectionData.setPassword(getConfig().getAuthenticationSettings().getUser().getPassword());
      return connectionData;
    } else if (action.equals(selectDisplayMode)) {
      // The suggested mode depends on the current mode: Developer proposes Standard and Standard
      // proposes Developer. Any other ordinal uses the inherited default.
      switch (getCurrentDisplayMode().getOrdinal()) {
        case BDisplayModeEnum.DEVELOPER: {
          return BDisplayModeEnum.Standard;
        }

        case BDisplayModeEnum.STANDARD: {
          return BDisplayModeEnum.Developer;
        }
      }
    }
    return super.getActionParameterDefault(action);
  }
  //endregion

  //region INanoPollable
  @Override
  public boolean isConnected() {
    // Both conditions must hold: a RemoteDevice exists and its Remote reports a live link. Before
    // the first connect and after doDisconnect the reference is null, so this returns false.
    return ((getRemoteDevice() != null) && (getRemoteDevice().Remote.isConnected()));
  }
  //endregion

  //region INanoConnection

  public void doEnableSubscriptionHandling(BBoolean enabled) {
    // Only records the flag in a field. doHandleNanoComponentsCreation reads it through
    // isSubscriptionEnabled to put the earlier value back after it has turned handling off.
    isSubscriptionEnabled = enabled.getBoolean();
  }

  public boolean isSubscriptionEnabled() {
    return isSubscriptionEnabled;
  }

  public NanoSubscriptionHandler getNanoSubscriptionHandler() {
    return nanoSubscriptionHandler;
  }

  public void doEnablePolling(BBoolean enabled) {
    // The on/off state lives in the poll scheduler, not in this component, so isPollingEnabled
    // returns whatever the scheduler last stored.
    getPollScheduler().setPollEnabled(enabled.getBoolean());
  }

  public boolean isPollingEnabled() {
    return getPollScheduler().getPollEnabled();
  }

  public void doConnect(BConnectionDataArg connectionData, Context cx) throws Exception {
    // On any host other than a workstation, a connect is refused once other extensions already
    // have NE2LINK_MAX_CONNECTIONS connected links. Example: two other extensions are connected,
    // doGetTotalnE2LinkConnections returns 2, and 2 >= 2, so an error notification goes to the
    // caller and the method returns with nothing else changed.
    if(!getHostModel().equals("Workstation")) {
      if (doGetTotalnE2LinkConnections() >= NE2LINK_MAX_CONNECTIONS) {
        BMessageNotification notification = BMessageNotification.make(
            BMessageTypeEnum.error,
            LEX.getText("Ne2DeviceExt.maxNE2LinkConnections.title"),
            LEX.getText("Ne2DeviceExt.maxNE2LinkConnections.message", new Object[]{NE2LINK_MAX_CONNECTIONS})
        );
        notification.raise(cx);
        return;
      }
    }
    // Polling and subscription handling are switched off for the whole connect. The two Clock
    // timers at the end switch both back on 200 ms later, whatever the result of the connect.
    doEnablePolling(BBoolean.FALSE);
    doEnableSubscriptionHandling(BBoolean.FALSE);
    // A new connection starts with nothing subscribed on the device, also when the application is kept.
    getNanoSubscriptionHandler().clearSubscriberLists();
    // Timing fields are cleared so getPerformanceAnalysis reports only this connect; phases that
    // do not run, such as schema and tree loading without a reload, keep BAbsTime.NULL.
    resetPerformanceCounters();
    BNanoConfig config = getConfig();
    // One refresh notification is built here and raised twice: once when loading starts in the
    // CONNECTED branch and once after the final status is set.
    BRefreshNotification treeRefresh = BRefreshNotification.make(BRefreshTargets.make(22), this);
    // With a reload requested, the parent's display name for this slot takes the new address in
    // parentheses. The current tree, caches, libraries and subscription lists are deleted before
    // connecting, so the tree loaded below starts from empty.
    if (connectionData.getReloadApplication()) {
      String ipAndPort = connectionData.getAddress();
      ((BComponent) getParent()).setDisplayName(getPropertyInParent(), BFormat.make(makeDisplayNameWithIp(ipAndPort, cx)), cx);
      setActivity("Deleting application");
      clearApplication();
    }
    // The two remember flags decide whether the dialog values are written back into config, where
    // getActionParameterDefault reads them the next time. Without them the values serve this
    // connect only.
    if (connectionData.getRememberIpAddress()) {
      getConfig().getCommunicationSettings().setIpAddress(connectionData.getIpAddress());
      getConfig().getCommunicationSettings().setPort(connectionData.getPort());
    }
    if (connectionData.getRememberUserAndPassword()) {
      getConfig().getAuthenticationSettings().getUser().setNanoName(connectionData.getUserName());
      getConfig().getAuthenticationSettings().getUser().setPassword(connectionData.getPassword());
    }
    //----- CONNECT TO DEVICE ------//
    setActivity("Connecting...");
    // startTime and startTimeConnect mark the same instant. Each later phase starts at the
    // previous phase's end, so getPerformanceAnalysis can subtract them.
    startTime = BAbsTime.now();
    startTimeConnect = startTime;
    if (LOGGER.isLoggable(Level.INFO)) {
      LOGGER.info("connect");
    }
    config.getCommunicationSettings().setStatus(BConnectionStatus.connecting);
    // A connection still open from an earlier connect is closed first, as doDisconnect closes it.
    if (remoteDevice != null) {
      remoteDevice.Remote.OnConnectionChange.removeListener("MonitorConnection");
      remoteDevice.Remote.Disconnect(true);
    }
    remoteDevice = new RemoteDevice(connectionData.getIpAddress(), connectionData.getPort());
    // The listener is registered before Connect, so changes during the handshake already reach
    // monitorConnection. doDisconnect, and the block above, remove it by the same name before a
    // requested disconnect.
    remoteDevice.Remote.OnConnectionChange.addListener("MonitorConnection", this::monitorConnection);
    // The password is decrypted only for this call. connectionResult decides which branch runs
    // below, while the final status after the switch is taken from Remote.isConnected.
    ConnectionResult connectionResult = remoteDevice.Connect(connectionData.getUserName(), connectionData.getPassword().getDecryptedPassword());
    boolean isConnected = remoteDevice.Remote.isConnected();
    LOGGER.info(() -> "[BIsmaNanoDevice.doConnect] connectionResult: " + connectionResult);
    LOGGER.info(() -> "[BIsmaNanoDevice.doConnect] isConnected: " + isConnected);
    endTimeConnect = BAbsTime.now();
    //----- FIRST LOAD SCHEMA ------//
    switch (connectionResult) {
      case CONNECTED: {
        // A session whose password is exactly admin still proceeds, but the passwordIsDefault
        // notification is raised to the caller first.
        if (connectionData.getPassword().getDecryptedPassword().equals("admin")) {
          BMessageNotification notification = BMessageNotification.make(
              BMessageTypeEnum.error,
              LEX.getText("Ne2DeviceExt.passwordIsDefault.title"),
              LEX.getText("Ne2DeviceExt.passwordIsDefault.message", new Object[]{connectionData.getUserName()})
          );
          notification.raise(cx);
        }
        // The tree is loaded only after the schema, and startTimeLoadTree reuses
        // endTimeParseSchema so the two phases meet without a gap. Without a reload the existing
        // tree is kept and only the poll subscription below happens.
        if (connectionData.getReloadApplication()) {
          startTimeLoadSchema = endTimeConnect;
          setApplicationIsLoading(true);
          setIcon(getConnectionIcon());
          treeRefresh.raise(cx);
          doLoadSchema(cx);

          //----- AFTER SCHEMA LOAD LOAD TREE ------//
          startTimeLoadTree = endTimeParseSchema;
          doLoadTree(cx);
        }
        // Only the CONNECTED result adds this component to the poll scheduler. The failure
        // branches leave it out until a later connect succeeds.
        getPollScheduler().subscribe(this);
        break;
      }

      // Rejected credentials raise an error notification to the caller and set activity to
      // Connection failed. remoteDevice keeps the instance that failed to authenticate.
      case NOT_AUTHENTICATED: {
        BMessageNotification notification = BMessageNotification.make(
            BMessageTypeEnum.error,
            LEX.getText("Ne2DeviceExt.passwordIsDefault.title"),
            LEX.getText("Ne2DeviceExt.wrongCredintials.message")
        );
        notification.raise(cx);
        setActivity("Connection failed");
        break;
      }

      // Every other result, for example an address that does not answer, is reported as
      // deviceUnreachable.
      default: {
        BMessageNotification notification = BMessageNotification.make(
            BMessageTypeEnum.error,
            LEX.getText("Ne2DeviceExt.deviceUnreachable.title"),
            LEX.getText("Ne2DeviceExt.deviceUnreachable.message")
        );
        notification.raise(cx);
        setActivity("Connection failed");
        break;
      }
    }
    // Every branch ends here: the loading flag is cleared, the status comes from the live
    // connection rather than from connectionResult, and the icon and tree are refreshed. Example:
    // a CONNECTED result whose link drops during tree loading ends with status disconnected.
    endTime = BAbsTime.now();
    setApplicationIsLoading(false);
    config.getCommunicationSettings().setStatus((remoteDevice.Remote.isConnected()) ? BConnectionStatus.connected : BConnectionStatus.disconnected);
    setIcon(getConnectionIcon());
    treeRefresh.raise(cx);
    // Both flags come back on 200 ms after this point through Clock, also after a failed connect.
    Clock.schedule(this, BRelTime.make(200), enableSubscriptionHandling, BBoolean.TRUE);
    Clock.schedule(this, BRelTime.make(200), enablePolling, BBoolean.TRUE);
  }

  // Deletes the local copy of the device application: the root found by getNanoRoot with
  // everything under it, both link caches, the component index, every library and the subscription
  // lists. The index must be emptied too, because removeNonExistingComponents treats any index
  // still in componentCache as a live component.
  private void clearApplication() {
    BAbsTime startTime = BAbsTime.now();
    BNanoBaseComponent root = getNanoRoot(null);
    if (root != null) {
      remove(root);
    }
    xmlLinkCache.clear();
    linkCache.clear();
    componentCache.clear();
    getLibraries().getLibraryComponentsCache().clear();
    BLibrary[] libraries = getLibraries().getChildren(BLibrary.class);
    for (BLibrary library : libraries) {
      getLibraries().remove(library.getPropertyInParent());
    }
    getNanoSubscriptionHandler().clearSubscriberLists();

    BAbsTime endTime = BAbsTime.now();
    System.out.println("---------SUMMARY APPLICATION DELETE TURNAROUND TIME---------"
                        + "\n   Start processing: " + startTime
                        + "\n   End Processing: " + endTime
                        + "\n   Total Time: " + (endTime.getMillis() - startTime.getMillis()) + " ms"
    );
  }

  // Order matters here. The tree is cleared first and the parent's display name gets the stored
  // address. The retry ticket is cancelled, and the connection listener is removed before
  // Disconnect, so monitorConnection raises no deviceDisconnected notification for a disconnect
  // that was asked for. The status ends as permanentlyDisconnected and the poll scheduler drops
  // this component.
  public void doDisconnect(Context cx) {
    clearApplication();
    if (LOGGER.isLoggable(Level.INFO)) {
      LOGGER.info("disconnect");
    }
    getConfig().getCommunicationSettings().setStatus(BConnectionStatus.disconnecting);
    String ipAndPort = getConfig().getCommunicationSettings().getAddress();
    ((BComponent) getParent()).setDisplayName(getPropertyInParent(), BFormat.make(makeDisplayNameWithIp(ipAndPort, cx)), cx);
    if (retryAfterTicket != null) {
      retryAfterTicket.cancel();
    }
    if (remoteDevice != null) {
      remoteDevice.Remote.OnConnectionChange.removeListener("MonitorConnection");
    }
    if (remoteDevice != null) {
      remoteDevice.Remote.Disconnect(true);
      remoteDevice = null;
    }
    setActivity("Permanently Disconnected");
    getConfig().getCommunicationSettings().setStatus(BConnectionStatus.permanentlyDisconnected);
    getPollScheduler().unsubscribe(this);
  }

  public void doSelectDisplayMode(BDisplayModeEnum displayMode, Context cx) {
    // The flag changes on config and asyncConfig, and those made on the tree through
    // root.doSelectDisplayMode, all use one transaction that is applied at Transaction.end.
    // currentDisplayMode is stored only after that succeeds. A failure comes out as
    // BajaRuntimeException and leaves the stored mode unchanged.
    Context tx = Transaction.start(this, cx);
    switch (displayMode.getOrdinal()) {
      case BDisplayModeEnum.DEVELOPER:
        // Developer mode clears the hidden flag on config and asyncConfig, the flag both properties
        // are declared with. Every other ordinal sets it again.
        setFlags(config, getFlags(config) & ~Flags.HIDDEN, tx);
        setFlags(asyncConfig, getFlags(asyncConfig) & ~Flags.HIDDEN, tx);
        break;
      default:
        setFlags(config, getFlags(config) | Flags.HIDDEN, tx);
        setFlags(asyncConfig, getFlags(asyncConfig) | Flags.HIDDEN, tx);
        break;
    }
    BNanoBaseComponent root = getNanoRoot(cx);
    if (root != null) {
      root.doSelectDisplayMode(displayMode, tx);
    }
    try {
      Transaction.end(this, tx);
      setCurrentDisplayMode(displayMode);
    } catch (Exception e) {
      throw new BajaRuntimeException("setDisplayMode failed", e);
    }
  }

  public BNanoBaseComponent getNanoRoot(Context cx) {
    // The root is the non-library nano component with globalIndex 0. The BQL runs relative to this
    // extension, and the first row is returned, or null when no tree is loaded.
    BOrd query = BOrd.make("bql:select from "+BNanoBaseComponent.TYPE.getTypeSpec().getTypeInfo()+" where !isLibraryComponent and globalIndex=0");
    BITable<BNanoBaseComponent> result = (BITable<BNanoBaseComponent>) query.get(this, cx);
    Cursor<BNanoBaseComponent> cursor = result.cursor();
    if(cursor.next()) {
      return cursor.get();
    }
    return null;
  }

  // Needs a live connection; without one only activity and a severe log entry change. The schema
  // is fetched, parsed into BLibrary objects and installed after the library component cache is
  // cleared. A failure while fetching or parsing is caught and shown in activity, and doConnect
  // still goes on to load the tree.
  public void doLoadSchema(Context cx) {
    if (LOGGER.isLoggable(Level.INFO)) {
      LOGGER.info("getSchema");
    }

    if ((remoteDevice != null) && (remoteDevice.Remote.isConnected())) {
      setActivity("Loading schema...");
      try {
        List<SerializableForm> schemaData = remoteDevice.Remote.Schema();
        endTimeLoadSchema = BAbsTime.now();
        startTimeParseSchema = endTimeLoadSchema;
        BLibrary[] libraries = BinaryApplicationParser.parseLibraries(schemaData);
        getLibraries().getLibraryComponentsCache().clear();
        getLibraries().addLibraries(libraries, true);
        endTimeParseSchema = BAbsTime.now();
        setActivity("Ready");
      } catch (Exception e) {
        setActivity("Loading schema failed");
        e.printStackTrace();
      }
    } else {
      setActivity("Disconnected");
      LOGGER.severe("Remote device is not connected! Please connect to device first before invoking this action!");
    }
  }

  public void doLoadTree(Context cx) {

    if (LOGGER.isLoggable(Level.INFO)) {
      LOGGER.info("getTree");
    }

    // Needs a live connection, like doLoadSchema, but has no catch of its own. An exception while
    // fetching or parsing the tree propagates to the caller.
    if ((remoteDevice != null) && (remoteDevice.Remote.isConnected())) {
      setActivity("Loading tree...");
      List<SerializableForm> treeData = remoteDevice.Remote.Tree();
      endTimeLoadTree = BAbsTime.now();
      startTimeParseTree = endTimeLoadTree;
      BNanoBaseComponent rootComponent = BinaryApplicationParser.parseTree(treeData, this);
      if (rootComponent != null) {
        // Added under this extension with replace set, so a repeated load swaps out an earlier
        // root stored under the same default property name.
        addComponent(rootComponent, this, true);
        // The root's display name comes from the lexicon key LEX_KEY_ROOT_DISPLAY_NAME, with Root
        // as fallback.
        setDisplayName(rootComponent.getPropertyInParent(), BFormat.make(LEX.get(LEX_KEY_ROOT_DISPLAY_NAME, "Root")), cx);
        endTimeParseTree = BAbsTime.now();
        startTimeParseLinks = endTimeParseTree;
        // Links are created only after the root is added, because LinkCache.createLinks finds each
        // source through componentCache and then adds the link on the target. The display mode is
        // then replayed so the new components carry the current flags.
        linkCache.createLinks();
        endTimeParseLinks = BAbsTime.now();
        doSelectDisplayMode(getCurrentDisplayMode(), cx);
        // The software manager update loads slots on Platform, Ethernet1 and License. It runs on a
        // thread of its own, so loadTree and doConnect finish without waiting for it.
        new Thread(new Runnable() {
          @Override
          public void run() {
            updateSoftwareManager();
          }
        }
        ).start();
      }
      // When the parser returns null nothing is added, yet activity still becomes Ready.
      setActivity("Ready");
    } else {
      setActivity("Disconnected");
      LOGGER.severe("Remote device is not connected! Please connect to device first before invoking this action!");
    }
  }

  public void doLoadLogs() {
    if(LOGGER.isLoggable(Level.INFO)) {
      LOGGER.info("getLogs");
    }
    // Fetches no logs itself. It raises a log fetch notification whose filter carries this
    // extension's handle ord, with a null context.
    BLogFilter logFilter = new BLogFilter();
    logFilter.setControllerOrd(getHandleOrd());
    BLogFetchNotification.make(logFilter).raise(null);
  }

  private void updateSoftwareManager() {
    // Reads fixed slot names after loadSlots on each component: deviceName, modelName, oSVersion
    // and serialNumber on Platform, mACAddress on its Ethernet1 child, and maximumDataPoints on
    // License. A lookup that returns null, or a missing slot, ends the thread with an exception,
    // and the fields set before it keep their new values.
    BNanoBaseComponent platform = (BNanoBaseComponent) getNanoComponentByName(BString.make("Platform"));
    platform.loadSlots();
    BSoftwareManager softwareManager = getSoftwareManager();
    softwareManager.setLastConnected(LocalDateTime.now().toString());
    softwareManager.setDeviceName(((BStatusString) platform.get("deviceName")).getValue());
    softwareManager.setModel(((BStatusString) platform.get("modelName")).getValue());
    softwareManager.setOSVersion(((BStatusString) platform.get("oSVersion")).getValue());
    softwareManager.setSerialNumber(((BStatusNumeric) platform.get("serialNumber")).getNumeric());
    BNanoBaseComponent ethernet = (BNanoBaseComponent) platform.get("Ethernet1");
    ethernet.loadSlots();
    softwareManager.setMacAddress(((BStatusString) ethernet.get("mACAddress")).getValue());
    BNanoBaseComponent license = (BNanoBaseComponent) getNanoComponentByName(BString.make("License"));
    license.loadSlots();
    softwareManager.setMaximumDataPoints((int) ((BStatusNumeric) license.get("maximumDataPoints")).getNumeric());
    // Ping is filled with the tag of pollFrequency, such as normal, not with a measured round-trip
    // time.
    softwareManager.setPing(getPollFrequency().getTag());
  }

  public BValue doGetNanoComponentByName(BString nanoName) {
    BNanoBaseComponent nanoComponent = null;
    // A name that fails isQueryLiteral returns null without running a query. Otherwise the ord
    // walks from the station to this extension's slot path and runs BQL for nanoName there.
    // Example: Platform produces the clause where nanoName='Platform', and the first row is
    // returned, or null when none matches.
    if (!isQueryLiteral(nanoName.getString())) {
      return nanoComponent;
    }
    String bqlQuery = "station:|"+getSlotPath().toString();
    bqlQuery += "|bql:select * from "
        + BNanoBaseComponent.TYPE.getTypeSpec().toString()
        + " where nanoName='" + nanoName.getString() + "'";
    BOrd queryOrd = BOrd.make(bqlQuery);
    BITable<BNanoBaseComponent> queryResult = (BITable<BNanoBaseComponent>) queryOrd.resolve(this).get();
    Cursor<BNanoBaseComponent> c = queryResult.cursor();
    if (c.next()) {
      nanoComponent = c.get();
    }
    return nanoComponent;
  }

  public BOrd doGetNanoComponentByPersistentId(BString persistentId) {
    BNanoBaseComponent nanoComponent = null;
    // Same lookup, by persistentId, but the answer is the slot path ord of the match. BOrd.DEFAULT
    // is returned both for a rejected id and for no match.
    if (!isQueryLiteral(persistentId.getString())) {
      return BOrd.DEFAULT;
    }
    String bqlQuery = "station:|"+getSlotPath().toString();
    bqlQuery += "|bql:select * from "
        + BNanoBaseComponent.TYPE.getTypeSpec().toString()
        + " where persistentId='" + persistentId.getString() + "'";
    BOrd queryOrd = BOrd.make(bqlQuery);
    BITable<BNanoBaseComponent> queryResult = (BITable<BNanoBaseComponent>) queryOrd.resolve(this).get();
    Cursor<BNanoBaseComponent> c = queryResult.cursor();
    if (c.next()) {
      nanoComponent = c.get();
    }
    return (null != nanoComponent) ? nanoComponent.getSlotPathOrd() : BOrd.DEFAULT;
  }

  // Accepts a value only if it is not null and contains neither a single quote nor a pipe. Those
  // are the characters that would end the quoted literal or start a new ord part in the two
  // lookups above. Example: Platform passes, while it's and a|b are rejected.
  private static boolean isQueryLiteral(String value) {
    return (value != null) && (value.indexOf('\'') < 0) && (value.indexOf('|') < 0);
  }

  // Loads Platform's slots, takes its Time child and returns the currentTime text as the device
  // reported it, without parsing it.
  public String doGetControllerCurrentTime() {
    BNanoBaseComponent platform = (BNanoBaseComponent) getNanoComponentByName(BString.make("Platform"));
    platform.loadSlots();
    BNanoComponent timeComponent = (BNanoComponent) platform.get("Time");
    return ((BStatusString)timeComponent.get("currentTime")).getValue();
  }

  public BLong doGetStationCurrentTime() {
    BLong stationTime = BLong.DEFAULT;
    // Uses the first BSystemPlatformService under the platform service container. Converting
    // through the zone leaves the epoch value unchanged, so the result is the normalized system
    // time cut to whole seconds, expressed in milliseconds. Example: 12345 ms becomes 12 s and
    // then 12000. Without the container the result stays BLong.DEFAULT.
    BPlatformServiceContainer platformServiceContainer = (BPlatformServiceContainer) Sys.getService(BPlatformServiceContainer.TYPE);
    if (platformServiceContainer != null) {
      BSystemPlatformService platformService = platformServiceContainer.getChildren(BSystemPlatformService.class)[0];
      long millis = platformService.getSystemTime().toNormalizedTime().getMillis();
      ZoneId zoneId = ZoneId.of(platformService.getTimeZone().getId());
      stationTime = BLong.make((Instant.ofEpochMilli(millis)).atZone(zoneId).toEpochSecond()*1000);
    }
    return stationTime;
  }

  // Runs BQL from the station root for every BNe2DeviceExt, skips this instance, and leases each
  // other config two levels deep so its status is current before it is read. Example with
  // doConnect: this extension plus two connected others gives 2.
  public int doGetTotalnE2LinkConnections() {
    int count = 0;
    BNe2DeviceExt deviceExt;
    String bqlQuery = "station:|slot:/";
    bqlQuery += "|bql:select * from "
        + TYPE.getTypeSpec().toString();
    BOrd queryOrd = BOrd.make(bqlQuery);
    BITable<BNe2DeviceExt> queryResult = (BITable<BNe2DeviceExt>) queryOrd.resolve(this).get();
    Cursor<BNe2DeviceExt> c = queryResult.cursor();
    while (c.next()) {
      deviceExt = c.get();
      if (!equals(deviceExt)) {
        BNanoConfig config = deviceExt.getConfig();
        config.lease(2);
        BConnectionStatus connectionStatus = config.getCommunicationSettings().getStatus();
        // Only the connected status counts as an active connection. The icon logic shows that same
        // status as green or yellow.
        if (connectionStatus.getOrdinal() == BConnectionStatus.CONNECTED) {
          count++;
        }
      }
    }
    return count;
  }

  @Override
  public void poll() {
    // pollLock is static, so polls of every BNe2DeviceExt in the VM run one at a time.
    synchronized (pollLock) {
      // Sends one poll request and applies each OK item by its kind: PollData updates values,
      // ObjectData refreshes the cached component with that global index, and TreeData updates the
      // tree. Items with any other code are skipped. The overall code then decides the follow-up:
      // OK creates links queued during the updates, NOT_CONNECTED removes this extension from the
      // poll scheduler until the next successful connect, and the error codes are only logged.
      PollRequest request = PollRequest.make(this);
      LOGGER.finer(request.getLocalizedMessage());
      PollResponse response = request.postRequest(remoteDevice);
      String message = response.getLocalizedMessage();
      for (int i = 0; i < response.getResponseDataSize(); i++) {
        if (response.getResponseCode(i) == ResponseCode.OK) {
          AbstractNanoData responseData = response.getResponseData(i);
          if (responseData instanceof PollData) {
            PollData pollData = (PollData) responseData;
            pollData.updateNiagaraComponent(this);
          } else if (responseData instanceof ObjectData) {
            ObjectData objectData = (ObjectData) responseData;
            BNanoBaseComponent updatedComponent = componentCache.get(objectData.getGlobalIndex());
            try {
              objectData.updateNiagaraComponent(this, updatedComponent, true);
              LOGGER.fine("Updated component " + updatedComponent.getName());
            } catch (Exception e) {
              // a failed update of a single component must not stop the poll cycle
            }
          } else if (responseData instanceof TreeData) {
            TreeData treeData = (TreeData) responseData;
            treeData.updateNiagaraTree(this);
          }
        }
      }
      switch (response.getResponseCode()) {
        case OK:
          linkCache.createLinks();
          LOGGER.finer(message);
          break;
        case NOT_CONNECTED: {
          LOGGER.info(message);
          getPollScheduler().unsubscribe(this);
          break;
        }
        case ERROR:
        case NO_RESPONSE:
        case INVALID_RESPONSE:
          LOGGER.info(message);
          break;
        default:
          break;
      }
    }
  }

  // Callback for the connection's change event. A live link sets connected; anything else sets
  // permanentlyDisconnected and raises deviceDisconnected. The notification is broadcast when the
  // event arrives on a thread that is not a ContextThread.
  private void monitorConnection(Server remote) {
    BConnectionStatus connectionStatus = BConnectionStatus.disconnected;
    if (isConnected()) {
      connectionStatus = BConnectionStatus.connected;
    } else {
      connectionStatus = BConnectionStatus.permanentlyDisconnected;
      BMessageNotification notification = BMessageNotification.make(BMessageTypeEnum.deviceDisconnected);
      boolean broadcast = !(Thread.currentThread() instanceof ContextThread);
      notification.raise(broadcast);
    }
    getConfig().getCommunicationSettings().setStatus(connectionStatus);
  }

  // Tracks which components the device should keep subscribed. toSubscribe holds the components
  // named by requestNanoSubscription plus one parent, lastParentSubscribed; toUnsubscribe holds
  // those waiting to be released; the two permanent lists hold requests that do not depend on
  // those calls. Every list change happens under the outer subscriptionLock. Ordinary changes go
  // out after a 250 ms quiet period on scheduledSubscriptionExecutor, while permanent changes are
  // sent at once on the calling thread.
  public class NanoSubscriptionHandler {
    private final List<BNanoBaseComponent> toSubscribe = new ArrayList<>();
    private final List<BNanoBaseComponent> toUnsubscribe = new ArrayList<>();
    private final List<BNanoBaseComponent> toSubscribePermanently = new ArrayList<>();
    private final ArrayList<BNanoBaseComponent> toUnsubscribePermanently = new ArrayList<>();

    private final ScheduledExecutorService scheduledSubscriptionExecutor = Executors.newSingleThreadScheduledExecutor();
    private BNanoBaseComponent lastParentSubscribed;
    private final ExecutorService cleanupExecutor = Executors.newSingleThreadExecutor();
    /**
     * lastSubscriptionExecutionResult is the most recently scheduled run, cancelled when a newer
     * one replaces it. pendingSubscriptions is the sorted array that run will send, kept so an
     * unchanged set is not scheduled again.
     */
    private ScheduledFuture lastSubscriptionExecutionResult;
    private BAbsTime lastSubscriptionExecutionTime = BAbsTime.DEFAULT;
    private BAbsTime lastUnsubscriptionExecutionTime = BAbsTime.DEFAULT;
    private BNanoBaseComponent[] pendingSubscriptions;

    /**
     * Delay, in milliseconds, between the last change and the run that sends it.
     */
    private final long DEVICE_SUBSCRIPTION_NOTIFICATION_DELAY = 250;

    /**
     * Only the scheduled executor is shut down. After this no new run can be scheduled on it.
     */
    public void shutdown() {
      scheduledSubscriptionExecutor.shutdown();
    }

    public BNanoBaseComponent getLastParentSubscribed() {
      return lastParentSubscribed;
    }

    public void subscribeComponentsPermanently(BNanoPermanentSubscriptionArg componentsToSubscribe) {
      synchronized (subscriptionLock) {
        if ((componentsToSubscribe == null) || (componentsToSubscribe.size() == 0)) {
          return;
        }
        // Both snapshots are sorted by global index, so Arrays.equals detects a real change
        // whatever order the components were requested in.
        toSubscribePermanently.sort(Comparator.comparing(BNanoBaseComponent::getGlobalIndex));
        BNanoBaseComponent[] existingPermanentSubscriptions = toSubscribePermanently.toArray(new BNanoBaseComponent[0]);
        for (int i = 0; i < componentsToSubscribe.size(); i++) {
          BNanoBaseComponent componentToSubscribe = componentsToSubscribe.getComponent(i);
          if (!toSubscribePermanently.contains(componentToSubscribe)) {
            toSubscribePermanently.add(componentToSubscribe);
            // A component that becomes permanent is taken off the pending unsubscriptions, so a
            // run already queued does not release it.
            toUnsubscribe.remove(componentToSubscribe);
          }
        }
        removeNonExistingComponents(toSubscribePermanently);
        toSubscribePermanently.sort(Comparator.comparing(BNanoBaseComponent::getGlobalIndex));
        BNanoBaseComponent[] newPermanentSubscriptions = toSubscribePermanently.toArray(new BNanoBaseComponent[0]);
        // The whole permanent set is sent, not only the additions, and it is sent on this thread
        // while the lock is held. Example: existing 3 and 7 with a request for 7 gives equal
        // arrays and sends nothing; a request for 5 sends 3, 5 and 7.
        if (!Arrays.equals(newPermanentSubscriptions, existingPermanentSubscriptions)) {
          System.out.println("### PERMANENT SUBSCRIPTION STATUS ####\nRequested permanent subscriptions: " + toSubscribePermanently);
          doHandleNanoSubscription(newPermanentSubscriptions);
        }
      }
    }

    public void unsubscribeComponentsPermanently(BNanoPermanentUnsubscriptionArg componentsToUnsubscribe) {
      synchronized (subscriptionLock) {
        if ((componentsToUnsubscribe == null) || (componentsToUnsubscribe.size() == 0)) {
          return;
        }
        // A component still held by an ordinary subscription stays subscribed and only leaves the
        // permanent set; every other one is queued in toUnsubscribePermanently. Components that
        // cannot be resolved are skipped one at a time without stopping the loop.
        toUnsubscribePermanently.sort(Comparator.comparing(BNanoBaseComponent::getGlobalIndex));
        BNanoBaseComponent[] previousUnsubscriptions = toUnsubscribePermanently.toArray(new BNanoBaseComponent[0]);
        for (int i = 0; i < componentsToUnsubscribe.size(); i++) {
          try {
            BNanoBaseComponent componentToUnsubscribe = componentsToUnsubscribe.getComponent(i);
            toSubscribePermanently.remove(componentToUnsubscribe);
            if (!toSubscribe.contains(componentToUnsubscribe)) {
              toUnsubscribePermanently.add(componentToUnsubscribe);
            }
          } catch (UnresolvedException e) {
          }
        }
        removeNonExistingComponents(toUnsubscribePermanently);
        toUnsubscribePermanently.sort(Comparator.comparing(BNanoBaseComponent::getGlobalIndex));
        BNanoBaseComponent[] newPermanentUnsubscriptions = toUnsubscribePermanently.toArray(new BNanoBaseComponent[0]);
        // When the pending list changed, the whole list is sent. The components the device
        // confirms are removed, and the rest wait in the list for the next call.
        if (!Arrays.equals(newPermanentUnsubscriptions, previousUnsubscriptions)) {
          System.out.println("### PERMANENT UNSUBSCRIPTION STATUS ####\nRequested permanent unsubscriptions: " + toUnsubscribePermanently);
          List<BNanoBaseComponent> successfullyUnsubscribed = doHandleNanoUnsubscription(newPermanentUnsubscriptions);
          toUnsubscribePermanently.removeAll(successfullyUnsubscribed);
          removeNonExistingComponents(toUnsubscribePermanently);
        }
      }
    }

    /**
     * Moves every permanent subscription that is not also in toSubscribe into the pending list,
     * empties the permanent set, and sends the pending list without the change check used by
     * unsubscribeComponentsPermanently.
     */
    public void unsubscribeAllPermanently() {
      synchronized (subscriptionLock) {
        for (BNanoBaseComponent componentToUnsubscribe : toSubscribePermanently) {
          if (!toSubscribe.contains(componentToUnsubscribe)) {
            toUnsubscribePermanently.add(componentToUnsubscribe);
          }
        }
        toSubscribePermanently.clear();
        System.out.println("### PERMANENT UNSUBSCRIPTION STATUS ####\nRequested permanent unsubscriptions: " + toUnsubscribePermanently);
        BNanoBaseComponent[] newPermanentUnsubscriptions = toUnsubscribePermanently.toArray(new BNanoBaseComponent[0]);
        List<BNanoBaseComponent> successfullyUnsubscribed = doHandleNanoUnsubscription(newPermanentUnsubscriptions);
        toUnsubscribePermanently.removeAll(successfullyUnsubscribed);
        removeNonExistingComponents(toUnsubscribePermanently);

      }
    }

    public void subscribeComponent(BNanoBaseComponent componentToSubscribe) {
      // Unmounted components and extensions are ignored. Inside the lock, a component without a
      // device index (-1) or one already in toSubscribe also returns, so a repeated request does
      // nothing.
      if (!componentToSubscribe.isMounted()) {
        return;
      }
      if (componentToSubscribe.getType().is(BNanoExtension.TYPE)) {
        return;
      }
      synchronized (subscriptionLock) {
        if ((componentToSubscribe.getGlobalIndex() == -1) || isSubscribed(componentToSubscribe)) {
          return;
        }
        // Besides the requested components, one parent is kept subscribed. When the new component
        // lies outside lastParentSubscribed, its own parent takes that role if it is a nano
        // component. The old parent is then queued for release unless it is permanent.
        BNanoBaseComponent requiredParent = null;
        if (!componentToSubscribe.isNanoChildOf(lastParentSubscribed) && !componentToSubscribe.equals(lastParentSubscribed)) {
          requiredParent = componentToSubscribe.getParent().getType().is(BNanoBaseComponent.TYPE) ? (BNanoBaseComponent) componentToSubscribe.getParent() : null;
        }
        if (requiredParent != null) {
          if (!toSubscribe.contains(requiredParent)) {
            toSubscribe.add(requiredParent);
          }
          toUnsubscribe.remove(requiredParent);
          if (lastParentSubscribed != null) {
            toSubscribe.remove(lastParentSubscribed);
            if (!toUnsubscribe.contains(lastParentSubscribed) && !isPermanentlySubscribed(lastParentSubscribed)) {
              toUnsubscribe.add(lastParentSubscribed);
            }
          }
          lastParentSubscribed = requiredParent;
        }

        // Earlier entries stay only if they are mounted and related to the new component or lie
        // under the current parent. Unmounted entries with the same index are dropped without
        // being released, and all others move to toUnsubscribe unless permanent. Example: with
        // lastParent 4 and toSubscribe 4 and 5 (a child of 4), subscribing 12 under parent 10
        // leaves 10 and 12 and queues 4 and 5.
        ListIterator<BNanoBaseComponent> iterSubscribe = toSubscribe.listIterator();
        while (iterSubscribe.hasNext()) {
          BNanoBaseComponent subscribedComponent = iterSubscribe.next();

          if (subscribedComponent.isMounted()
              && (subscribedComponent.equals(componentToSubscribe)
              || subscribedComponent.isNanoParentOf(componentToSubscribe)
              || subscribedComponent.isNanoChildOf(componentToSubscribe)
              || subscribedComponent.isNanoChildOf(lastParentSubscribed))) {
            continue;
          }
          if (!subscribedComponent.isMounted() && componentToSubscribe.isMounted()) {
            if (subscribedComponent.getGlobalIndex() == componentToSubscribe.getGlobalIndex()) {
              iterSubscribe.remove();
              continue;
            }
          }
          iterSubscribe.remove();
          if (!toUnsubscribe.contains(subscribedComponent) && !isPermanentlySubscribed(subscribedComponent)) {
            toUnsubscribe.add(subscribedComponent);
          }
        }
        if (!toSubscribe.contains(componentToSubscribe)) {
          toSubscribe.add(componentToSubscribe);
        }
        // Matches by global index, so a pending release queued for another instance of the same
        // device object is cancelled as well.
        ComponentListHelper.removeIfIdMatches(toUnsubscribe, componentToSubscribe);

        scheduleSubscriptionRun();
      }
    }

    /**
     * The component leaves the subscription set and, unless it is permanently subscribed, is
     * queued for unsubscription; both go out in the next debounced run.
     */
    public void unsubscribeComponent(BNanoBaseComponent componentToUnsubscribe) {
      synchronized (subscriptionLock) {
        // Only components in toSubscribe are released. A component never subscribed, or already
        // released, returns here without scheduling anything.
        if (!toSubscribe.remove(componentToUnsubscribe)) {
          return;
        }
        // Forgetting the parent makes the next subscribeComponent choose a parent again.
        if (componentToUnsubscribe.equals(lastParentSubscribed)) {
          lastParentSubscribed = null;
        }
        if (!toUnsubscribe.contains(componentToUnsubscribe) && !isPermanentlySubscribed(componentToUnsubscribe)) {
          toUnsubscribe.add(componentToUnsubscribe);
        }
        scheduleSubscriptionRun();
      }
    }

    // Called with subscriptionLock held.
    private void scheduleSubscriptionRun() {
      // Entries whose index left componentCache are dropped, then both lists are sorted by global
      // index so the comparison with pendingSubscriptions ignores order. A run is scheduled only
      // when the subscription set differs from the one last scheduled. A change that touches only
      // toUnsubscribe waits until the subscription set changes too.
      removeNonExistingComponents(toSubscribe);
      removeNonExistingComponents(toUnsubscribe);

      toSubscribe.sort(Comparator.comparing(BNanoBaseComponent::getGlobalIndex));
      toUnsubscribe.sort(Comparator.comparing(BNanoBaseComponent::getGlobalIndex));
      BNanoBaseComponent[] newSubscriptions = toSubscribe.toArray(new BNanoBaseComponent[0]);
      BNanoBaseComponent[] newUnsubscriptions = toUnsubscribe.toArray(new BNanoBaseComponent[0]);
      if (!Arrays.equals(newSubscriptions, pendingSubscriptions)) {
        pendingSubscriptions = newSubscriptions;
        System.out.println("### SUBSCRIPTION STATUS ####\n"
            + "Requested subscriptions: " + toSubscribe + "\n"
            + "Requested unsubscriptions: " + toUnsubscribe + "\n"
            + "############################"
        );
        boolean pendingSubscriptionCancelled = true;
        // cancel(false) stops a run that has not started; a run already executing finishes. The
        // replacement fires 250 ms later, so requests less than 250 ms apart collapse into one.
        // Example: three changes 100 ms apart send only the third set, 250 ms after it.
        if (lastSubscriptionExecutionResult != null) {
          pendingSubscriptionCancelled = lastSubscriptionExecutionResult.cancel(false);
        }
        lastSubscriptionExecutionResult = scheduledSubscriptionExecutor.schedule(
            new NanoSubscriptionInvocation(newSubscriptions, newUnsubscriptions), DEVICE_SUBSCRIPTION_NOTIFICATION_DELAY, TimeUnit.MILLISECONDS
        );
        lastSubscriptionExecutionTime = BAbsTime.now();
      }
    }

    /**
     * Runs on the scheduler thread with the arrays captured at scheduling time, so later list
     * changes do not alter what it sends. The subscription is sent without holding the lock; only
     * the cleanup of confirmed releases takes it again. Any exception is printed and ends the run.
     */
    private class NanoSubscriptionInvocation implements Runnable {
      BNanoBaseComponent[] newSubscriptions;
      BNanoBaseComponent[] newUnsubscriptions;

      NanoSubscriptionInvocation(BNanoBaseComponent[] newSubscriptions, BNanoBaseComponent[] newUnsubscriptions) {
        this.newSubscriptions = newSubscriptions;
        this.newUnsubscriptions = newUnsubscriptions;
      }

      @Override
      public void run() {
        try {
          doHandleNanoSubscription(newSubscriptions);
          // No unsubscribe request is sent for an empty array. Confirmed components leave
          // toUnsubscribe, and the rest remain for a later run.
          if ((newUnsubscriptions != null) && (newUnsubscriptions.length > 0)) {
            List<BNanoBaseComponent> successfullyUnsubscribed = doHandleNanoUnsubscription(newUnsubscriptions);
            synchronized (subscriptionLock) {
              toUnsubscribe.removeAll(successfullyUnsubscribed);
              removeNonExistingComponents(toUnsubscribe);
            }
          }
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    }

    /**
     * Resets all four lists and the parent. Setting pendingSubscriptions to null makes the next
     * scheduleSubscriptionRun see a change even when the new set equals the last one sent.
     */
    public void clearSubscriberLists() {
      synchronized (subscriptionLock) {
        toSubscribe.clear();
        toUnsubscribe.clear();
        toSubscribePermanently.clear();
        toUnsubscribePermanently.clear();
        lastParentSubscribed = null;
        pendingSubscriptions = null;
      }
    }

    /**
     * Uses list contains, so it matches by equals, unlike the global-index matching in
     * ComponentListHelper.
     */
    public boolean isSubscribed(BNanoBaseComponent component) {
      return toSubscribe.contains(component);
    }

    public boolean isPermanentlySubscribed(BNanoBaseComponent component) {
      return toSubscribePermanently.contains(component);
    }

    /**
     * Keeps only components whose global index is still present in componentCache. Example: after
     * doHandleNanoComponentDeletion removes index 15 from the cache, an entry for 15 leaves each
     * list on its next pass; after clearApplication empties the cache, every entry goes.
     */
    private void removeNonExistingComponents(List<BNanoBaseComponent> list) {
      List<BNanoBaseComponent> nonExistent = list.stream().filter(component -> componentCache.get(component.getGlobalIndex()) == null).collect(Collectors.toList());
      list.removeAll(nonExistent);
    }
  }

  // Holds links to build, keyed by target component, whose source is named by persistent id and
  // slot names. createLinks resolves each source once through BQL and reuses that result for later
  // links with the same id during the same call.
  public class XmlLinkCache {
    private HashMap<BNanoBaseComponent, ArrayList<BLinkInfo>> linkInfoCache = new HashMap<>();
    private HashMap<String, BNanoBaseComponent> resolvedSourceComponentsCache = new HashMap<>();

    public void clear() {
      linkInfoCache.clear();
      resolvedSourceComponentsCache.clear();
    }

    public void put(BNanoBaseComponent linkTargetComponent, BLinkInfo linkInfo) {
      if (!linkInfoCache.containsKey(linkTargetComponent)) {
        linkInfoCache.put(linkTargetComponent, new ArrayList<>());
      }
      linkInfoCache.get(linkTargetComponent).add(linkInfo);
    }

    /**
     * A mounted searchRoot is searched under this extension's slot path; an unmounted one is
     * queried directly through an unmounted OrdTarget, so links can be built in a tree not yet
     * added. Exactly one match is required; zero or several are logged and that link is skipped.
     * Each target's entry is removed once its links have been tried, successful or not, and the
     * source cache is emptied at the end.
     */
    public void createLinks(BComponent searchRoot) {
      Iterator<BNanoBaseComponent> cacheIterator = linkInfoCache.keySet().iterator();
      while (cacheIterator.hasNext()) {
        BNanoBaseComponent targetComponent = cacheIterator.next();
        ArrayList<BLinkInfo> linkInfos = linkInfoCache.get(targetComponent);
        for (BLinkInfo linkInfo : linkInfos) {
          Slot targetSlot;
          if ((targetSlot = targetComponent.getSlot(linkInfo.getTargetSlotName())) == null) {
            LOGGER.severe("Unable to create link to '" + targetComponent + "." + linkInfo.getTargetSlotName() + "'.\nTarget slot does not exist on component");
            continue;
          }
          String sourceComponentPersistentId = linkInfo.getSourceComponentPersistentId();
          BNanoBaseComponent sourceComponent;
          if ((sourceComponent = resolvedSourceComponentsCache.get(sourceComponentPersistentId)) == null) {
            String bqlQuery = "bql:select from " + BNanoBaseComponent.TYPE.getTypeSpec().toString()
                + " where persistentId.value=" + sourceComponentPersistentId;
            BITable<BNanoBaseComponent> queryResult;
            if (searchRoot.isMounted()) {
              bqlQuery = getSlotPath() + "|" + bqlQuery;
              BOrd queryOrd = BOrd.make(bqlQuery);
              queryResult = (BITable<BNanoBaseComponent>) queryOrd.resolve(BNe2DeviceExt.this).get();
            } else {
              OrdTarget target = OrdTarget.unmounted(searchRoot);
              queryResult = (BITable<BNanoBaseComponent>) BqlQuery.make(bqlQuery).resolve(target).get();
            }
            Cursor<BNanoBaseComponent> c = queryResult.cursor();
            int sourceCount = 0;
            while (c.next()) {
              sourceComponent = c.get();
              sourceCount++;
            }
            if (sourceCount == 0) {
              LOGGER.severe("Unable to create link to '" + targetComponent + "." + linkInfo.getTargetSlotName() + "'.\n"
                  + "Source component with persistentId '" + sourceComponentPersistentId + "' cannot be found in application tree"
              );
              continue;
            } else if (sourceCount > 1) {
              LOGGER.severe("Unable to create link to '" + targetComponent + "." + linkInfo.getTargetSlotName() + "'.\n"
                  + "Multiple source components with persistentId '" + sourceComponentPersistentId + "'"
                  + "exist in application tree"
              );
              continue;
            }
            resolvedSourceComponentsCache.put(sourceComponentPersistentId, sourceComponent);
          }
          Slot sourceSlot;
          if ((sourceSlot = sourceComponent.getSlot(linkInfo.getSourceSlotName())) == null) {
            LOGGER.severe("Unable to create link to '" + targetComponent + "." + linkInfo.getTargetSlotName() + "'.\n"
                + "Source slot does not exist on source component '" + sourceComponent + "." + linkInfo.getSourceSlotName() + "'."
            );
            continue;
          }
          targetComponent.addLink(sourceComponent, sourceSlot, targetSlot);
        }
        cacheIterator.remove();
      }
      resolvedSourceComponentsCache.clear();
    }
  }

  // Maps a device global index to the local component under this extension. Polling, link creation
  // and the subscription lists look components up here, so an index missing from the map counts as
  // a component that no longer exists.
  public class ComponentCache {
    private HashMap<Integer, BNanoBaseComponent> components = new HashMap<>();

    private void init() {
      BComponentSpace componentSpace = BNe2DeviceExt.this.getComponentSpace();
      // Rebuilds the map from every component in the space that is a nano component with a
      // non-negative index and belongs to this extension. Collectors.toMap throws
      // IllegalStateException when two such components share an index.
      components =
          (HashMap<Integer, BNanoBaseComponent>) Arrays.stream(componentSpace.getAllComponents())
              .filter(component -> (component instanceof BNanoBaseComponent) && (((BNanoBaseComponent)component).getGlobalIndex() >= 0) && (((BNanoBaseComponent)component).getNe2DeviceExt().equals(BNe2DeviceExt.this)))
              .map(component -> (BNanoBaseComponent)component)
              .collect(Collectors.toMap(BNanoBaseComponent::getGlobalIndex, Function.identity()));
      components.putAll(components);
    }

    private void clear() {
      components.clear();
    }

    public boolean put(BNanoBaseComponent componentToCache) {
      // Rejects null and index -1 by returning false. A component whose index is already present
      // replaces the earlier entry.
      if (componentToCache == null) return false;
      int globalIndex = componentToCache.getGlobalIndex();
      if (globalIndex == -1) return false;
      components.put(globalIndex, componentToCache);
      return true;
    }

    public BNanoBaseComponent remove(BNanoBaseComponent component) {
      return components.remove(component.getGlobalIndex());
    }

    public BNanoBaseComponent remove(int globalIndex) {
      return components.remove(globalIndex);
    }

    public BNanoBaseComponent get(int globalIndex) {
      return components.get(globalIndex);
    }

    public BNanoBaseComponent get(String persistentId) {
      // Scans every entry and compares persistent ids; the first match is returned, or null when
      // none matches.
      for (Integer index : components.keySet()) {
        BNanoBaseComponent component = components.get(index);
        if (component.getPersistentId().equals(persistentId)) return component;
      }
      return null;
    }

    /**
     * Starts from the direct parent by parent index. For a visible component it climbs past
     * invisible parents until it reaches a visible one, or one whose own parent index is -1.
     * Example: 20 visible, parent 15 invisible, 15's parent 9 visible gives 9. An invisible
     * component gets its direct parent, and an unknown parent index gives null.
     */
    public BNanoBaseComponent getValidParent(BNanoBaseComponent component) {
      BNanoBaseComponent parent = components.get(component.getParentGlobalIndex());
      if(!component.isInvisibleInTree()) {
        while ((parent != null) && (parent.isInvisibleInTree()) && (parent.getParentGlobalIndex() != -1)) {
          parent = components.get(parent.getParentGlobalIndex());
        }
      }
      return parent;
    }
  }

  // Holds links read from the device, keyed by target component, until their source can be
  // resolved by index. The single-link put skips a link already in the list by equals, the list
  // put replaces the whole list, and put(target) records the links the target has at that moment.
  public class LinkCache {
    private HashMap<BNanoBaseComponent, ArrayList<ExistingLinkData>> linkInfoCache = new HashMap<>();

    public void clear() {
      linkInfoCache.clear();
    }

    public void put(BNanoBaseComponent linkTargetComponent, ExistingLinkData linkInfo) {
      BNanoBaseComponent key = linkTargetComponent;
      if (!linkInfoCache.containsKey(key)) {
        linkInfoCache.put(key, new ArrayList<>());
      }
      ArrayList<ExistingLinkData> linkData = linkInfoCache.get(key);
      if(!linkData.contains(linkInfo)) {
        linkData.add(linkInfo);
      }
    }

    public void put(BNanoBaseComponent linkTargetComponent, ArrayList<ExistingLinkData> linkInfos) {
      linkInfoCache.put(linkTargetComponent, linkInfos);
    }

    public void put(BNanoBaseComponent linkTargetComponent) {
      BLink[] links = linkTargetComponent.getLinks();
      for (BLink link : links) {
        ExistingLinkData linkData = ExistingLinkData.make(link);
        put(linkTargetComponent, linkData);
      }
    }

    public ArrayList<ExistingLinkData> get(BNanoBaseComponent linkTargetComponent) {
      return linkInfoCache.get(linkTargetComponent);
    }

    public void remove(BNanoBaseComponent linkTargetComponent) {
      if(linkInfoCache.get(linkTargetComponent) != null) {
        linkInfoCache.remove(linkTargetComponent);
      }
    }

    public void createLinks() {
      // Each target is processed and then its entry is dropped, so every queued link is tried
      // once. The one-target overload below tries the links but leaves the entry in place.
      Iterator<BNanoBaseComponent> cacheIterator = linkInfoCache.keySet().iterator();
      while (cacheIterator.hasNext()) {
        createLinks(cacheIterator.next());
        cacheIterator.remove();
      }
    }

    public void createLinks(BNanoBaseComponent targetComponent) {
      // The target and source slots are found by their device slot ids, and the source by global
      // index through componentCache. Any missing piece is logged, that link is skipped, and the
      // remaining links continue.
      ArrayList<ExistingLinkData> linkInfos = linkInfoCache.get(targetComponent);
      if(linkInfos != null) {
        for (ExistingLinkData linkInfo : linkInfos) {
          Slot targetSlot;
          if ((targetSlot = targetComponent.getNanoSlot(linkInfo.getTargetSlotId())) == null) {
            LOGGER.severe(String.format("Unable to create link: targetComponent '%s', slotId=%d: No such slot.", targetComponent, linkInfo.getTargetSlotId()));
            continue;
          }
          BNanoBaseComponent sourceComponent;
          if ((sourceComponent = componentCache.get(linkInfo.getSourceObjectId())) == null) {
            LOGGER.severe(String.format("Unable to create link to targetComponent '%s', slotId=%d from sourceComponent id=%d: No such source component found.",
                targetComponent,
                linkInfo.getTargetSlotId(),
                linkInfo.getSourceObjectId()
            ));
            continue;
          }
          Slot sourceSlot;
          if ((sourceSlot = sourceComponent.getNanoSlot(linkInfo.getSourceSlotId())) == null) {
            LOGGER.severe(String.format("Unable to create link to targetComponent '%s', slotId=%d from sourceComponentId=%d, sourceSlotId=%d: No such source slot found on source component.",
                targetComponent,
                linkInfo.getTargetSlotId(),
                linkInfo.getSourceObjectId(),
                linkInfo.getSourceSlotId()
            ));
            continue;
          }
          targetComponent.addLink(sourceComponent, sourceSlot, targetSlot);
        }
      }
    }
  }

  // Removal matches on global index, not identity, so a list holding another instance of the same
  // device object loses it. Example: removing components with indices 3 and 8 from a list holding
  // 3, 5 and 8 leaves 5.
  public static class ComponentListHelper {
    public static boolean removeIfIdMatches(List<BNanoBaseComponent> listToCheck, List<BNanoBaseComponent> listToRemove) {
      final List<Integer> idsToRemove = listToRemove.stream()
          .mapToInt(BNanoBaseComponent::getGlobalIndex)
          .boxed()
          .collect(Collectors.toList());
      return listToCheck.removeIf(component -> idsToRemove.contains(component.getGlobalIndex()));
    }

    public static boolean removeIfIdMatches(List<BNanoBaseComponent> listToCheck, BNanoBaseComponent toRemove) {
      return listToCheck.removeIf(component -> component.getGlobalIndex() == toRemove.getGlobalIndex());
    }
  }

  // null before the first connect and after doDisconnect; doConnect sets a new instance on every
  // call.
  public RemoteDevice getRemoteDevice() {
    return remoteDevice;
  }

  //endregion

  //region Class Fields
  private final Object subscriptionLock = new Object();
  // Every request below is posted through whichever instance this holds at that moment.
  private RemoteDevice remoteDevice = null;
  // Reads TYPE, which is declared earlier in the class, so TYPE is already loaded when this static
  // initializer runs.
  protected static Logger LOGGER = Logger.getLogger(TYPE.getTypeSpec().getModuleName());
  private XmlLinkCache xmlLinkCache = new XmlLinkCache();
  private LinkCache linkCache = new LinkCache();
  private ComponentCache componentCache = new ComponentCache();
  // An inner instance, so it shares componentCache and subscriptionLock with this extension.
  private final NanoSubscriptionHandler nanoSubscriptionHandler = new NanoSubscriptionHandler();
  // Context passed by formatTime so the timestamps show seconds and milliseconds.
  public static final Context TIME_FORMAT_MILLIS_CONTEXT = new BasicContext(Context.NULL, BFacets.make(
      new String[]{"showSeconds", "showMilliseconds"}, new BIDataValue[]{BBoolean.TRUE, BBoolean.TRUE}
  ));
  // Phase timestamps read by getPerformanceAnalysis. doConnect, doLoadSchema and doLoadTree set
  // them, and resetPerformanceCounters clears them.
  private BAbsTime startTime;
  private BAbsTime endTime;
  private BAbsTime startTimeConnect;
  private BAbsTime endTimeConnect;
  private BAbsTime startTimeLoadTree;
  private BAbsTime endTimeLoadTree;
  private BAbsTime startTimeParseTree;
  private BAbsTime endTimeParseTree;
  private BAbsTime startTimeLoadSchema;
  private BAbsTime endTimeLoadSchema;
  private BAbsTime startTimeParseSchema;
  private BAbsTime endTimeParseSchema;
  private BAbsTime startTimeParseLinks;
  private BAbsTime endTimeParseLinks;

  public XmlLinkCache getXmlLinkCache() {
    return xmlLinkCache;
  }

  public LinkCache getLinkCache() {
    return linkCache;
  }

  public ComponentCache getComponentCache() {
    return componentCache;
  }

  // Limit on other connected extensions checked by doConnect. Every instance holds the same value.
  private final int NE2LINK_MAX_CONNECTIONS = 2;
  private boolean isSubscriptionEnabled = true;
  // Starts as an already-expired ticket, so doDisconnect can cancel it before any retry was ever
  // scheduled.
  private Clock.Ticket retryAfterTicket = Clock.expiredTicket;
  private static Object pollLock = new Object();
  // Static, so it is shared by every extension: doHandleNanoScheduleChanged sets it through one
  // instance, and isProcessingPatchRequest on any instance reads the same value.
  private static boolean processingPatchRequest = false;
  private BNanoBaseComponent[] lastToSubscribe = new BNanoBaseComponent[0];
  protected static final Lexicon LEX = Lexicon.make(BNe2DeviceExt.class);
  //endregion

  //region Performance Monitors
  private void resetPerformanceCounters() {
    // Sets all fourteen timestamps to BAbsTime.NULL, so a connect without a reload leaves the
    // schema, tree and link phases at NULL in the analysis.
    startTime = BAbsTime.NULL;
    startTimeConnect = BAbsTime.NULL;
    startTimeLoadSchema = BAbsTime.NULL;
    startTimeParseSchema = BAbsTime.NULL;
    startTimeLoadTree = BAbsTime.NULL;
    startTimeParseTree = BAbsTime.NULL;
    startTimeParseLinks = BAbsTime.NULL;
    endTime = BAbsTime.NULL;
    endTimeConnect = BAbsTime.NULL;
    endTimeLoadSchema = BAbsTime.NULL;
    endTimeParseSchema = BAbsTime.NULL;
    endTimeLoadTree = BAbsTime.NULL;
    endTimeParseTree = BAbsTime.NULL;
    endTimeParseLinks = BAbsTime.NULL;
  }
  //endregion

  //region Component Addition Support
  public Property[] addComponents(BNanoBaseComponent[] componentsToAdd, BComponent targetComponent, boolean replaceIfPresent) {
    // A skipped component yields no property, so the result can be shorter than the input and
    // lists only the slots actually added.
    ArrayList<Property> properties = new ArrayList<>();
    for (BNanoBaseComponent component : componentsToAdd) {
      Property property = addComponent(component, targetComponent, replaceIfPresent);
      if (property != null) {
        properties.add(property);
      }
    }
    return properties.toArray(new Property[0]);
  }

  public Property addComponent(BNanoBaseComponent componentToAdd, BComponent targetComponent, boolean replaceIfPresent) {
    // Uses the component's default property name as the slot name. If that name is taken and
    // replace is set, the old slot is removed first; if it is taken without replace, nothing
    // changes and null is returned. Every slot added here is readonly.
    Property compProperty = targetComponent.getProperty(componentToAdd.getDefaultPropertyName());
    if ((compProperty != null) && replaceIfPresent) {
      targetComponent.remove(compProperty);
      LOGGER.info("Reloaded component '" + componentToAdd + "' under target '" + targetComponent + "'.");
      return targetComponent.add(componentToAdd.getDefaultPropertyName(), componentToAdd, Flags.READONLY);
    } else if (compProperty != null) {
      LOGGER.info("Skipped adding component '" + componentToAdd + "' under target '" + targetComponent + "'. Already present.");
      return null;
    }
    LOGGER.info("Added new component '" + componentToAdd + "' under target '" + targetComponent + "'.");
    return targetComponent.add(componentToAdd.getDefaultPropertyName(), componentToAdd, Flags.READONLY);
  }
  //endregion

  //region Nav Tree Refresh Support
  public void doUpdateWbUi(BComponent componentToRefresh) {
    try {
      // Raises a refresh for the given component and broadcasts it when not on a ContextThread.
      // Any failure is printed and swallowed, so this action itself does not fail.
      BRefreshNotification notification = BRefreshNotification.make(
          BRefreshTargets.make(6), componentToRefresh, "from [BNe2DeviceExt.doUpdateWbUi]"
      );
      boolean broadcast = !(Thread.currentThread() instanceof ContextThread);
      notification.raise(broadcast);
    } catch (Exception e) {
      System.out.println("WB REFRESH NOTIFICATION FAILED");
    }
  }

  //endregion

  //region WorkBench requests handling
  public void doRequestNanoSubscription(BNanoBaseComponent componentToSubscribe) {
    // A null argument is ignored. Otherwise the request is logged at finer and handed to the
    // handler, which debounces it before anything reaches the device.
    if (componentToSubscribe != null) {
      LOGGER.finer(String.format("[%s]: ### FORWARDING SUBSCRIPTION TO nE\u00B2; Component: '%s'; Thread: '%s' ", formatTime(BAbsTime.now()), (componentToSubscribe.isMounted() ? componentToSubscribe.getNavOrd() : componentToSubscribe.getNanoName()), Thread.currentThread().getName()));
      nanoSubscriptionHandler.subscribeComponent(componentToSubscribe);
    }
  }

  public void doRequestNanoPermanentSubscription(BNanoPermanentSubscriptionArg componentsToSubscribe) {
    // Unlike the ordinary request, the handler sends a permanent change on this thread before
    // returning.
    if (componentsToSubscribe != null) {
      LOGGER.finer(String.format("[%s]: ### FORWARDING PERMANENT SUBSCRIPTION TO nE\u00B2; Components: '%s'; Thread: '%s' ", formatTime(BAbsTime.now()), componentsToSubscribe, Thread.currentThread().getName()));
      nanoSubscriptionHandler.subscribeComponentsPermanently(componentsToSubscribe);
    }
  }

  public void doRequestNanoPermanentUnsubscription(BNanoPermanentUnsubscriptionArg componentsToUnsubscribe) {
    if (componentsToUnsubscribe != null) {
      LOGGER.finer(String.format("[%s]: ### FORWARDING PERMANENT SUBSCRIPTION TO nE\u00B2; Components: '%s'; Thread: '%s' ", formatTime(BAbsTime.now()), componentsToUnsubscribe, Thread.currentThread().getName()));
      nanoSubscriptionHandler.unsubscribeComponentsPermanently(componentsToUnsubscribe);
    }
  }

  public void doRequestNanoUnsubscription(BNanoBaseComponent componentToUnsubscribe) {
    if (componentToUnsubscribe != null) {
      LOGGER.finer(String.format("[%s]: ### FORWARDING UNSUBSCRIPTION TO nE\u00B2; Component: '%s'; Thread: '%s' ", formatTime(BAbsTime.now()), componentToUnsubscribe.getNavOrd(), Thread.currentThread().getName()));
      nanoSubscriptionHandler.unsubscribeComponent(componentToUnsubscribe);
    }
  }

  public void doHandleNanoSubscription(BNanoBaseComponent[] toSubscribe) {
    // Sends the whole array in one subscribe request, and each returned data item updates its
    // local component. A null or empty array sends nothing. lastToSubscribe keeps the last array
    // sent.
    if ((toSubscribe == null) || (toSubscribe.length == 0)) {
      return;
    }
    lastToSubscribe = toSubscribe;
    StringBuffer buffer = new StringBuffer("-----------------SUBSCRIPTION RESULT: ---------------\n");
    SubscribeRequest request = SubscribeRequest.make(this, toSubscribe);
    LOGGER.fine(request.getLocalizedMessage());
    SubscribeResponse response = request.postRequest(remoteDevice);
    String message = response.getLocalizedMessage();
    LOGGER.fine(message);
    for (int i = 0; i < response.getResponseDataSize(); i++) {
      response.getResponseData(i).updateNiagaraComponent(this);
    }
  }

  public List<BNanoBaseComponent> doHandleNanoUnsubscription(BNanoBaseComponent[] toUnsubscribe) {
    // Returns the components the device confirmed. Callers remove only these from their pending
    // lists, so the rest are tried again later.
    UnsubscribeRequest unsubscribeRequest = UnsubscribeRequest.make(this, toUnsubscribe);
    LOGGER.fine(unsubscribeRequest.getLocalizedMessage());
    UnsubscribeResponse response = unsubscribeRequest.postRequest(remoteDevice);
    LOGGER.fine(response.getLocalizedMessage());
    return response.getSuccessfullyUnsubscribedComponents();
  }

  public void doHandleNanoInvocation(BNanoInvocationArg invocationArg) {

    // Any code other than OK is logged and shown as an error notification to the call context that
    // post copied into the argument.
    InvokeRequest request = InvokeRequest.make(this, invocationArg);
    LOGGER.fine(request.getLocalizedMessage());
    InvokeResponse response = request.postRequest(remoteDevice);
    String message = response.getLocalizedMessage();
    LOGGER.fine(message);
    switch (response.getResponseCode()) {
      case OK: {
        break;
      }
      default: {
        LOGGER.info(message);
        String title = LEX.get("INVOKE_ERROR_TITLE", "Action Invocation Error");
        BMessageNotification notification = BMessageNotification.make(
            BMessageTypeEnum.error,
            title,
            message
        );
        notification.raise(invocationArg.getCallContext());
        break;
      }
    }
  }

  public void doHandleNanoPropertyValueChange(BNanoPropertyChangedArg changedArg) {
    // On OK the returned data is applied locally, so the property ends with what the device
    // reports. On any failure the local property is set back to a copy of the old value with
    // Context.decoding, and an error is shown to the caller.
    WriteRequest request = WriteRequest.make(this, changedArg);
    LOGGER.fine(request.getLocalizedMessage());
    WriteResponse response = request.postRequest(remoteDevice);
    String message = response.getLocalizedMessage();
    LOGGER.fine(message);
    switch (response.getResponseCode()) {
      case OK: {
        response.getResponseData().updateNiagaraComponent(this);
        break;
      }
      default: {
        BNanoBaseComponent comp = changedArg.getSourceComponent();
        Property changedProp = changedArg.getChangedProperty();
        comp.set(changedProp, changedArg.getOldValue().newCopy(), Context.decoding);
        String title = LEX.get("WRITE_ERROR_TITLE", "Property Value Change Error");
        BMessageNotification notification = BMessageNotification.make(
            BMessageTypeEnum.error,
            title,
            (message)
        );
        notification.raise(changedArg.getCallContext());
        break;
      }
    }
  }

  public void doHandleNanoLinkCreation(BNanoLinkInfoArg linkInfo) {
    // On the listed failure codes the caller sees an error, and the link is taken off the local
    // target, found by global index, so the local tree does not show a link the device refused.
    LinkRequest request = LinkRequest.make(this, linkInfo);
    LOGGER.fine(request.getLocalizedMessage());
    LinkResponse response = request.postRequest(remoteDevice);
    String message = response.getLocalizedMessage();
    LOGGER.fine(message);
    switch (response.getResponseCode()) {
      case OK: {
        break;
      }
      case ERROR:
      case NOT_CONNECTED:
      case NO_RESPONSE:
      case INVALID_RESPONSE: {
        String title = LEX.get("LINK_ERROR_TITLE", "Link Creation Error");
        BMessageNotification notification = BMessageNotification.make(
            BMessageTypeEnum.error,
            title,
            message
        );
        notification.raise(linkInfo.getCallContext());
        BNanoBaseComponent targetComponent = componentCache.get(linkInfo.getTargetComponentGlobalIndex());
        if(targetComponent != null) {
          targetComponent.removeLink(linkInfo);
        }
        break;
      }
    }
  }

  public void doHandleNanoLinkDeletion(BNanoLinkInfoArg linkInfo) {
    // OK and ERROR both return quietly. Only connection-level failures throw, which makes the
    // action fail with the device message.
    UnlinkRequest request = UnlinkRequest.make(this, linkInfo);
    LOGGER.fine(request.getLocalizedMessage());
    UnlinkResponse response = request.postRequest(remoteDevice);
    String message = response.getLocalizedMessage();
    LOGGER.fine(message);
    switch (response.getResponseCode()) {
      case OK: {
        return;
      }
      case ERROR: {
        return;
      }
      case NOT_CONNECTED:
      case NO_RESPONSE:
      case INVALID_RESPONSE: {
        throw new LocalizableRuntimeException(LEX.module.getModuleName(), message);
      }
    }
  }

  public void doHandleNanoComponentsCreation(BNanoComponentListArg newComponents, Context context) {
    ArrayList<BNanoBaseComponent> successfullyAddedComponents = new ArrayList<>();
    HashMap<BOrd, ArrayList<BNiagaraLinkInfo>> linkMap = new HashMap<>();
    // Subscription handling and polling are off while components are added. Their earlier states
    // are restored in the finally block, even when an exception escapes.
    BBoolean wasSubscriptionEnabled = BBoolean.make(isSubscriptionEnabled());
    doEnableSubscriptionHandling(BBoolean.FALSE);
    BBoolean wasPollingEnabled = BBoolean.make(isPollingEnabled());
    doEnablePolling(BBoolean.FALSE);

    ArrayList<BNanoBaseComponent> componentsToAdd = new ArrayList<>();
    // Each requested component expands to the nano components getDescendants returns for it. The
    // links of each are recorded by nav ord before any request is sent.
    for (int i = 0; i < newComponents.size(); i++) {
      BNanoBaseComponent componentToAdd = newComponents.getComponent(i);
      List<BNanoBaseComponent> childComponents = Arrays
          .stream(componentToAdd.getDescendants(BNanoBaseComponent.class, true, false))
          .map(niagaraComponent -> {
            ArrayList<BNiagaraLinkInfo> linkInfos = getLinkInfos(niagaraComponent);
            if (linkInfos.size() > 0) linkMap.put(niagaraComponent.getNavOrd(), linkInfos);
            return niagaraComponent;
          })
          .collect(Collectors.toList());
      componentsToAdd.addAll(childComponents);
    }

    StringBuilder logMessage = new StringBuilder(LEX.getText("ADD_REQUEST_SUMMARY", new Object[]{componentsToAdd.size()}));
    StringBuilder userMessage = new StringBuilder();
    ResponseCode lastError = ResponseCode.OK;
    try {
      // One add request per component, in order, and a failure does not stop the rest. Only the
      // last failing code is kept.
      for (BNanoBaseComponent requestedComponent : componentsToAdd) {
        AddRequest request = AddRequest.make(this, requestedComponent);
        logMessage.append('\n').append(request.getLocalizedMessage());
        AddResponse response = request.postRequest(remoteDevice);
        logMessage.append('\n').append(response.getLocalizedMessage());
        userMessage.append(response.getLocalizedMessage());
        ResponseCode responseCode = response.getResponseCode();
        if (responseCode.equals(ResponseCode.OK)) {
          ObjectData objectData = response.getResponseData();
          objectData.updateNiagaraComponent(this, requestedComponent, false);
          successfullyAddedComponents.add(requestedComponent);
        } else {
          lastError = responseCode;
        }
      }
      LOGGER.fine(logMessage.toString());

      // Example: three components with one failing give the ADD_RESPONSE_ERROR_SUMMARY text with 3
      // and 2, and componentsToAdd shrinks to the failed one. With a single component its own
      // response text is shown instead.
      if (!lastError.equals(ResponseCode.OK)) {
        String title = LEX.get("ADD_ERROR_TITLE", "Component Creation Error");
        BMessageNotification notification;
        if (componentsToAdd.size() == 1) {
          notification = BMessageNotification.make(
              BMessageTypeEnum.error,
              title,
              userMessage.toString()
          );
        } else {
          notification = BMessageNotification.make(
              BMessageTypeEnum.error,
              title,
              LEX.getText("ADD_RESPONSE_ERROR_SUMMARY", new Object[]{componentsToAdd.size(), successfullyAddedComponents.size()})
          );
        }
        notification.raise(newComponents.getCallContext());
        ComponentListHelper.removeIfIdMatches(componentsToAdd, successfullyAddedComponents);
      } else {
        componentsToAdd.clear();
      }
      // A recorded link is recreated on the device only when neither its target nor its source
      // failed.
      Set<BOrd> failedOrds = componentsToAdd.stream().map(BNanoBaseComponent::getNavOrd).collect(Collectors.toSet());
      for (Map.Entry<BOrd, ArrayList<BNiagaraLinkInfo>> linkEntry : linkMap.entrySet()) {
        if (failedOrds.contains(linkEntry.getKey())) {
          continue;
        }
        ArrayList<BNiagaraLinkInfo> linkInfos = linkEntry.getValue();
        for (BNiagaraLinkInfo linkInfo : linkInfos) {
          if (!failedOrds.contains(linkInfo.getSourceComponentNavOrd())) {
            doHandleNanoLinkCreation(linkInfo.toBNanoLinkInfoArg());
          }
        }
      }
      // Failed components are removed from their local parents with Context.decoding.
      for (BNanoBaseComponent failedComponent : componentsToAdd) {
        BNanoBaseComponent parent = (BNanoBaseComponent) failedComponent.getParent();
        if (parent != null) {
          parent.remove(failedComponent.getPropertyInParent(), Context.decoding);
        }
      }
    } finally {
      doEnablePolling(wasPollingEnabled);
      doEnableSubscriptionHandling(wasSubscriptionEnabled);
      // Successful components request their subscription only after both flags are restored.
      for (BNanoBaseComponent component : successfullyAddedComponents) {
        component.requestNanoSubscription();
      }
    }
  }

  public void doHandleNanoComponentDeletion(BNanoBaseComponent deletedComponent) {
    // On OK the components getDescendants returns for the deleted one leave componentCache, so the
    // subscription lists drop them on their next pass. Any other code throws with the device
    // message.
    DeleteRequest request = DeleteRequest.make(this, deletedComponent);
    LOGGER.fine(request.getLocalizedMessage());
    DeleteResponse response = request.postRequest(remoteDevice);
    String message = response.getLocalizedMessage();
    LOGGER.fine(message);
    switch (response.getResponseCode()) {
      case OK: {
        BNanoBaseComponent[] descendants = deletedComponent.getDescendants(BNanoBaseComponent.class, true, false);
        for (BNanoBaseComponent component : descendants) {
          componentCache.remove(component);
        }
        break;
      }
      default: {
        throw new LocalizableRuntimeException(LEX.module.getModuleName(), message);
      }
    }
  }

  public void doHandleNanoComponentRename(BNanoComponentRenameArg renameArg) {
    // Failure codes throw with the device message; on OK nothing local changes here.
    RenameRequest request = RenameRequest.make(this, renameArg);
    LOGGER.fine(request.getLocalizedMessage());
    RenameResponse response = request.postRequest(remoteDevice);
    String message = response.getLocalizedMessage();
    LOGGER.fine(message);
    switch (response.getResponseCode()) {
      case ERROR:
      case NOT_CONNECTED:
      case NO_RESPONSE:
      case INVALID_RESPONSE: {
        throw new LocalizableRuntimeException(LEX.module.getModuleName(), message);
      }
      case OK: {
        break;
      }
    }
  }

  public void doHandleNanoExtensionCreation(BNanoAddExtensionArg extensionArg, Context context) {
    // Polling is off during the request. On OK the response data is applied to the extension's
    // parent; on a failure code the extension slot is removed from the parent and an error is
    // shown. Polling returns to its earlier state 250 ms later through Clock, not at once.
    BBoolean wasPollingEnabled = BBoolean.make(getPollScheduler().getPollEnabled());
    doEnablePolling(BBoolean.FALSE);
    try {
      AddExtensionRequest request = AddExtensionRequest.make(this, extensionArg);
      LOGGER.fine(request.getLocalizedMessage());
      AddExtensionResponse response = request.postRequest(remoteDevice);
      String message = response.getLocalizedMessage();
      LOGGER.fine(message);
      BNanoBaseComponent parent = extensionArg.getExtensionParent();
      switch (response.getResponseCode()) {
        case OK: {
          ObjectData objectData = response.getResponseData();
          objectData.updateNiagaraComponent(this, parent, true);
          break;
        }
        case ERROR:
        case NOT_CONNECTED:
        case NO_RESPONSE:
        case INVALID_RESPONSE: {
          parent.remove(extensionArg.getExtension().getPropertyInParent(), Context.decoding);
          String title = LEX.get("ADD_EXTENSION_ERROR_TITLE", "Extension Creation Error");
          BMessageNotification errorNotification = BMessageNotification.make(
              BMessageTypeEnum.error,
              title,
              message
          );
          errorNotification.raise(extensionArg.getCallContext());
          break;
        }
      }
    } finally {
      Clock.schedule(this, BRelTime.make(250), enablePolling, wasPollingEnabled);
    }
  }

  public void doHandleNanoExtensionDeletion(BNanoDeleteExtensionArg extensionArg) {
    // On OK the extension's slots are removed from its host using the call context. Connection
    // failures throw with the device message, and an ERROR code leaves everything as it was.
    // Polling returns to its earlier state 250 ms later, as for creation.
    BBoolean wasPollingEnabled = BBoolean.make(getPollScheduler().getPollEnabled());
    enablePolling(BBoolean.FALSE);
    try {
      DeleteExtensionRequest request = DeleteExtensionRequest.make(this, extensionArg);
      LOGGER.fine(request.getLocalizedMessage());
      DeleteExtensionResponse response = request.postRequest(remoteDevice);
      String message = response.getLocalizedMessage();
      LOGGER.fine(message);
      switch (response.getResponseCode()) {
        case OK: {
          ObjectData objectData = response.getResponseData();
          BNanoBaseComponent extensionHost = extensionArg.getExtensionParent();
          objectData.removeExtensionSlots(extensionHost, extensionArg.getExtension(), extensionArg.getCallContext());
          break;
        }
        case NOT_CONNECTED:
        case NO_RESPONSE:
        case INVALID_RESPONSE: {
          throw new LocalizableRuntimeException(LEX.module.getModuleName(), message);
        }
      }
    } finally {
      Clock.schedule(this, BRelTime.make(250), enablePolling, wasPollingEnabled);
    }
  }

  public void doHandleNanoScheduleChanged(BNanoScheduleChangedArg scheduleChangedArg) {
    // The flag is set before the request. Being static, it is seen by every extension while any
    // schedule change is in flight. Failure codes throw with the device message once the finally
    // block has cleared the flag.
    setProcessingPatchRequest(true);
    try {
      ScheduleRequest request = ScheduleRequest.make(this, scheduleChangedArg.getPersistentId(), scheduleChangedArg.getSchedule());
      LOGGER.fine(request.getLocalizedMessage());
      ScheduleResponse response = request.postRequest(remoteDevice);
      String message = response.getLocalizedMessage();
      LOGGER.fine(message);
      switch (response.getResponseCode()) {
        case NOT_CONNECTED:
        case ERROR:
        case NO_RESPONSE:
        case INVALID_RESPONSE: {
          throw new LocalizableRuntimeException(LEX.module.getModuleName(), message);
        }
        default: {
          // On success an immediate poll reads the device's state after the schedule change.
          poll();
        }
      }
    } finally {
      // The flag is cleared whatever the outcome.
      setProcessingPatchRequest(false);
    }
  }

  public void doSetNanoTime(BNanoTimeChangeArg nanoTimeChangeArg) {
    // Two device steps: the SetUTCTime action on Platform's Time component with the desired time
    // converted to device ticks, then, only if that succeeds, a write of Time's timezone slot. The
    // device restarts only when both succeed and a restart was asked for.
    BNanoBaseComponent platform = (BNanoBaseComponent) getNanoComponentByName(BString.make("Platform"));
    platform.loadSlots();
    BNanoComponent sourceComponent = (BNanoComponent) platform.get("Time");
    BNanoInvocationArg invocationArg = new BNanoInvocationArg();
    invocationArg.setActionSourceComponentOrd(sourceComponent.getNavOrd());
    invocationArg.setActionName("SetUTCTime");
    invocationArg.setHasActionParameter(true);
    invocationArg.setActionParameterRaw(BString.make(String.valueOf(ScheduleUtils.niagaraTimeToNanoUtcTicks(nanoTimeChangeArg.getDesiredTime()))));

    InvokeRequest invokeRequest = InvokeRequest.make(this, invocationArg);
    LOGGER.fine(invokeRequest.getLocalizedMessage());
    InvokeResponse invokeResponse = invokeRequest.postRequest(remoteDevice);
    String message = invokeResponse.getLocalizedMessage();
    LOGGER.fine(message);
    switch (invokeResponse.getResponseCode()) {
      case OK: {
        Property changedProperty = sourceComponent.getNanoSlot(sourceComponent.getNanoSlotId("timezone"));
        BValue oldValue = sourceComponent.get("timezone").newCopy();
        // Parenthesized parts are removed before the zone lookup. Example: (UTC+01:00)
        // Europe/Berlin becomes Europe/Berlin, and its POSIX form is written to the device.
        String zoneId = nanoTimeChangeArg.getDesiredTimezone().replaceAll("\\(.*?\\)", "").trim();
        BValue pendingValue = new BStatusString(ScheduleUtils.timeZoneToPosix(BTimeZone.getTimeZone(zoneId), nanoTimeChangeArg.getCallContext()));
        BNanoPropertyChangedArg changedArg = new BNanoPropertyChangedArg(sourceComponent, changedProperty, oldValue, pendingValue);

        WriteRequest writeRequest = WriteRequest.make(this, changedArg);
        LOGGER.fine(writeRequest.getLocalizedMessage());
        WriteResponse writeResponse = writeRequest.postRequest(remoteDevice);
        message = writeResponse.getLocalizedMessage();
        LOGGER.fine(message);
        switch (writeResponse.getResponseCode()) {
          case OK: {
            if(nanoTimeChangeArg.getRestartDevice()) {
              getSoftwareManager().restartDevice();
            }
            break;
          }
          default: {
            // A failed timezone write restores the local slot and shows an error, but the time set
            // in the first step stays on the device.
            BNanoBaseComponent comp = changedArg.getSourceComponent();
            Property changedProp = changedArg.getChangedProperty();
            comp.set(changedProp, changedArg.getOldValue().newCopy(), Context.decoding);
            String title = LEX.get("TIMEZONE_CHANGE_ERROR_TITLE", "Timezone Change Error");
            BMessageNotification notification = BMessageNotification.make(
                BMessageTypeEnum.error,
                title,
                (message)
            );
            notification.raise(changedArg.getCallContext());
            break;
          }
        }
        break;
      }
      default: {
        LOGGER.info(message);
        String title = LEX.get("SET_TIME_ERROR_TITLE", "Set Time Error");
        BMessageNotification notification = BMessageNotification.make(
            BMessageTypeEnum.error,
            title,
            (message)
        );
        notification.raise(nanoTimeChangeArg.getCallContext());
        break;
      }
    }
  }

  public void doHandleNanoLabelsUpdate(BDynamicChoiceRangeChangedArg changeArg, Context context) {
    // On OK the new range is set on the component slot named by its id, and that component's
    // property sheet is refreshed. Otherwise an error is shown. Both use the action's own context,
    // not a call context copied into the argument.
    LabelsUpdateRequest request = LabelsUpdateRequest.make(this, changeArg);
    LOGGER.fine(request.getLocalizedMessage());
    LabelsUpdateResponse response = request.postRequest(remoteDevice);
    String message = response.getLocalizedMessage();
    switch (response.getResponseCode()) {
      case OK: {
        BNanoBaseComponent component = changeArg.getSourceComponent();
        component.set(changeArg.getPendingValue().getId(), changeArg.getPendingValue());
        BRefreshNotification refreshNotification = BRefreshNotification.make(BRefreshTargets.propertySheet, component);
        refreshNotification.raise(context);
        LOGGER.info(message);
        break;
      }
      default: {
        LOGGER.info(message);
        String title = LEX.get("LABELS_UPDATE_ERROR_TITLE", "Label Update Error");
        BMessageNotification notification = BMessageNotification.make(
            BMessageTypeEnum.error,
            title,
            message
        );
        notification.raise(context);
        break;
      }
    }
  }

  public ArrayList<BNiagaraLinkInfo> getLinkInfos(BNanoBaseComponent mountedComponent) {
    // Wraps each link the component has at this moment. doHandleNanoComponentsCreation records
    // these before any add request is sent.
    ArrayList<BNiagaraLinkInfo> linkInfos = new ArrayList<>();
    BLink[] links = mountedComponent.getLinks();
    for (BLink link : links) {
      linkInfos.add(new BNiagaraLinkInfo(link));
    }
    return linkInfos;
  }

  public BString doGetLocalLibraries() throws IOException {
    // Only files inside subfolders of the library folder are listed; files directly in it are
    // ignored. The extension and its dot are cut off and the first two dash-separated parts become
    // name and version. Example: Core-1.2.zip gives Core and 1.2. A name without a dash has no
    // second part, and the exception propagates to the caller.
    BListOfLibraryFiles localLibraries = new BListOfLibraryFiles();
    OrdQuery[] queries = LIBRARIES_FILE_ORD.normalize().parse();
    FilePath filePath = (FilePath) queries[queries.length - 1];
    BDirectory librariesFolder = BFileSystem.INSTANCE.makeDir(filePath);
    BIFile[] librariesFiles = librariesFolder.listFiles();
    for (BIFile file : librariesFiles) {
      if (file instanceof BDirectory) {
        for (BIFile libraryFile : ((BDirectory) file).listFiles()) {
          String fileName = libraryFile.getFileName().substring(0, libraryFile.getFileName().lastIndexOf(libraryFile.getExtension()) - 1);
          String[] libNameAndVersion = fileName.split("-");
          BLibrary library = new BLibrary();
          library.setId(0);
          library.setNanoName(libNameAndVersion[0]);
          library.setVersion(libNameAndVersion[1]);
          localLibraries.addLibraryFile(library);
        }
      }
    }
    return localLibraries.encodeToString();
  }

  public BString doGetOsLibraries() throws IOException {
    // .bin files give a name, upper-cased, and a version from the file name. Example: core-3.1.bin
    // gives CORE and 3.1. Exceptions are swallowed per file and for the whole scan, so the result
    // holds whatever was read before a failure.
    BListOfLibraryFiles osLibraries = new BListOfLibraryFiles();
    try {
      OrdQuery[] queries = OS_FILE_ORD.normalize().parse();
      FilePath filePath = (FilePath) queries[queries.length - 1];
      BDirectory librariesFolder = BFileSystem.INSTANCE.makeDir(filePath);
      for (BIFile file : librariesFolder.listFiles()) {
        if(file.getExtension().equals("bin")) {
          try {
            String fileName = file.getFileName().substring(0, file.getFileName().indexOf(file.getExtension()) - 1);
            String[] libNameAndVersion = fileName.split("-");
            BLibrary library = new BLibrary();
            library.setId(0);
            library.setNanoName(libNameAndVersion[0].toUpperCase());
            library.setVersion(libNameAndVersion[1]);
            osLibraries.addLibraryFile(library);
          } catch (Exception e) {}
        }
      }
      // Each .json file is read as a JSON array, and the version comes from the file name. An
      // entry counts when its Name contains Framework.SDK, or contains Library but not SDK.
      // Example: Foo.Library counts, Library.SDK does not.
      List<BIFile> externalOsLibraries = Arrays.asList(librariesFolder.listFiles()).stream().filter(f -> f.getExtension().equals("json")).collect(Collectors.toList());
      externalOsLibraries.forEach(f -> {
        try {
          String fileName = f.getFileName().substring(0, f.getFileName().indexOf(f.getExtension()) - 1);
          String libVersion = fileName.split("-")[1];
          InputStream is = f.getInputStream();
          byte[] fileContent = new byte[is.available()];
          int result = is.read(fileContent);
          is.close();
          JSONArray jsonArray = new JSONArray(new String(fileContent));
          for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject obj = (JSONObject) jsonArray.get(i);
            if((obj.getString("Name").contains("Framework.SDK"))
                || (obj.getString("Name").contains("Library") && !obj.getString("Name").contains("SDK"))) {
              BLibrary library = new BLibrary(0, obj.getString("Name"), libVersion);
              osLibraries.addLibraryFile(library);
            }
          }
        } catch (Exception e) {}
      });
    } catch (Exception e) {}

    return osLibraries.encodeToString();
  }

  public BString doGetBackups(BBackupRestoreArgs backupRestoreArgs) throws IOException {
    BListOfBackupFiles backupFiles = new BListOfBackupFiles();
    // From the device the list comes from BBackupRestoreManager when connected; without a
    // connection an empty list is returned and deviceDisconnected is raised. Locally each file in
    // the backup folder becomes an entry with its last-modified time and the model of the device
    // last read into the software manager.
    if (backupRestoreArgs.getTakeFromDevice()) {
      if ((remoteDevice != null) && (remoteDevice.Remote.isConnected())) {
        BBackupRestoreManager backupRestoreManager = new BBackupRestoreManager(this);
        backupFiles = backupRestoreManager.doGetOnDeviceBackups();
      } else {
        LOGGER.severe("Remote device is not connected! Please connect to device first before invoking this action!");
        BMessageNotification notification = BMessageNotification.make(BMessageTypeEnum.deviceDisconnected);
        notification.raise(backupRestoreArgs.getCallContext());
      }
    } else {
      OrdQuery[] queries = BACKUPS_FILE_ORD.normalize().parse();
      FilePath filePath = (FilePath) queries[queries.length - 1];
      BDirectory backupsFolder = BFileSystem.INSTANCE.makeDir(filePath);
      BIFile[] backupsFiles = backupsFolder.listFiles();
      for (BIFile backup : backupsFiles) {
        BBackupFile backupFile = new BBackupFile();
        backupFile.setBackupName(backup.getFileName());
        backupFile.setTimestamp(backup.getLastModified().toTimeString(null));
        backupFile.setDeviceModel(getSoftwareManager().getModel());
        backupFiles.addBackupFile(backupFile);
      }
    }
    return backupFiles.encodeToString();
  }

  public void doDownloadBackup(BBackupRestoreArgs backupRestoreArgs) throws Exception {
    // The first time, a hidden readonly download status is added to the Backups component. It is
    // marked InProgress for the transfer and always set back to none, even when the download
    // throws.
    if ((remoteDevice != null) && (remoteDevice.Remote.isConnected())) {
      BNanoComponent backups = (BNanoComponent) doGetNanoComponentByName(BString.make("Backups"));
      Property downloadProp = backups.getProperty("download");
      if(null == backups.get("download")) {
        backups.add("download", BBackupStatus.make(BBackupStatus.DEFAULT.getOrdinal()), Flags.READONLY | Flags.HIDDEN);
        downloadProp = backups.getProperty("download");
      }
      backups.set(downloadProp, BBackupStatus.InProgress);
      BBackupRestoreManager backupRestoreManager = new BBackupRestoreManager(this, backupRestoreArgs.getBackupFile(), false, false);
      try {
        backupRestoreManager.downloadBackup(backupRestoreArgs.getBackupFile());
      } finally {
        backups.set(downloadProp, BBackupStatus.none);
      }
    } else {
      LOGGER.severe("Remote device is not connected! Please connect to device first before invoking this action!");
      BMessageNotification notification = BMessageNotification.make(BMessageTypeEnum.deviceDisconnected);
      notification.raise(backupRestoreArgs.getCallContext());
    }
  }

  public BBoolean doDeleteBackup(BBackupRestoreArgs backupRestoreArgs) {
    BBoolean ok = BBoolean.DEFAULT;
    // On the device, the /system/backup listing becomes a name-to-time map, and only the entry
    // equal to the requested name is deleted. The result is TRUE if any response element is not
    // ErrorData. Locally the first file with that name is deleted. Otherwise, and on a swallowed
    // local exception, the result stays BBoolean.DEFAULT.
    if (backupRestoreArgs.getTakeFromDevice()) {
      if ((remoteDevice != null) && (remoteDevice.Remote.isConnected())) {
        Object[] folderData = {"/system/backup"};
        SerializableForm request = new SerializableForm(DataMarker.FolderData, folderData);
        List<SerializableForm> response = remoteDevice.Remote.Folder(request);
        if (response != null) {
          java.util.Map<String, LocalDateTime> files = new HashMap<>();
          for (SerializableForm responseElem : response) {
            for (SerializableForm elem : responseElem.elements.toSerializableForms()) {
              DataMarker marker = elem.marker;
              String value = (String) elem.data[0];
              for (SerializableForm folderItem : elem.elements.toSerializableForms()) {
                marker = (DataMarker) folderItem.data[0];
                String file = (String) folderItem.data[1];
                LocalDateTime localDateTime = (LocalDateTime) folderItem.data[2];
                files.put(file, localDateTime);
              }
            }
          }
          for (String file : files.keySet()) {
            // Only the chosen backup is deleted.
            if (!file.equals(backupRestoreArgs.getBackupFile())) {
              continue;
            }
            Object[] fileData = new Object[1];
            fileData[0] = "/system/backup/" + file;
            request = new SerializableForm(DataMarker.FileData, fileData);
            response = remoteDevice.Remote.FileDelete(request);
            if (response != null) {
              for (SerializableForm resp : response) {
                for (SerializableForm respElem : resp.elements.toSerializableForms()) {
                  if (respElem.marker != DataMarker.ErrorData) {
                    ok = BBoolean.TRUE;
                  }
                }
              }
            }
          }
        }
      } else {
        LOGGER.severe("Remote device is not connected! Please connect to device first before invoking this action!");
        BMessageNotification notification = BMessageNotification.make(BMessageTypeEnum.deviceDisconnected);
        notification.raise(backupRestoreArgs.getCallContext());
      }
    } else {
      try {
        OrdQuery[] queries = BACKUPS_FILE_ORD.normalize().parse();
        FilePath filePath = (FilePath) queries[queries.length - 1];
        BDirectory backupsFolder = BFileSystem.INSTANCE.makeDir(filePath);
        Optional<BIFile> file = Arrays.stream(backupsFolder.listFiles()).filter(m -> m.getFileName().equals(backupRestoreArgs.getBackupFile())).findFirst();
        if(file.isPresent()) {
          file.get().delete();
          ok = BBoolean.TRUE;
        }
      } catch (Exception e) {}
    }
    return ok;
  }

  public void doRestoreBackup(BBackupRestoreArgs backupRestoreArgs) {
    if ((remoteDevice != null) && (remoteDevice.Remote.isConnected())) {
      // The argument has the form name:flag. Example: nightly.zip:true restores nightly.zip
      // including IP settings. The steps run in order: temporary copy, an OS update file created
      // when the backup lacks one, a new manifest version, transfer to the device, then the
      // RestoreBackup action on the Backups component.
      String[] nameAndFlag = backupRestoreArgs.getBackupFile().split(":");
      String backupFileName = nameAndFlag[0];
      boolean withIpSettings = BBoolean.make(nameAndFlag[1]).getBoolean();
      BBackupRestoreManager backupRestoreManager = new BBackupRestoreManager(this, backupFileName, withIpSettings, backupRestoreArgs.getTakeFromDevice());
      try {
        BDirectory tempDirectory = backupRestoreManager.prepareTemporaryCopy();
        if (!OsUpdateHelper.isOSUpdateInBackup(tempDirectory)) {
          if (!OsUpdateHelper.createOSUpdate(this, tempDirectory)) {
            throw new Exception("Preparation of update.bin file for restore failed.");
          }
        }
        backupRestoreManager.getManifestHelper().prepareNewVersionOfManifest();
        if (!backupRestoreManager.transferFilesIntoDevice()) {
          throw new Exception("Transferring files into device failed.");
        }

        BNanoInvocationArg invocationArg = new BNanoInvocationArg();
        BNanoComponent backups = (BNanoComponent) doGetNanoComponentByName(BString.make("Backups"));
        invocationArg.setActionSourceComponentOrd(backups.getNavOrd());
        invocationArg.setActionName("RestoreBackup");

        InvokeRequest request = InvokeRequest.make(this, invocationArg);
        LOGGER.fine(request.getLocalizedMessage());
        InvokeResponse response = request.postRequest(remoteDevice);
        String message = response.getLocalizedMessage();
        LOGGER.fine(message);
        switch (response.getResponseCode()) {
          case OK: {
            break;
          }
          default: {
            LOGGER.info(message);
            String title = LEX.get("RESTORE_ERROR_TITLE", "Restore Backup Error");
            BMessageNotification notification = BMessageNotification.make(
                BMessageTypeEnum.error,
                title,
                message
            );
            notification.raise(backupRestoreArgs.getCallContext());
            break;
          }
        }
      } catch (Exception ex) {
        // A failing step raises a restore error carrying the exception message.
        // prepareArchiveTempDir runs on every path through the try.
        System.out.println("Restore of selected backup at remote device has failed.");
        BMessageNotification.make(BMessageTypeEnum.error, LEX.get("RESTORE_ERROR_TITLE", "Restore Backup Error"), String.valueOf(ex.getMessage()))
            .raise(backupRestoreArgs.getCallContext());
        return;
      }
      finally {
        backupRestoreManager.prepareArchiveTempDir();
      }
    } else {
      LOGGER.severe("Remote device is not connected! Please connect to device first before invoking this action!");
      BMessageNotification notification = BMessageNotification.make(BMessageTypeEnum.deviceDisconnected);
      notification.raise(backupRestoreArgs.getCallContext());
    }
  }

  //endregion

  //region Time Support functions
  public static String formatTime(BAbsTime time) {
    // Formats as day-month-year with hours, minutes, seconds and milliseconds, using
    // TIME_FORMAT_MILLIS_CONTEXT.
    return TimeFormat.format(time, "DD-MM-YYYY HH:mm:ss.SSS", TIME_FORMAT_MILLIS_CONTEXT);
  }

  public void doGetPerformanceAnalysis() {
    // Prints each phase as end minus start. Before the final total, endTime moves to the latest
    // phase end. Example: endTime 1000 and endTimeParseLinks 1500 give 1500. The field itself
    // changes, so a second call prints the moved value.
    System.out.println("---------SUMMARY TURNAROUND TIME---------"
        + "\n   Start processing: " + formatTime(startTime)
        + "\n   Return to Workbench: " + formatTime(endTime)
        + "\n   Total Time: " + (endTime.getMillis() - startTime.getMillis()) + " ms"
    );
    System.out.println("---------DETAILS---------");
    System.out.println("Device connecting time:"
        + "\n   Start connecting: " + formatTime(startTimeConnect)
        + "\n   End connecting: " + formatTime(endTimeConnect)
        + "\n   Total Connection / Authentication Time: " + (endTimeConnect.getMillis() - startTimeConnect.getMillis()) + " ms"
    );
    System.out.println("Schema processing time:"
        + "\n   Start schema processing: " + formatTime(startTimeLoadSchema)
        + "\n   End schema processing: " + formatTime(endTimeParseSchema)
        + "\n   Schema loading time: " + (endTimeLoadSchema.getMillis() - startTimeLoadSchema.getMillis()) + " ms"
        + "\n   Schema parsing time: " + (endTimeParseSchema.getMillis() - startTimeParseSchema.getMillis()) + " ms"
        + "\n   Total Schema Processing Time: " + (endTimeParseSchema.getMillis() - startTimeLoadSchema.getMillis()) + " ms"
    );
    System.out.println("Tree processing time:"
        + "\n   Start tree processing: " + formatTime(startTimeLoadTree)
        + "\n   End tree processing: " + formatTime(endTimeParseTree)
        + "\n   Tree loading time: " + (endTimeLoadTree.getMillis() - startTimeLoadTree.getMillis()) + " ms"
        + "\n   Tree parsing time: " + (endTimeParseTree.getMillis() - startTimeParseTree.getMillis()) + " ms"
        + "\n   Total Tree Processing Time: " + (endTimeParseTree.getMillis() - startTimeLoadTree.getMillis()) + " ms"
    );
    System.out.println("Link processing time:"
        + "\n   Start Link processing: " + formatTime(startTimeParseLinks)
        + "\n   End Link processing: " + formatTime(endTimeParseLinks)
        + "\n   Total Link Processing Time: " + (endTimeParseLinks.getMillis() - startTimeParseLinks.getMillis()) + " ms"
    );
    System.out.println("---------PROCESSING TIME TO COMPLETION---------");
    if (endTimeConnect.isAfter(endTime)) endTime = endTimeConnect;
    if (endTimeParseSchema.isAfter(endTime)) endTime = endTimeParseSchema;
    if (endTimeParseTree.isAfter(endTime)) endTime = endTimeParseTree;
    if (endTimeParseLinks.isAfter(endTime)) endTime = endTimeParseLinks;
    System.out.println("Total processing time:"
        + "\n   Start processing: " + formatTime(startTime)
        + "\n   End processing: " + formatTime(endTime)
        + "\n   Total Processing Time: " + (endTime.getMillis() - startTime.getMillis()) + " ms"
    );
  }
  //endregion

  //region Upgrade Support functions

  public boolean isProcessingPatchRequest() {
    // Reads the static flag, so the answer is the same on every extension.
    return processingPatchRequest;
  }

  public void setProcessingPatchRequest(boolean processingPatchRequest) {
    BNe2DeviceExt.processingPatchRequest = processingPatchRequest;
  }

  //endregion
}
