/*
 * Shows a workbench view for a BNanoComponent that lists backups in two tables, local and
 * on-device, with Backup, Download Backup, Delete Backup and Restore commands beneath them.
 * doLoadValue builds the panes, subscribes to the component and to the device config, and shows
 * any backup already running when the view opens. After that, slot changes come through
 * handleComponentEvent, which opens or closes modal progress dialogs and rebuilds both table
 * models when a backup or download ends. The inner table controller and selection keep at most one
 * table's row selected and turn the commands on or off to match. The command classes read the
 * current selection to pick a backup name and its source, then call the device extension.
 */
package com.renvotro.nE2Link.ui;

import com.renvotro.nE2Link.BNanoComponent;
import com.renvotro.nE2Link.BNe2DeviceExt;
import com.renvotro.nE2Link.actions.BBackupRestoreArgs;
import com.renvotro.nE2Link.utils.BBackupStatus;
import com.renvotro.nE2Link.utils.BConnectionStatus;
import com.renvotro.nE2Link.utils.BSoftwareManager;
import com.tridium.ui.theme.Theme;

import java.time.LocalDate;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;

import javax.baja.gx.BInsets;
import javax.baja.nre.annotations.AgentOn;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.status.BStatusEnum;
import javax.baja.sys.Action;
import javax.baja.sys.BComponentEvent;
import javax.baja.sys.BObject;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.BBorder;
import javax.baja.ui.BButton;
import javax.baja.ui.BDialog;
import javax.baja.ui.BLabel;
import javax.baja.ui.BWidget;
import javax.baja.ui.Command;
import javax.baja.ui.CommandArtifact;
import javax.baja.ui.enums.BHalign;
import javax.baja.ui.enums.BOrientation;
import javax.baja.ui.event.BMouseEvent;
import javax.baja.ui.event.BWidgetEvent;
import javax.baja.ui.pane.BBorderPane;
import javax.baja.ui.pane.BEdgePane;
import javax.baja.ui.pane.BGridPane;
import javax.baja.ui.pane.BSplitPane;
import javax.baja.ui.table.BTable;
import javax.baja.ui.table.TableController;
import javax.baja.ui.table.TableModel;
import javax.baja.ui.table.TableSelection;
import javax.baja.util.Lexicon;
import javax.baja.workbench.BWbShell;
import javax.baja.workbench.view.BWbComponentView;

@NiagaraType(agent=@AgentOn(
  types={"nE2Link:NanoComponent"},
  defaultAgent = AgentOn.Preference.PREFERRED)
)

public class BNanoBackupManager
  extends BWbComponentView
{
  /*=-Niagara-=*/
  @Override
public Type getType()
  { return TYPE; }
  
  // Niagara type handle returned by getType and used to register this view as the preferred agent
  // on nE2Link:NanoComponent.
  public static final Type TYPE = Sys.loadType(BNanoBackupManager.class);
 
  /*=-Java-=*/
  
  @Override
public void doLoadValue(BObject value, Context cx)
    throws Exception
  {
    super.doLoadValue(value, cx);
    // The loaded value must be a BNanoComponent, or this cast throws. Every later handler reads
    // its slots ("action", "download") and actions through this field.
    backups = ((BNanoComponent)value);
    backups.requestNanoSubscription();
    ne2DeviceExt = backups.getNe2DeviceExt();
    BLabel localBackups = new BLabel("Local Backups", Theme.widget().getBoldText(), BHalign.center);
    BGridPane localBackupsHeader = new BGridPane(1, new BWidget[] {localBackups});
    localBackupsHeader.setHalign(BHalign.center);
    BLabel onDeviceBackups = new BLabel("On Device Backups", Theme.widget().getBoldText(), BHalign.center);
    BGridPane onDeviceBackupsHeader = new BGridPane(1, new BWidget[] {onDeviceBackups});
    onDeviceBackupsHeader.setHalign(BHalign.center);
    // Both models share the same three columns; the boolean is true only for the local-backups
    // model and false for the on-device one.
    localBackupsModel = new NanoBackupsTableModel(ne2DeviceExt, new String[] {"Backup Name", "Timestamp", "DeviceModel"}, true);
    onDeviceBackupsModel = new NanoBackupsTableModel(ne2DeviceExt, new String[] {"Backup Name", "Timestamp", "DeviceModel"}, false);
    // Each table gets its own controller bound to its own model, so cellPressed can tell which
    // side was clicked and clear the other side.
    localBackupsTable = new BTable(localBackupsModel, new NanoBackupsTableController(localBackupsModel), new SlotSelection());
    localBackupsTable.setMultipleSelection(false);
    onDeviceBackupsTable = new BTable(onDeviceBackupsModel, new NanoBackupsTableController(onDeviceBackupsModel), new SlotSelection());
    onDeviceBackupsTable.setMultipleSelection(false);
    BEdgePane localBackupsPane = new BEdgePane();
    localBackupsPane.setTop(new BBorderPane(localBackupsHeader, BBorder.inset, BInsets.make(10, 0, 0, 10)));
    localBackupsPane .setCenter(new BBorderPane(localBackupsTable, BBorder.inset, BInsets.make(0, 0, 0, 0)));
    // Only Backup starts enabled. The other three stay off until a row is selected in cellPressed
    // or SlotSelection.updateTable.
    backupCmd = new BackupCmd(this, true);
    downloadBackupCmd = new DownloadBackupCmd (this, false);
    deleteBackupCmd = new DeleteBackupCmd (this, false);
    restoreCmd = new RestoreCmd (this, false);
    BGridPane commandsPane = 
        new BGridPane(4, new BWidget[] {
          new BButton(backupCmd, true, true),
          new BButton(downloadBackupCmd, true, true),
          new BButton(deleteBackupCmd, true, true),
          new BButton(restoreCmd, true, true)});
    commandsPane.setHalign(BHalign.right);
    BEdgePane onDeviceBackupsPane = new BEdgePane();
    onDeviceBackupsPane.setTop(new BBorderPane(onDeviceBackupsHeader, BBorder.inset, BInsets.make(10, 0, 0, 10)));
    onDeviceBackupsPane .setCenter(new BBorderPane(onDeviceBackupsTable, BBorder.inset, BInsets.make(0, 0, 0, 0)));
    onDeviceBackupsPane.setBottom(new BBorderPane(commandsPane, BBorder.inset, BInsets.make(10, 0, 0, 10)));
    // The split is vertical at 50, with local backups as widget 1 and on-device backups with the
    // command row as widget 2.
    BSplitPane splitPane = new BSplitPane(BOrientation.vertical, 50);
    splitPane.setMoveableDivider(true);
    splitPane.setWidget1(localBackupsPane);
    splitPane.setWidget2(onDeviceBackupsPane);
    
    BEdgePane globalPane = new BEdgePane();
    globalPane.setCenter(splitPane);
    setContent(globalPane);
    
    // The config is registered as well as the component, so changes to its communication-settings
    // status reach handleComponentEvent and can close the restore dialog.
    registerForComponentEvents(backups);
    registerForComponentEvents(ne2DeviceExt.getConfig(), 2);
    // The current "action" value is read once at load, so a backup already running when the view
    // opens still gets its progress dialog.
    BStatusEnum action = (BStatusEnum) backups.get("action");
    handleBackupAction(action);
  }
  
  // Acts only on PROPERTY_CHANGED. The source is checked first, then the slot name, so an
  // unrelated property on either component does nothing here. The superclass handler is called
  // last in every case.
  @Override
  public void handleComponentEvent(BComponentEvent event)
  {
    int eventId = event.getId();
    switch(eventId)
    {
      case BComponentEvent.PROPERTY_CHANGED:
        if (event.getSourceComponent().equals(backups))
        {
          // Changes to "action" open or close the backup dialog, and changes to "download" do the
          // same for the download dialog. Changes to any other slot on the component are ignored.
          if(event.getSlotName().equals("action"))
          {
            BStatusEnum action = (BStatusEnum) backups.get("action");
            handleBackupAction(action);
          }
          else if(event.getSlotName().equals("download"))
          {
            BBackupStatus downloadStatus = (BBackupStatus) backups.get("download");
            handleDownloadBackupAction(downloadStatus);
          }
        }
        else if (event.getSourceComponent().equals(ne2DeviceExt.getConfig().getCommunicationSettings()))
        {
          BConnectionStatus connectionStatus = ne2DeviceExt.getConfig().getCommunicationSettings().getStatus();
          switch(connectionStatus.getOrdinal())
          {
            // Connected leaves the restore dialog open. Any other status closes it, which is the
            // only place restoreInProgressDlg is cleared.
            case BConnectionStatus.CONNECTED:
            break;
            
            default:
              if (restoreInProgressDlg != null)
              {
                restoreInProgressDlg.close();
                restoreInProgressDlg = null;
              }
            break;
          }
        }
      break;
    }
    super.handleComponentEvent(event);
  }
  
  // Ordinal 1 opens the backup progress dialog on a new thread. Any other ordinal closes an open
  // dialog, clears the field and rebuilds both models, so a finished backup shows up in the
  // tables.
  private void handleBackupAction(BStatusEnum action)
  {
    switch(action.getEnum().getOrdinal())
    {
      case 1:
        Thread t = new Thread(() -> {
          // Repeated ordinal-1 events do not stack a second dialog, and a backup that has already
          // ended, whose closing event found no dialog, opens none.
          if (backupInProgressDlg == null && ((BStatusEnum) backups.get("action")).getEnum().getOrdinal() == 1)
          {
            backupInProgressDlg = new BDialog(this, lex.get("NanoBackupManager.messageBackupInProgressTitle"), true,  new BLabel(lex.get("NanoBackupManager.messageBackupInProgress")));
            backupInProgressDlg.setBoundsCenteredOnOwner();
            backupInProgressDlg.open(backupInProgressDlg.getScreenBounds().x(), backupInProgressDlg.getScreenBounds().y(), 200, 100);
          }
        });
        t.start();
      break;
      
      default:
        // Closing and refreshing happen only while a dialog is open. A non-1 ordinal that arrives
        // with no dialog leaves the tables as they are.
        if (backupInProgressDlg != null && backupInProgressDlg.isRunning())
        {
          backupInProgressDlg.close();
          backupInProgressDlg = null;
          try
          {
            localBackupsModel.makeRows();
            onDeviceBackupsModel.makeRows();
          }
          catch (Exception e)
          {
          }
        }
      break;
    }
  }
  
  // Works like handleBackupAction but keyed on the "download" slot and downloadInProgressDlg. It
  // tests for BBackupStatus.IN_PROGRESS rather than a literal ordinal.
  private void handleDownloadBackupAction(BBackupStatus downloadStatus)
  {
    switch(downloadStatus.getEnum().getOrdinal())
    {
      case BBackupStatus.IN_PROGRESS:
        Thread t = new Thread(() -> {
          // The slot is read again inside the thread, so a download that ended before the thread
          // ran opens no dialog. The null check also keeps a repeated event from stacking a second
          // dialog.
          if (downloadInProgressDlg == null && ((BBackupStatus) backups.get("download")).getEnum().getOrdinal() == BBackupStatus.IN_PROGRESS)
          {
            downloadInProgressDlg = new BDialog(this, lex.get("NanoBackupManager.messageDownloadInProgressTitle"), true,  new BLabel(lex.get("NanoBackupManager.messageDownloadInProgress")));
            downloadInProgressDlg.setBoundsCenteredOnOwner();
            downloadInProgressDlg.open(downloadInProgressDlg.getScreenBounds().x(), downloadInProgressDlg.getScreenBounds().y(), 200, 100);
          }
        });
        t.start();
      break;
      
      default:
        if (downloadInProgressDlg != null && downloadInProgressDlg.isRunning())
        {
          downloadInProgressDlg.close();
          downloadInProgressDlg = null;
          try
          {
            localBackupsModel.makeRows();
            onDeviceBackupsModel.makeRows();
          }
          catch (Exception e)
          {
          }
        }
      break;
    }
  }

  public void doSaveValue(BWidgetEvent arg, Context cx) throws Exception
  {
    super.doSaveValue(arg, cx);
  }

  // Replaces click handling so only one row across the two tables can be selected. It also decides
  // which commands apply to the clicked side.
  public class NanoBackupsTableController extends TableController {

    public NanoBackupsTableController(NanoBackupsTableModel tableModel) {
      super();
      this.tableModel = tableModel;
      // After a 200 ms delay, the first cell is pressed if the model has rows. This selects row 0
      // and turns the commands on without a user click. An interrupt during the sleep skips the
      // press.
      Thread t = new Thread(() -> {
        try
        {
          Thread.sleep(200);
          if (tableModel.getRowCount() > 0)
          {
            cellPressed(new BMouseEvent(), 0, 0);
          }
        }
        catch (InterruptedException e)
        {
        }
      });
      t.start();
    }
    
    @Override
    protected void cellPressed(BMouseEvent event, int row, int col)
    {
      getSelection().deselectAll();
      getSelection().select(row);
      cellEntered(event, row, col);
      // A click on the local table clears the on-device selection and turns Download off, since
      // only on-device backups can be downloaded. A click on the on-device table clears the local
      // selection and turns Download on.
      if (tableModel.equals(localBackupsModel))
      {
        onDeviceBackupsModel.getSelection().deselectAll();
        downloadBackupCmd.setEnabled(false);
      }
      else
      {
        localBackupsModel.getSelection().deselectAll();
        downloadBackupCmd.setEnabled(true);
      }
         
      // Delete and Restore are only turned on here, never off. SlotSelection.updateTable turns
      // them off when the selection becomes empty.
      if(tableModel.getSelection().getRow() >= 0)
      {
        deleteBackupCmd.setEnabled(true);
        restoreCmd.setEnabled(true);
      }
    }
    private NanoBackupsTableModel tableModel;
  }
  
  // Keeps the command states in line with selection changes made outside cellPressed. The other
  // table's selection is checked first, so clearing one table does not disable commands that the
  // other table's selection still needs.
  class SlotSelection extends TableSelection
  {
    public SlotSelection()
    {
      super();
    }
    
    @Override
    public void updateTable()
    {
      super.updateTable();
      TableModel model = getModel();
      if (model.equals(onDeviceBackupsModel))
      {
        // Download follows the on-device selection alone. Delete and Restore follow it only while
        // the local table has nothing selected.
        downloadBackupCmd.setEnabled(model.getSelection().getRow() >= 0);
        if (localBackupsModel.getSelection().getRow() == -1)
        {
          deleteBackupCmd.setEnabled(model.getSelection().getRow() >= 0);
          restoreCmd.setEnabled(model.getSelection().getRow() >= 0);
        }
      }
      if (model.equals(localBackupsModel) && (onDeviceBackupsModel.getSelection().getRow() == -1))
      {
        deleteBackupCmd.setEnabled(model.getSelection().getRow() >= 0);
        restoreCmd.setEnabled(model.getSelection().getRow() >= 0);
      }
    }
  }
  
  // Asks for confirmation, then invokes the component's CreateBackup action. The progress dialog
  // comes later, from the "action" slot event, not from this command.
  class BackupCmd
  extends Command
{
  BackupCmd(BWidget manager, boolean enabled)
  {
    super(manager, "Backup");
    this.manager = (BNanoBackupManager) manager;
    setEnabled(enabled);
  }
  
  @Override
public CommandArtifact doInvoke()
  {
    int confirm = BDialog.confirm(manager, lex.get("NanoBackupManager.overwrite"), lex.get("NanoBackupManager.messageConfirmBackup"));
    if (confirm == BDialog.YES)
    {
      // The subscription is requested again before invoking, so the action runs on a subscribed
      // component.
      backups.requestNanoSubscription();
      Action createBackup = backups.getAction("CreateBackup");
      backups.invoke(createBackup, null, null);
    }
    return null;
  }
  
  private BNanoBackupManager manager;
}

// Asks for a local file name, then runs the device extension's download on its own thread while a
// modal progress dialog is shown.
class DownloadBackupCmd
extends Command
{
  DownloadBackupCmd(BWidget manager, boolean enabled)
  {
    super(manager, "Download Backup");
    this.manager = (BNanoBackupManager) manager;
    setEnabled(enabled);
  }

  @Override
  public CommandArtifact doInvoke() throws Exception
  {
    // The prompt is prefilled from getDefaultBackupName. An empty result means the user cancelled
    // or cleared the field, and then nothing is downloaded.
    String value = getDefaultBackupName();
    BNanoDownloadBackupDialog downloadBackupDialog = new BNanoDownloadBackupDialog();
    String localBackupName = downloadBackupDialog.prompt(manager, lex.get("NanoBackupManager.messageSetBackupName"), value);
    if (!localBackupName.equals(""))
    {
      // The download runs on its own thread, started only once the dialog below is set, so that
      // handleDownloadBackupAction finds it and closes it once the "download" slot leaves ordinal 1.
      Thread t = new Thread(
          new Runnable()
          {
            @Override
            public void run()
            {
              manager.ne2DeviceExt.downloadBackup(new BBackupRestoreArgs(localBackupName, true));
            }
          }); 
      
      // If the download dialog is already open, for example because a "download" slot event opened
      // it first, only the thread is started. No second dialog is created.
      if (downloadInProgressDlg == null)
      {
        String title = lex.get("NanoBackupManager.messageDownloadInProgressTitle");
        String message = lex.getText("NanoBackupManager.messageDownloadInProgress", new Object[] {localBackupName});
        downloadInProgressDlg = new BDialog(manager, title, true,  new BLabel(message));
        downloadInProgressDlg.setBoundsCenteredOnOwner();
        // The thread starts before open, so the download is already running when the modal dialog
        // appears.
        t.start();
        downloadInProgressDlg.open(downloadInProgressDlg.getScreenBounds().x(), downloadInProgressDlg.getScreenBounds().y(), 400, 100);
      }
      else
        t.start();
    }
    
    return null;
  }
  
  /**
   * Builds the name <model>_SN<serial>_<ip>_<yyyyMMdd>_<HHmmss> from the software manager and the
   * local clock. The cast to long drops any fractional part, so a serial of 1234.0 becomes
   * "SN1234".
   */
  private String getDefaultBackupName()
  {
    BSoftwareManager softwareManager = ne2DeviceExt.getSoftwareManager();
    String delimiter = "_";
    String deviceModel = softwareManager.getModel();
    String serialNumber = "SN" + (long) softwareManager.getSerialNumber();
    String ipAddress = softwareManager.getIpAddress();
    String date = LocalDate.now().format(DateTimeFormatter.ofPattern("yyyyMMdd"));
    String time = LocalTime.now().format(DateTimeFormatter.ofPattern("HHmmss"));
    return deviceModel + delimiter + serialNumber + delimiter + ipAddress + delimiter + date + delimiter + time;
  }
  
  private BNanoBackupManager manager;
}

// Deletes the selected backup after confirmation and refreshes the view if the device extension
// reports success.
class DeleteBackupCmd
extends Command
{
  DeleteBackupCmd(BWidget manager, boolean enabled)
  {
    super(manager, "Delete Backup");
    this.manager = (BNanoBackupManager) manager;
    setEnabled(enabled);
  }

  @Override
  public CommandArtifact doInvoke()
  {
    // A local selection wins over an on-device one. If neither table has a row selected, the name
    // stays empty and the command does nothing.
    int localRow = localBackupsModel.getSelection().getRow();
    int onDeviceRow = onDeviceBackupsModel.getSelection().getRow();
    String backupName = "";
    if (localRow >= 0)
      backupName = (String) localBackupsModel.getValueAt(localRow, 0);
    else if (onDeviceRow >= 0)
      backupName = (String) onDeviceBackupsModel.getValueAt(onDeviceRow, 0);
    if (!backupName.equals(""))
    {
      int confirm = 
          BDialog.confirm(manager, backupName + "-" +lex.get("NanoBackupManager.messageDeleteBackup"));   
      if (confirm == BDialog.YES)
      {
        // A row of -1 in the local table means the name came from the on-device table, so the
        // delete targets the device.
        boolean takeFromDevice = localRow < 0;
        boolean ok = manager.ne2DeviceExt.deleteBackup(new BBackupRestoreArgs(backupName, takeFromDevice)).getBoolean();
        if (ok)
        {
          try
          {
            localBackupsModel.makeRows();
            onDeviceBackupsModel.makeRows();
            // After a successful delete, both models are rebuilt, the shell's refresh command
            // runs, and the local selection is cleared.
            Command refreshCommand = ((BWbShell) getShell()).getRefreshCommand();
            refreshCommand.invoke();
            localBackupsModel.getSelection().deselectAll();
          }
          catch (Exception e)
          {
          }
        }
      }
    }
    return null;
  }
  
  private BNanoBackupManager manager;
}

// Picks the selected backup, asks for restore options and then for confirmation, and runs the
// restore on a background thread behind a progress dialog.
class RestoreCmd extends Command
{
  RestoreCmd(BWidget manager, boolean enabled)
  {
    super(manager, "Restore");
    this.manager = (BNanoBackupManager) manager;
    setEnabled(enabled);
  }

  @Override
  public CommandArtifact doInvoke()
  {
    int localRow = localBackupsModel.getSelection().getRow();
    int onDeviceRow = onDeviceBackupsModel.getSelection().getRow();
    // Uses the same selection rule as delete: local first, then on-device, and an empty name when
    // nothing is selected.
    String backupName = localRow >= 0 ? (String) localBackupsModel.getValueAt(localRow, 0)
        : onDeviceRow >= 0 ? (String) onDeviceBackupsModel.getValueAt(onDeviceRow, 0) : "";
    if (!backupName.equals(""))
    {
      BNanoRestoreDialog restoreDlg = new BNanoRestoreDialog();
      // Goes on only when the options dialog returns OK.
      if (restoreDlg.prompt(manager, "Restore") == BDialog.OK)
      {
        boolean [] components = restoreDlg.getSelected();
        // Index 4 of getSelected is the Ip Settings box. The other four entries are not read here.
        boolean ipSettings = components[4];
        int confirm = 
            BDialog.confirm(manager, lex.get("NanoBackupManager.continue"), lex.get("NanoBackupManager.messageRestoreBackup"));   
        if (confirm == BDialog.YES)
        {
          Thread t = new Thread(
              new Runnable()
              {
                @Override
                public void run()
                {
                  boolean takeFromDevice = localRow < 0;
                  // The IP choice is added to the name after a colon. For example, backup "b1"
                  // with Ip Settings ticked sends "b1:true".
                  manager.ne2DeviceExt.restoreBackup(new BBackupRestoreArgs(backupName + ":" + ipSettings, takeFromDevice));
                }
              }); 
          t.start();
          
          // The restore thread has already started when this dialog opens. The field is cleared
          // only by the non-CONNECTED status branch in handleComponentEvent.
          if (restoreInProgressDlg == null)
          {
            String title = lex.get("NanoBackupManager.messageRestoreInProgressTitle");
            String message = lex.getText("NanoBackupManager.messageRestoreInProgress", new Object[] {backupName});
            restoreInProgressDlg = new BDialog(manager, title, true,  new BLabel(message));
            restoreInProgressDlg.setBoundsCenteredOnOwner();
            restoreInProgressDlg.open(restoreInProgressDlg.getScreenBounds().x(), restoreInProgressDlg.getScreenBounds().y(), 400, 100);
          }
        }
      }
    }
    return null;
  }
  
  private BNanoBackupManager manager;
}

// Set in doLoadValue and read by the event handlers and all four commands.
BNe2DeviceExt ne2DeviceExt = null;
BNanoComponent backups = null;
NanoBackupsTableModel localBackupsModel = null;
NanoBackupsTableModel onDeviceBackupsModel = null;
BTable localBackupsTable = null;
BTable onDeviceBackupsTable = null;
BackupCmd backupCmd = null;
DownloadBackupCmd downloadBackupCmd = null;
DeleteBackupCmd deleteBackupCmd = null;
RestoreCmd restoreCmd = null;
// Supplies the dialog titles and messages used by the handlers and commands.
protected static final Lexicon lex = Lexicon.make(BNanoBackupManager.class);
// Marked volatile because the handler threads create this dialog while the event path checks it,
// closes it and sets it to null. downloadInProgressDlg below is handled the same way.
volatile BDialog backupInProgressDlg = null;
BDialog restoreInProgressDlg = null;
volatile BDialog downloadInProgressDlg = null;
}
