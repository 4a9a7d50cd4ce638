/*
 * Workbench view for a software manager component that lists device libraries in a six-column
 * table, lets the user tick libraries and pick versions, and then sends installs, uninstalls and a
 * restart to the device. doLoadValue builds the commands and the table, and the controller,
 * renderer and both commands all read and write one table model through the shared column index
 * fields. Clicking cells rewrites a row's Selected and Status strings and recomputes whether
 * Update Device is enabled. Upgrade All marks out-of-date rows for upgrade, and Update Device
 * turns each row's Selected and Status into file operations. Status strings such as Install,
 * Upgrade, Downgrade, Uninstall, Latest and Out Of Date drive every later step, row colours
 * included.
 */
package com.renvotro.nE2Link.ui;

import com.renvotro.nE2Link.BNe2DeviceExt;
import com.renvotro.nE2Link.actions.BSoftwareManagerArgs;
import com.renvotro.nE2Link.utils.BSoftwareManager;
import com.renvotro.nE2Link.utils.javabeans.LibraryComp;
import com.tridium.ui.theme.Theme;

import java.util.Collections;
import java.util.List;
import java.util.Optional;

import javax.baja.gx.BBrush;
import javax.baja.gx.BColor;
import javax.baja.gx.BFont;
import javax.baja.gx.BImage;
import javax.baja.gx.BInsets;
import javax.baja.gx.Graphics;
import javax.baja.nre.annotations.AgentOn;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.BIcon;
import javax.baja.sys.BObject;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.BBorder;
import javax.baja.ui.BButton;
import javax.baja.ui.BDialog;
import javax.baja.ui.BWidget;
import javax.baja.ui.Command;
import javax.baja.ui.CommandArtifact;
import javax.baja.ui.enums.BHalign;
import javax.baja.ui.event.BKeyEvent;
import javax.baja.ui.event.BMouseEvent;
import javax.baja.ui.pane.BBorderPane;
import javax.baja.ui.pane.BEdgePane;
import javax.baja.ui.pane.BGridPane;
import javax.baja.ui.table.BTable;
import javax.baja.ui.table.TableCellRenderer;
import javax.baja.ui.table.TableController;
import javax.baja.ui.table.TableHeaderRenderer;
import javax.baja.ui.table.TableModel;
import javax.baja.ui.table.TableSelection;
import javax.baja.util.Lexicon;
import javax.baja.workbench.view.BWbComponentView;

@NiagaraType(agent = @AgentOn(types = "nE2Link:SoftwareManager", defaultAgent = AgentOn.Preference.PREFERRED))
public class BNanoSoftwareManager extends BWbComponentView {
	public Type getType() { return TYPE; }
	public static final Type TYPE = Sys.loadType(BNanoSoftwareManager.class);
	
	/**
	 * The value must be a BSoftwareManager whose parent is a BNe2DeviceExt, or the casts throw
	 * ClassCastException. Upgrade All starts enabled and Update Device disabled until a cell click
	 * or Upgrade All finds pending work.
	 */
	@Override
	public void doLoadValue(BObject value, Context cx) throws Exception {
		super.doLoadValue(value, cx);
		this.softwareManager = (BSoftwareManager)value;
		this.ne2DeviceExt = (BNe2DeviceExt) softwareManager.getParent();
		
		
		//Build commands
		upgradeAllCmd = new UpgradeAllCmd(this, true);
		updateDeviceCmd = new UpdateDeviceCmd(this, false);
		BGridPane commandsPane = new BGridPane(2, new BWidget[] { 
				new BButton(upgradeAllCmd, true, true), 
				new BButton(updateDeviceCmd, true, true) });
		commandsPane.setHalign(BHalign.right);
		
		//Build Table
		softwareManagerModel = new NanoSoftwareManagerTableModel(ne2DeviceExt,  new String[] { "On Device", "Name", "Latest Local", "Installed", "Selected", "Status"});
		// The header names are passed in the same order as the index fields onDeviceColumn through
		// statusColumn, so those indices address exactly these columns.
		softwareManagerTable = new BTable (
				softwareManagerModel,
				new NanoSoftwareManagerTableController(softwareManagerModel),
				new TableSelection(),
				new TableHeaderRenderer(),
				new NanoTableCellRenderer()
				);		
		BEdgePane softwareManagerPane = new BEdgePane();		
		softwareManagerPane.setTop(new BBorderPane(commandsPane, BBorder.inset, BInsets.make(10.0, 0.0, 0.0, 10.0)));
		softwareManagerPane.setCenter(new BBorderPane(softwareManagerTable, BBorder.inset, BInsets.make(0.0, 0.0, 0.0, 0.0)));

		setContent(softwareManagerPane);

		registerForComponentEvents(softwareManager);
	}

	/**
	 * Handles clicks on the On Device check box column and on the Selected column; every other
	 * column only gets the default handling.
	 */
	public class NanoSoftwareManagerTableController extends TableController
	{
		NanoSoftwareManagerTableController() { }
		NanoSoftwareManagerTableController(NanoSoftwareManagerTableModel softwareManagerModel){
			this.tableModel = softwareManagerModel;
		}
		protected void cellPressed(BMouseEvent event, int row, int col)
		{
			// The clicked value is read before any change, and only the On Device and Selected
			// columns are routed to custom handlers.
			Object obj = tableModel.getValueAt(row, col);       
			switch(col)
			{
			case onDeviceColumn:
				cellOnDevicePressed(row, obj);
				break;
			case selectedColumn:
				cellSelectedPressed(row, obj);
				break;
			}

			super.cellPressed(event,  row, col);
			// After every click, Update Device is enabled when at least one row has a non-empty
			// Selected version or an Uninstall status, and disabled otherwise; unticking the only
			// pending row therefore disables it.
			boolean enabled = false;
			for(int i = 0; i < tableModel.getRowCount(); i++)
			{
				obj = tableModel.getValueAt(i, selectedColumn);
				if(!obj.toString().equals("")){
					enabled = true;
					break;
				}

				obj = tableModel.getValueAt(i, statusColumn);
				if(obj.toString().equals("Uninstall")){
					enabled = true;
					break;
				}
			}
			BNanoSoftwareManager.this.updateDeviceCmd.setEnabled(enabled);
		}

		/**
		 * Toggles a row's On Device value; values containing readonly are left alone. Unticking
		 * clears Selected and sets Uninstall only when the library is in the on-device list.
		 * Ticking preselects Latest Local unless it equals Installed, then derives the status:
		 * with installed 1.2 and latest local 1.3, compareVersions returns 2 and the status is
		 * Upgrade. A library missing from the device list, or with no installed version, becomes
		 * Install.
		 */
		private void cellOnDevicePressed(int row, Object obj){
			if(!obj.toString().contains("readonly")){
				if(obj.toString().equals("true")){
					tableModel.set(row, onDeviceColumn, "false");
					tableModel.set(row, selectedColumn, "");
					String libName = tableModel.getValueAt(row, nameColumn).toString();
					Optional<?> optional = tableModel.getOnDeviceLibraries().stream().filter(f -> f.getNanoName().equals(libName)).findFirst();
					String status = (optional.isPresent()) ? "Uninstall" : "";
					tableModel.set(row, statusColumn, status);
				}
				else
				{
					tableModel.set(row, onDeviceColumn, "true");
					String latestLocal = tableModel.getValueAt(row, latestLocalColumn).toString();
					String installedVersion = tableModel.getValueAt(row, installedColumn).toString();
					tableModel.set(row, selectedColumn, (latestLocal.equals(installedVersion)) ? "" : tableModel.getValueAt(row, latestLocalColumn));
					String libName = tableModel.getValueAt(row, nameColumn).toString();
					Optional<?> optional = tableModel.getOnDeviceLibraries().stream().filter(f -> f.getNanoName().equals(libName)).findFirst();
					
					if(optional.isPresent()){
						// Latest remains when Selected was left empty because Latest Local already
						// equals Installed.
						String status = "Latest"; 
						if(!tableModel.getValueAt(row, installedColumn).toString().equals("")){ 
							String selectedVersion = tableModel.getValueAt(row, selectedColumn).toString();
							if (!selectedVersion.equals("")) {
								if(compareVersions(installedVersion, selectedVersion) == 1){
									status = "Downgrade";
								} else if(compareVersions(installedVersion, selectedVersion) == 2){
									status = "Upgrade";
								} else if(compareVersions(installedVersion, selectedVersion) == 0){
									selectedVersion = "";
								}                                   
							} 
							tableModel.set(row, statusColumn, status);
						} else {
							tableModel.set(row, statusColumn, "Install");
						}
					}		
					else{
						tableModel.set(row, statusColumn, "Install");
					}
					
				}
			}
		}

		/**
		 * Opens the version picker for a ticked row. The test admits an On Device value of true,
		 * and true:readonly only for the OS row; other read-only rows and unticked rows are
		 * ignored.
		 */
		private void cellSelectedPressed(int row, Object obj){
			obj = tableModel.getValueAt(row, onDeviceColumn);
			String libName = tableModel.getValueAt(row, nameColumn).toString();
			if(!(obj.toString().equals("true:readonly")  && !libName.equals("OS")) && obj.toString().contains("true")){  
				// The versions come from the first list that holds the library name: local, then
				// OS, then on-device.
				Optional<?> optional = tableModel.getLocalLibraries().stream().filter(f -> f.getNanoName().equals(libName)).findFirst();
				if (!optional.isPresent()) optional = tableModel.getOsLibraries().stream().filter(f -> f.getNanoName().equals(libName)).findFirst();
				if (!optional.isPresent()) optional = tableModel.getOnDeviceLibraries().stream().filter(f -> f.getNanoName().equals(libName)).findFirst();

				if(optional.isPresent()){
					LibraryComp libComp = (LibraryComp)optional.get();
					List<String> versions = libComp.getVersions();
					// Descending version order (compared part by part, so "1.10" before "1.9") puts
					// the newest entry first, and the dialog preselects the first entry.
					Collections.sort(versions, (v1, v2) -> compareVersions(v1, v2) == 1 ? -1 : compareVersions(v1, v2) == 2 ? 1 : 0); //Sort descending order

					//Popup select version dialog.
					BNanoSelectVersionDialog selectVersionDialog = new BNanoSelectVersionDialog();
					String selectedVersion = selectVersionDialog.prompt(null, lex.get("NanoSoftwareManager.messageSelectVersion"), versions);
					if (selectedVersion == null) return; //Dialog cancelled

					// The pick is stored at once; when Installed is empty nothing further runs, so
					// the row keeps its previous status.
					tableModel.set(row, selectedColumn, selectedVersion);

					String status = "Latest"; 
					if(!tableModel.getValueAt(row, installedColumn).toString().equals("")){ 
						String installedVersion = tableModel.getValueAt(row, installedColumn).toString();

						if(compareVersions(installedVersion, selectedVersion) == 1){
							status = "Downgrade"; //selectedVersion < installedVerison
						} else if(compareVersions(installedVersion, selectedVersion) == 2){
							status = "Upgrade"; //selectedVersion > installedVerison
						} else if(compareVersions(installedVersion, selectedVersion) == 0){
							selectedVersion = ""; //selectedVersion == installedVersion
						}

						// Picking the installed version clears Selected again, and the status
						// falls back to Out Of Date or Latest; for example installed 2.0, picked
						// 2.0 and latest local 2.1 give Out Of Date.
						tableModel.set(row, selectedColumn, selectedVersion);

						if (libName.equals("OS")){ 
							if (!selectedVersion.equals(""))
							{
								tableModel.set(row, statusColumn, status);
							} else {
								String latestLocal = tableModel.getValueAt(row, latestLocalColumn).toString();
								if(compareVersions(latestLocal, installedVersion) == 1){
									status = "Out Of Date";
									tableModel.set(row, statusColumn, status);
								} else {
									status = "Latest";
									tableModel.set(row, statusColumn, status);
								}
							}
							// For the OS row, every row whose status mentions part of OS is
							// rewritten to the OS row's new status plus that suffix, so those rows
							// follow the OS choice.
							for(int j=0; j<tableModel.getRowCount(); ++j)
							{
								if(tableModel.getValueAt(j, statusColumn).toString().contains("part of OS"))  
									tableModel.set(j, statusColumn, status + ", part of OS");
							} 
						} else if (!selectedVersion.equals("")) {         
							tableModel.set(row, statusColumn, status);
						} else {
							String latestLocal = tableModel.getValueAt(row, latestLocalColumn).toString();
							if(compareVersions(latestLocal, installedVersion) == 1){
								status = "Out Of Date";
								tableModel.set(row, statusColumn, status);
							} else {
								status = "Latest";
								tableModel.set(row, statusColumn, status);
							}
						}
					}
				}
			}
		}

		private NanoSoftwareManagerTableModel tableModel; 
	}


	/**
	 * Compares dot-separated numeric versions part by part, treating missing parts as 0. It
	 * returns 1 when version1 is newer, 2 when version2 is newer and 0 when they are equal, so
	 * 1.10 against 1.9 gives 1 and 1.2 against 1.2.0 gives 0. A non-numeric part makes
	 * Integer.parseInt throw NumberFormatException.
	 */
	private int compareVersions(String version1, String version2)
	{
		int ret = 0;

		//Split version strings into arrays of integers.
		String[] version1Parts = version1.split("\\.");
		String[] version2Parts = version2.split("\\.");

		//Compare each integer of version arrays.
		int length = Math.max(version1Parts.length, version2Parts.length);
		for (int i = 0; i < length; i++) 
		{
			int version1Part = i < version1Parts.length ? Integer.parseInt(version1Parts[i]): 0;
			int version2Part = i < version2Parts.length ? Integer.parseInt(version2Parts[i]): 0;

			if (version1Part > version2Part) {
				ret = 1; //"version1 > version2".
				break;
			} else
			if (version1Part < version2Part) {
				ret = 2; //"version1 < version2".
				break;
			};
		}

		return ret;  //"versions are equal";       
	}

	/**
	 * Colours rows by their status and draws the On Device column as a check box image; tables
	 * with a different model get the default painting.
	 */
	class NanoTableCellRenderer extends TableCellRenderer {

		public BBrush getForeground(Cell cell) {
			TableModel model = getTable().getModel();
      
			if(model.equals(softwareManagerModel))
			{
				// Colour is chosen by substring, tested in order: anything containing Latest is
				// green; Install, Upgrade or Downgrade is blue, and Uninstall also matches
				// Install; Out Of Date is dark goldenrod; anything else gets the theme text brush.
				Object obj = model.getValueAt(cell.row, statusColumn);
				if(obj.toString().contains("Latest")) { return BBrush.make(String.valueOf(BColor.green)); }
				else if (obj.toString().contains("Install") || obj.toString().contains("Downgrade") || obj.toString().contains("Upgrade")) { return BBrush.make(String.valueOf(BColor.blue)); }
				else if (obj.toString().contains("Out Of Date")) { return BBrush.make(String.valueOf(BColor.darkGoldenrod)); }
			}
         
			return Theme.table().getTextBrush(getTable()); 
		}

		/**
		 * Every column asks for an equal share of the table width, so 600 pixels over six columns
		 * gives 100 each.
		 */
		public double getPreferredCellWidth(Cell cell) {
			TableModel model = getTable().getModel();
			return getTable().getWidth() / model.getColumnCount();
		}


		public void paintCell(Graphics g, Cell cell){
			TableModel model = getTable().getModel();

			if(model.equals(softwareManagerModel))
			{
				// Only the first column, On Device, is custom-painted; all columns to its right
				// use the default painting.
				if(cell.column > onDeviceColumn){
					super.paintCell(g, cell);
				} else {
					paintCellBackground(g, cell);

					double x = 2;
					// Centres a 16 pixel image vertically, so a 24 pixel tall cell gives y of 4; x
					// then moves past a 20 pixel icon slot whether or not the row has an icon.
					double y = (cell.height - 16.0D) / 2;
					BImage icon = model.getRowIcon(cell.row);
					if(icon != null) {
						g.drawImage(icon, x, y);
						x += 20.0;
					} else {
						x += 20.0;
					}

					// text
					String s = getCellText(cell);
					BFont font = getFont(cell);
					// Ordinal 1 centres and ordinal 2 right-aligns, both replacing the icon
					// offset; any other alignment keeps x just after the icon slot.
					switch (model.getColumnAlignment(cell.column).getOrdinal()) {
					case 1: // center
						x = (cell.width - font.width(s)) / 2.0;
						break;
					case 2: // right
						x = cell.width - 2 - font.width(s);
						break;
					}

					g.setFont(font);
					if(cell.selected)
						g.setBrush(getSelectionForeground(cell));
					else
						g.setBrush(getForeground(cell));

					// Both true and true:readonly draw the ticked box image; any other value draws
					// the empty inset image.
					BImage checkBoxImage;   
					if (s.equals("true:readonly")) {checkBoxImage = BImage.make(BIcon.std("widgets/checkBox.png"));}
					else {checkBoxImage = BImage.make((s.equals("true")) ? BIcon.std("widgets/checkBox.png") : BIcon.std("widgets/insetPane.png"));}

					g.drawImage(checkBoxImage, x, y);
				}
			}
			else
				super.paintCell(g, cell);
		}
	}

	/**
	 * Button with blue, left-aligned text that ignores key presses and always reports itself as
	 * neither hovered nor pressed.
	 */
	public class BLabelButton extends BButton  {
		public BLabelButton(String label) {  
			super(label);
			setForeground(BBrush.make(String.valueOf(BColor.blue)));
			setHalign(BHalign.left);
		}
		public void keyPressed(BKeyEvent e) { }
		public boolean isMouseOver()   { return false;   }
		public boolean isPressed()     { return false;   }
	}

	/**
	 * Marks every ticked row whose status contains Out Of Date for an upgrade to the library's
	 * latest local version, looking the library up in the local, OS and on-device lists in that
	 * order.
	 */
	class UpgradeAllCmd extends Command {

		UpgradeAllCmd(BWidget manager, boolean enabled) {
			super(manager, "Upgrade All");
			this.manager = (BNanoSoftwareManager)manager;
			setEnabled(enabled); 
		}

		public CommandArtifact doInvoke() {

			softwareManager.loadSlots();  
			boolean upgradeAll = false;
			NanoSoftwareManagerTableModel softwareManagerModel = manager.softwareManagerModel;
			for(int i = 0; i < softwareManagerModel.getRowCount(); ++i){
				String selected = softwareManagerModel.getValueAt(i, selectedColumn).toString(); 
				String statusValue = softwareManagerModel.getValueAt(i, statusColumn).toString();
				String libName = softwareManagerModel.getValueAt(i, nameColumn).toString();
				String onDevice = softwareManagerModel.getValueAt(i, onDeviceColumn).toString();

				Optional<?> optional;
				// Rows not ticked as on the device are skipped even when their status is Out Of
				// Date.
				if(onDevice.equals("true:readonly") || onDevice.equals("true")){
					optional = softwareManagerModel.getLocalLibraries().stream().filter(f -> f.getNanoName().equals(libName)).findFirst();
					if (!optional.isPresent()) optional = softwareManagerModel.getOsLibraries().stream().filter(f -> f.getNanoName().equals(libName)).findFirst();
					if (!optional.isPresent()) optional = softwareManagerModel.getOnDeviceLibraries().stream().filter(f -> f.getNanoName().equals(libName)).findFirst();

					if(optional.isPresent() && statusValue.contains("Out Of Date")){
						LibraryComp libComp = (LibraryComp)optional.get();
						String latestLocal = libComp.getLatestLocal();
						softwareManagerModel.set(i, selectedColumn, latestLocal);
						softwareManagerModel.set(i, statusColumn, "Upgrade");
						upgradeAll = true;
					}
				}
			}

			// Update Device is only enabled here, never disabled, so a run that changes nothing
			// leaves it in its previous state.
			if(upgradeAll){
	    	  	updateDeviceCmd.setEnabled(true);
			}
			return null;
		}
		private BNanoSoftwareManager manager;
	}

	/**
	 * After a YES confirmation titled with the device address and port, sends one install or
	 * uninstall per table row in row order, then restarts the device once.
	 */
	class UpdateDeviceCmd extends Command {

		UpdateDeviceCmd(BWidget manager, boolean enabled) {
			super(manager, "Update Device");
			this.manager = (BNanoSoftwareManager)manager; 
			setEnabled(enabled);
		}

		public CommandArtifact doInvoke() throws Exception {
			softwareManager.loadSlots();  //Needed to fetch the latest IP address

			StringBuilder dialogTitle = new StringBuilder(softwareManager.getIpAddress()).append(":").append(softwareManager.getIFnetPort());
			int confirm = BDialog.confirm(manager, dialogTitle.toString(), lex.get("NanoSoftwareManager.messageConfirmUpdate"));

			// Any answer other than YES does nothing at all, including no restart.
			if (confirm == BDialog.YES) {
				//Process uninstalls and installations.
				for(int i=0; i<manager.softwareManagerModel.getRowCount(); ++i)
				{
					String selected = manager.softwareManagerModel.getValueAt(i, selectedColumn).toString();
					String statusValue = manager.softwareManagerModel.getValueAt(i, statusColumn).toString();
					String libName = manager.softwareManagerModel.getValueAt(i, nameColumn).toString();

					//Process Installs.       
					if (!selected.equals("")  && (statusValue.equals("Install") || statusValue.equals("Upgrade") || statusValue.equals("Downgrade") || statusValue.equals("Out Of Date")))
					{            

						// Install file names: the OS row becomes os-<version>.bin at the top
						// level, and any other library becomes <name>/<name>-<version>.pe, so a
						// library Lib with 2.1 selected gives Lib/Lib-2.1.pe.
						String folder = libName.equals("OS") ? "" : libName + "/";
						String name = (libName.equals("OS") ? "os" : libName);
						String ext = (libName.equals("OS") ? ".bin" : ".pe"); 

						StringBuilder libFileName = new StringBuilder(folder).append(name).append("-").append(selected).append(ext);

						//Invoke Install Command
						BSoftwareManagerArgs cmdArgs = new BSoftwareManagerArgs(libFileName.toString());
						softwareManager.installFile(cmdArgs);
					}
					// An uninstall needs only the library file name, such as Lib.pe; a row never
					// triggers both calls because the install and uninstall status sets do not
					// overlap.
					if(statusValue.equals("Uninstall")){
						StringBuilder libFileName = new StringBuilder(libName).append(".pe");

						//Invoke Uninstall Command
						BSoftwareManagerArgs cmdArgs = new BSoftwareManagerArgs(libFileName.toString());
						softwareManager.uninstallFile(cmdArgs);

					}
				}

				// The restart runs after the loop even when no row asked for a change.
				softwareManager.restartDevice();
			}

			return null;
		}

		private BNanoSoftwareManager manager;   
	}

	
	BSoftwareManager softwareManager = null;
	BNe2DeviceExt ne2DeviceExt = null;

	NanoSoftwareManagerTableModel softwareManagerModel = null;
	BTable softwareManagerTable = null;

	UpgradeAllCmd upgradeAllCmd = null;
	UpdateDeviceCmd updateDeviceCmd = null;

	protected static final Lexicon lex =  Lexicon.make(BNanoSoftwareManager.class);

	BDialog upgradeAllInProgressDlg = null;
	BDialog updateDeviceInProgressDlg = null;

	/**
	 * Column indices shared by the controller, renderer and commands; they must match the header
	 * order given to the table model.
	 */
	final int onDeviceColumn = 0;
	final int nameColumn = 1;
	final int latestLocalColumn = 2;
	final int installedColumn = 3;
	final int selectedColumn = 4;
	final int statusColumn = 5;
}
