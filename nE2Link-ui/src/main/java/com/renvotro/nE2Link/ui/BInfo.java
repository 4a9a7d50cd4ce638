/*
 * Builds a device information page for a device extension: a scaled picture above a two-column
 * grid of fixed-size labels, each showing "--" until a value can be read. On load it reads the
 * software manager and, only when the connection is connected and no application is loading,
 * resolves the Root, System, Platform, Performance, Time and License components, leases them,
 * registers for their events and requests a permanent subscription. handleComponentEvent then
 * refreshes only the label tied to the changed slot. A change of connection status or loading flag
 * re-resolves the components and refreshes every label. deactivated releases every component
 * recorded in the subscribed list.
 */
package com.renvotro.nE2Link.ui;

import com.renvotro.nE2Link.BNanoBaseComponent;
import com.renvotro.nE2Link.BNanoComponent;
import com.renvotro.nE2Link.BNanoConfigComms;
import com.renvotro.nE2Link.BNe2DeviceExt;
import com.renvotro.nE2Link.actions.BNanoPermanentSubscriptionArg;
import com.renvotro.nE2Link.actions.BNanoPermanentUnsubscriptionArg;
import com.renvotro.nE2Link.utils.BConnectionStatus;
import com.renvotro.nE2Link.utils.BSoftwareManager;

import java.util.ArrayList;

import javax.baja.gx.BImage;
import javax.baja.gx.BInsets;
import javax.baja.gx.BSize;
import javax.baja.nre.annotations.AgentOn;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.status.BStatusEnum;
import javax.baja.status.BStatusNumeric;
import javax.baja.status.BStatusString;
import javax.baja.sys.BComponent;
import javax.baja.sys.BComponentEvent;
import javax.baja.sys.BEnumRange;
import javax.baja.sys.BObject;
import javax.baja.sys.Context;
import javax.baja.sys.Property;
import javax.baja.sys.Slot;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.BBorder;
import javax.baja.ui.BLabel;
import javax.baja.ui.BPicture;
import javax.baja.ui.enums.BHalign;
import javax.baja.ui.enums.BScaleMode;
import javax.baja.ui.enums.BScrollBarPolicy;
import javax.baja.ui.enums.BValign;
import javax.baja.ui.pane.BBorderPane;
import javax.baja.ui.pane.BCanvasPane;
import javax.baja.ui.pane.BConstrainedPane;
import javax.baja.ui.pane.BGridPane;
import javax.baja.ui.pane.BScrollPane;

/**
 * This class provides the definition for the Info switchable view in the Ne2DeviceExt manager view.
 */
@NiagaraType(agent = @AgentOn(types = "nE2Link:Ne2DeviceExt"))
public class BInfo extends BSwitchableView {

	@Override
	public Type getType() {
		return TYPE;
	}
		
	public static final Type TYPE = Sys.loadType(BInfo.class);

	@Override
	public void doLoadValue(BObject value, Context cx) throws Exception {
		super.doLoadValue(value, cx);
		// The cast throws ClassCastException for any other value type. The field is assigned
		// before registerRequiredComponents because every later step reads it.
		ne2DeviceExt = (BNe2DeviceExt)value;
		
		/** Puts the required components in one place for easier access. */
		registerRequiredComponents();

		/** Create the top pane with background image. */
		BCanvasPane picPane = new BCanvasPane();
		// A 1200 by 600 virtual canvas scaled with fitRatio lets the picture grow or shrink with
		// the view while keeping its 2:1 proportion.
		picPane.setViewSize(BSize.make(1200,600));
		picPane.setScale(BScaleMode.fitRatio);

		BPicture pic = new BPicture();		
		pic.setImage(BImage.make("module://nE2Link/rc/images/info_page.png"));
		
		picPane.add(null, pic);
	
		// The grid has two columns, so the twelve labels added below fill six rows left to right:
		// communication status beside device status, then name beside model, and so on.
		BGridPane deviceInfoPane = new BGridPane(2);
		BScrollPane scrollPane = new BScrollPane(deviceInfoPane);
		scrollPane.setBorderPolicy(BScrollBarPolicy.asNeeded);
		// Horizontal scrolling is turned off, so the width comes from the uniform columns holding
		// the 250-pixel label boxes.
		scrollPane.setHpolicy(BScrollBarPolicy.never);		
		deviceInfoPane.setRowAlign(BValign.top);
		deviceInfoPane.setRowGap(3);
		deviceInfoPane.setColumnAlign(BHalign.left);
		deviceInfoPane.setColumnGap(10);		
		deviceInfoPane.setUniformColumnWidth(true);
			
		// Every label follows the same pattern. It is created empty and wrapped in a 250 by 20
		// constrained pane, so long text cannot widen the grid. Its update method then fills it
		// once, and it is bordered and padded by 5 before being added. The field must be assigned
		// before the update call, because that method writes straight to the label.
		lblCommunicationStatus = new BLabel("", BHalign.left);		
		BConstrainedPane cpCommunicationStatus = new BConstrainedPane(lblCommunicationStatus);
		cpCommunicationStatus.setFixedSize(250, 20);
		// Communication status reads only the connection settings, so it gets real text even when
		// no components were resolved.
		updateCommunicationStatus();
		deviceInfoPane.add(null, new BBorderPane(cpCommunicationStatus, BBorder.make(6), BInsets.make(5)));

		lblStatus = new BLabel("", BHalign.left);		
		BConstrainedPane cpStatus = new BConstrainedPane(lblStatus);
		cpStatus.setFixedSize(250, 20);
		updateStatus();
		deviceInfoPane.add(null, new BBorderPane(cpStatus, BBorder.make(6), BInsets.make(5)));
			
		lblDeviceName = new BLabel("", BHalign.left);		
		BConstrainedPane cpDeviceName = new BConstrainedPane(lblDeviceName);
		cpDeviceName.setFixedSize(250, 20);
		updateDeviceName();
		deviceInfoPane.add(null, new BBorderPane(cpDeviceName, BBorder.make(6), BInsets.make(5)));
		
		lblDeviceModel = new BLabel("", BHalign.left);		
		BConstrainedPane cpDeviceModel = new BConstrainedPane(lblDeviceModel);
		cpDeviceModel.setFixedSize(250, 20);
		updateDeviceModel();
		deviceInfoPane.add(null, new BBorderPane(cpDeviceModel, BBorder.make(6), BInsets.make(5)));
				
		lblSerialNumber = new BLabel("", BHalign.left);		
		BConstrainedPane cpSerialNumber = new BConstrainedPane(lblSerialNumber);
		cpSerialNumber.setFixedSize(250, 20);
		updateSerialNumber();
		deviceInfoPane.add(null, new BBorderPane(cpSerialNumber, BBorder.make(6), BInsets.make(5)));
		
		lblOsVersion = new BLabel("", BHalign.left);		
		BConstrainedPane cpOsVersion = new BConstrainedPane(lblOsVersion);
		cpOsVersion.setFixedSize(250, 20);
		updateOsVersion();
		deviceInfoPane.add(null, new BBorderPane(cpOsVersion, BBorder.make(6), BInsets.make(5)));
		
		lblIOs = new BLabel("", BHalign.left);		
		BConstrainedPane cpIOs = new BConstrainedPane(lblIOs);
		cpIOs.setFixedSize(250, 20);
		updateIOs();
		deviceInfoPane.add(null, new BBorderPane(cpIOs, BBorder.make(6), BInsets.make(5)));
		
		lblInterfaces = new BLabel("", BHalign.left);		
		BConstrainedPane cpInterfaces = new BConstrainedPane(lblInterfaces);
		cpInterfaces.setFixedSize(250, 20);
		updateInterfaces();
		deviceInfoPane.add(null, new BBorderPane(cpInterfaces, BBorder.make(6), BInsets.make(5)));
				
		lblCurrentTime = new BLabel("", BHalign.left);		
		BConstrainedPane cpCurrentTime = new BConstrainedPane(lblCurrentTime);
		cpCurrentTime.setFixedSize(250, 20);
		updateCurrentTime();
		deviceInfoPane.add(null, new BBorderPane(cpCurrentTime, BBorder.make(6), BInsets.make(5)));
		
		lblUptime = new BLabel("", BHalign.left);		
		BConstrainedPane cpUptime = new BConstrainedPane(lblUptime);
		cpUptime.setFixedSize(250, 20);
		updateUptime();
		deviceInfoPane.add(null, new BBorderPane(cpUptime, BBorder.make(6), BInsets.make(5)));
		
		lblCpuLoad = new BLabel("", BHalign.left);		
		BConstrainedPane cpCpuLoad = new BConstrainedPane(lblCpuLoad);
		cpCpuLoad.setFixedSize(250, 20);
		updateCpuLoad();
		deviceInfoPane.add(null, new BBorderPane(cpCpuLoad, BBorder.make(6), BInsets.make(5)));
		
		lblAvailableDatapoints = new BLabel("", BHalign.left);		
		BConstrainedPane cpAvailableDatapoints = new BConstrainedPane(lblAvailableDatapoints);
		cpAvailableDatapoints.setFixedSize(250, 20);
		updateAvailableDatapoints();
		deviceInfoPane.add(null, new BBorderPane(cpAvailableDatapoints, BBorder.make(6), BInsets.make(5)));

		// A single-column grid stacks the picture above the info grid with a 30-pixel gap. The
		// outer scroll pane allows both scroll bars when the view is smaller than this layout.
		BGridPane globalPane = new BGridPane(1);
		globalPane.setRowGap(30);
		globalPane.setValign(BValign.center);
		globalPane.setColumnAlign(BHalign.center);
		globalPane.add(null, picPane);
		globalPane.add(null, scrollPane);
		BScrollPane content = new BScrollPane(globalPane);
		content.setBorderPolicy(BScrollBarPolicy.asNeeded);
		content.setHpolicy(BScrollBarPolicy.asNeeded);
		setContent(content);		
	}
			
	/**
	 * If Nano Device is connected it checks if download is in progress.
	 * 
	 * @return true if the device is connected and no application is loading
	 */
	private boolean isApplicationLoaded() {
		
		// Both conditions must hold. registerRequiredComponents reads the component tree under
		// Root only when this returns true.
		return ne2DeviceExt.getConfig().getCommunicationSettings().getStatus().equals(BConnectionStatus.connected) && 
				!ne2DeviceExt.getApplicationIsLoading(); 
	}
	
	/**
	 * Registers in one place components required for Info page to work properly.
	 */
	protected void registerRequiredComponents() {

		// The software manager is fetched and loaded on every call, whatever the connection state.
		// The model, serial number and OS version labels therefore do not depend on the check
		// below.
		softwareManager = ne2DeviceExt.getSoftwareManager();		
		softwareManager.loadSlots();
		
		// Root is looked up by name only when isApplicationLoaded is true. Otherwise the else
		// branch clears every component field, so the update methods fall back to "--".
		BNanoBaseComponent root = isApplicationLoaded() ? ((BNanoBaseComponent) ne2DeviceExt.get("Root")) : null;
		if(root != null) {
			// Each component is leased before get is used on it to reach the next child, down the
			// chains System to Platform to Performance and Time, and System to License.
			root.lease();
			systemComp = ((BNanoComponent)root.get("System"));
			systemComp.lease();
			Property deviceStatusProperty = systemComp.getProperty("deviceStatus");
			// The enum range facet of deviceStatus is kept so updateStatus can turn the current
			// ordinal into its display tag.
			deviceStatusRange = (BEnumRange)deviceStatusProperty.getFacets().getFacet("range");
			platformComp = ((BNanoComponent)systemComp.get("Platform"));
			platformComp.lease();
			performanceComp = ((BNanoComponent)platformComp.get("Performance"));
			performanceComp.lease();
			timeComp = ((BNanoComponent)platformComp.get("Time"));
			timeComp.lease();
			licenseComp = ((BNanoComponent)systemComp.get("License"));
			licenseComp.lease();
			
			/** Components whose values are shown on the page. */
			BNanoBaseComponent[] componentsToSubscribe = new BNanoBaseComponent[] {				
					systemComp,
					platformComp,
					timeComp,
					performanceComp,
					licenseComp};
			
			/** Subscribe to labels which display current values. */
			registerForComponentEvents(componentsToSubscribe, 0);
			
			// A subscription is requested only when the status is connected. subscribeToNanoDevice
			// records the components in subscribed so deactivated can release them later.
			if(ne2DeviceExt.getConfig().getCommunicationSettings().getStatus().equals(BConnectionStatus.connected))
				subscribeToNanoDevice(componentsToSubscribe);			
		}
		else {
			// Clearing the fields does not unsubscribe. Components recorded earlier stay in
			// subscribed until unsubscribeAllFromNanoDevice runs.
			systemComp = null;
			platformComp = null;
			timeComp = null;
			performanceComp = null;
			licenseComp = null;
		}
	}
		
    /**
     * Subscribe to specified Nano Components.
     *
     * @param componentsToSubscribe Nano component to add to permanent subscription.
     */
    protected void subscribeToNanoDevice(BNanoBaseComponent ... componentsToSubscribe) {
    	
        // A null argument sends nothing. An empty array still sends a request with no components,
        // because the loop simply does not run.
        if (componentsToSubscribe == null) {
            return;
        }

        BNanoPermanentSubscriptionArg toSubscribe = new BNanoPermanentSubscriptionArg(getCurrentContext());
        for (BNanoBaseComponent componentToSubscribe : componentsToSubscribe) {
            toSubscribe.addComponent(componentToSubscribe);
            // The contains check keeps subscribed free of duplicates when
            // registerRequiredComponents runs again after status changes. Each component is still
            // added to the request every time.
            if (!subscribed.contains(componentToSubscribe)) {
                subscribed.add(componentToSubscribe);
            }
        }

        // All the given components go to the device in one request.
        ne2DeviceExt.requestNanoPermanentSubscription(toSubscribe);
    }

    /**
     * Unsubscribe all from permanent subscription.
     */
    protected void unsubscribeAllFromNanoDevice() {
        // The list is first copied to an array, because unsubscribeFromNanoDevice removes entries
        // from subscribed while looping over its argument.
        unsubscribeFromNanoDevice(subscribed.toArray(new BNanoBaseComponent[0]));
    }

    /**
     * Unsubscribe specified Nano Components.
     *
     * @param componentsToUnsubscribe Nano component to remove from permanent subscription.
     */
    protected void unsubscribeFromNanoDevice(BNanoBaseComponent ... componentsToUnsubscribe) {
        if (componentsToUnsubscribe == null) {
            return;
        }

        BNanoPermanentUnsubscriptionArg toUnsubscribe = new BNanoPermanentUnsubscriptionArg(getCurrentContext());
        for (BNanoBaseComponent componentToUnsubscribe : componentsToUnsubscribe) {
            toUnsubscribe.addComponent(componentToUnsubscribe);
            // Components that are not in the list are still sent in the unsubscribe request; only
            // the bookkeeping is skipped.
            if (subscribed.contains(componentToUnsubscribe)) {
                subscribed.remove(componentToUnsubscribe);
            }
        }

        ne2DeviceExt.requestNanoPermanentUnsubscription(toUnsubscribe);
    }

	@Override
	public void deactivated() {
		super.deactivated();
		// The base class is deactivated first, then every recorded component is unsubscribed,
		// which leaves subscribed empty.
		unsubscribeAllFromNanoDevice();
	}

	/**
	 * Labels with property values.
	 */
	BLabel lblCommunicationStatus;
	BLabel lblStatus;
	BLabel lblDeviceName;
	BLabel lblDeviceModel;
	BLabel lblSerialNumber;
	BLabel lblOsVersion;
	BLabel lblIOs;
	BLabel lblInterfaces;
	BLabel lblCurrentTime;
	BLabel lblUptime;
	BLabel lblCpuLoad;
	BLabel lblAvailableDatapoints;

	private void updateCommunicationStatus() {
		
		// The four known ordinals map to texts. Connected splits into two texts on the loading
		// flag, and both disconnected states share one text. Any other ordinal keeps "--".
		BConnectionStatus connectionStatus = ne2DeviceExt.getConfig().getCommunicationSettings().getStatus();
		
		String status = "--";
		
		switch(connectionStatus.getOrdinal()) {
		case BConnectionStatus.CONNECTED:{
			status = ne2DeviceExt.getApplicationIsLoading() ? LEX.get("Info.communicationStatus.connected.loading", "Connected (Loading in Progress)") : 
				LEX.get("Info.communicationStatus.connected.ready", "Connected (Ready)");
			break;
		}
		case BConnectionStatus.CONNECTING:{
			status = LEX.get("Info.communicationStatus.connecting", "Connecting");			
			break;
		}
		case BConnectionStatus.DISCONNECTED:
		case BConnectionStatus.PERMANENTLY_DISCONNECTED:{
			status = LEX.get("Info.communicationStatus.disconnected", "Disconnected");
			break;
		}
		}
		
		lblCommunicationStatus.setText(LEX.getText("Info.communicationStatus", new Object[] {status}));
	}

	private void updateDeviceName() {
				
		String deviceName = "--";
		
		// A missing slot or a value of an unexpected type throws inside the try; the catch
		// swallows it and the label keeps "--". The other update methods use the same fallback.
		try {
			if(platformComp != null) {				
				deviceName = ((BStatusString)platformComp.get("deviceName")).getValue();				
			}
		} 
		catch(Exception exception) {  }
		
		lblDeviceName.setText(LEX.getText("Info.deviceName", new Object[] {deviceName}));
	}
	
	private void updateDeviceModel() {
				
		String deviceModel = "--";
		
		try {
			if(softwareManager != null) {				
				deviceModel = softwareManager.getModel();				
			}
		} 
		catch(Exception exception){  }
		
		lblDeviceModel.setText(LEX.getText("Info.deviceModel", new Object[] {deviceModel}));
	}

	private void updateSerialNumber() {
				
		String serialNo = "--";
		
		try {
			if(softwareManager != null) {
				// The serial number is formatted with no decimals, so a value of 1234567.0 prints
				// as 1234567 rather than with a fraction or exponent.
				serialNo = String.format("%.0f", softwareManager.getSerialNumber());				
			}
		} 
		catch(Exception exception) {  }
		
		lblSerialNumber.setText(LEX.getText("Info.serialNumber", new Object[] {serialNo}));
	}
	
	private void updateOsVersion() {
				
		String osVersion = "--";
		
		try {
			if(softwareManager != null) {				
				osVersion = softwareManager.getOSVersion();				
			}
		} 
		catch(Exception exception) {  }
		
		lblOsVersion.setText(LEX.getText("Info.osVersion", new Object[] {osVersion}));
	}
	
	/**
	 * Returns the text before the first endCharacter, or the whole text when that character is
	 * absent. A null or empty input comes back unchanged. For example, "abc (x)" with '(' gives
	 * "abc ", which callers then trim.
	 */
	private String substringBefore(String in, char endCharacter) {
		
		if(in == null || in.isEmpty())
			return in;
		
		int posEndChar = in.indexOf(endCharacter);
		
		return posEndChar == -1 ? in : in.substring(0, posEndChar);
	}
	
	private void updateIOs() {
		
		String strAO = "--";
		String strDO = "--";		
		String strTO = "--";
		String strUI = "--";
		String strDI = "--";
				
		try {
			if(platformComp != null) {
								
				// Each value's toString is cut before '(' and trimmed. The five reads run in
				// order, so if one fails, the earlier strings keep their values and the later ones
				// stay "--".
				strAO = substringBefore(platformComp.get("analogOutputs").toString(), '(').trim();
				strDO = substringBefore(platformComp.get("digitalOutputs").toString(), '(').trim();							 
				strTO = substringBefore(platformComp.get("triacOutputs").toString(), '(').trim();
				strUI = substringBefore(platformComp.get("universalInputs").toString(), '(').trim();							 
				strDI = substringBefore(platformComp.get("digitalInputs").toString(), '(').trim();																
			}
		} 
		catch(Exception exception) {  }
		
		// The five counts are passed in the order AO, DO, TO, UI, DI, and the lexicon pattern's
		// placeholders follow that order.
		lblIOs.setText(LEX.getText("Info.IO", new Object[] {strAO, strDO, strTO, strUI, strDI}));		
	}
		
	private void updateStatus() {
		
		String status = "--";
		
		try {
		
			// deviceStatusRange is set in the same branch that sets systemComp, so a non-null
			// systemComp means the range is available.
			if(systemComp != null)
				status = deviceStatusRange.getDisplayTag(((BStatusEnum)systemComp.get("deviceStatus")).getValue().getOrdinal(), getCurrentContext());
		} 
		catch(Exception exception) {  }	
		
		lblStatus.setText(LEX.getText("Info.deviceStatus", new Object[] {status}));
	}
	
	private void updateInterfaces() {
		
		String serialPorts = "--";
		String ethernet = "--";
				
		try {
			if(platformComp != null) {				
				serialPorts = substringBefore(((BStatusString)platformComp.get("serialPorts")).getValue(), '(').trim();				
			}			
			// This read is outside the null check. When platformComp is null it throws, and the
			// catch leaves ethernet as "--".
			ethernet = ((BStatusString)platformComp.get("ethernetInterfaces")).getValue().trim();
		} 
		catch(Exception exception) {  }
		
		lblInterfaces.setText(LEX.getText("Info.interfaces", new Object[] {serialPorts, ethernet}));
	}
	
	private void updateCurrentTime() {
		
		String currentTime = "--";
		
		try {
			if(timeComp != null) {				
				currentTime = timeComp.get("currentTime").toString();				
			}
		} 
		catch(Exception exception) {  }
		
		lblCurrentTime.setText(LEX.getText("Info.currentTime", new Object[] {currentTime}));
	}
	
	private void updateUptime() {
		
		String strDays = "--";
		String strHours = "--";
		String strMinutes = "--";
		String strSeconds = "--";
				
		try {
			if(performanceComp != null) {
			
				// The numeric value is cast to int, dropping any fraction, and is treated as
				// seconds by the divisions below.
				int intUptime = (int) ((BStatusNumeric)performanceComp.get("uptime")).getNumeric();
				
				// Days, hours, minutes and seconds are peeled off with division and remainder. For
				// example, 90061 gives 1 day with 3661 left, then 1 hour with 61 left, then 1
				// minute and 1 second, shown as "1", "01", "01", "01". Only the day count is left
				// unpadded.
				int days = intUptime / 86400;
				strDays = String.valueOf(days);
				intUptime %= 86400;
				
				int hours = intUptime / 3600;
				strHours = String.format("%02d", hours);
				intUptime %= 3600;
				
				int minutes = intUptime / 60;
				strMinutes = String.format("%02d", minutes);
				intUptime %= 60;
				
				int seconds = intUptime;
				strSeconds = String.format("%02d", seconds);
			}
			
		} 
		catch(Exception exception) {  }
		
		lblUptime.setText(LEX.getText("Info.uptime", new Object[] {strDays, strHours, strMinutes, strSeconds}));
	}
	
	private void updateCpuLoad() {
		
		String cpuLoad = "--";
		
		try {
			if(performanceComp != null) {				
				// The int cast truncates toward zero, so a usage of 37.9 displays as 37.
				cpuLoad = String.valueOf((int)((BStatusNumeric)performanceComp.get("cpuUsage")).getValue());
			}			
		} 
		catch(Exception exception) {  }
		
		lblCpuLoad.setText(LEX.getText("Info.cpuLoad", new Object[] {cpuLoad}));
	}
	
	private void updateAvailableDatapoints() {
		
		String availableDatapoints = "--";
		
		try {
			if(licenseComp != null) {
				// As with CPU load, the count is truncated to an int before display.
				availableDatapoints = String.valueOf((int)((BStatusNumeric)licenseComp.get("availableDataPoints")).getValue());			
			}
		} 
		catch(Exception exception) {  }
		
		lblAvailableDatapoints.setText(LEX.getText("Info.availableDatapoints", new Object[] {availableDatapoints}));
	}
		
	/**
	 * Refreshes every label that shows a device value from the registered components.
	 */
	private void updateDeviceLabels() {
		// Communication status is not refreshed here; both callers in handleComponentEvent update
		// it themselves before re-registering components.
		updateStatus();
		updateDeviceName();
		updateDeviceModel();
		updateSerialNumber();
		updateOsVersion();
		updateIOs();
		updateInterfaces();
		updateCurrentTime();
		updateUptime();
		updateCpuLoad();
		updateAvailableDatapoints();
	}

	@Override
    public void handleComponentEvent(BComponentEvent event) {

		// The base class sees every event first. Only property changes go on to the dispatch
		// below.
		super.handleComponentEvent(event);
    	
        // Only property changes are handled; every other event returns here after the base class
        // has seen it.
        int eventId = event.getId();
        
        /** Property change event. */
        if (eventId != BComponentEvent.PROPERTY_CHANGED) {
            return;
        }

        BObject value = event.getValue();

        BComponent sourceComponent = event.getSourceComponent();
                
        Slot sourceSlot = event.getSlot();

        Type sourceType = sourceComponent.getType();

        // The source is tested in this order: communication settings, then the device extension,
        // then the device's own components.
        if(event.getSourceComponent().getType().is(BNanoConfigComms.TYPE)) {
        
        	if(sourceSlot.equals(BNanoConfigComms.status)) {
        		
        		// Order matters here. The status label is updated first, then the components are
        		// resolved again, which may clear them or subscribe anew, and finally every label
        		// is refreshed from the new state.
        		updateCommunicationStatus();
        		registerRequiredComponents();
        		updateDeviceLabels();
        	}        	
        }
        else if(event.getSourceComponent().getType().is(BNe2DeviceExt.TYPE)){
			
			// The loading flag feeds isApplicationLoaded, so a change to it runs the same
			// three-step refresh as a status change.
			if(sourceSlot.equals(BNe2DeviceExt.applicationIsLoading)) {
           			           			
				updateCommunicationStatus();
				registerRequiredComponents();        		
				updateDeviceLabels();
        	}
		}
    	else if(event.getSourceComponent().getType().is(BNanoBaseComponent.TYPE)) {
    		
    		BNanoBaseComponent nanoBaseComponent = (BNanoBaseComponent)sourceComponent;
    		
    		// Components are told apart by their origin name from the library. Origins not listed
    		// here are ignored, and the slot name then picks the single label to refresh.
    		switch(nanoBaseComponent.getOriginNameFromLibrary()) {
    		case "Framework.Core.SystemServices.DeviceService":{
    			
        		if(sourceSlot.getName().equals("deviceStatus")){
        			
        			updateStatus();
        		}
    			break;
    		}
    		case "Framework.Core.Schema.Platform":{
    			
    			if(sourceSlot.getName().equals("deviceName")) {

    				updateDeviceName();
    				break;
    			}
    			
    			// The suffix test covers all five input and output slots read by updateIOs, and
    			// all five are refreshed together. Any other Platform slot with either suffix also
    			// triggers the refresh.
    			if(sourceSlot.getName().endsWith("Inputs") || sourceSlot.getName().endsWith("Outputs")) {
    				
    				updateIOs();
    				break;
    			}
    			
    			if(sourceSlot.getName().equals("serialPorts") || sourceSlot.getName().equals("ethernetInterfaces")) {
    				
    				updateInterfaces();
    				break;
    			}
    			
    			// Any other Platform slot change is ignored.
    			break;
    		}
    		case "Framework.Core.Schema.PlatformTime":{
    			
    			if(sourceSlot.getName().equals("currentTime")) {
    			
    				updateCurrentTime();
    			}
    			break;
    		}
    		case "Framework.Core.Schema.PlatformPerformance":{
    			
    			if(sourceSlot.getName().equals("uptime")) {
    				
    				updateUptime();
    				// The break ends the case once uptime is handled, so the cpuUsage test is
    				// skipped.
    				break;
    			}
    			if(sourceSlot.getName().equals("cpuUsage")) {
    				
    				updateCpuLoad();
    			}
    			break;
    		}
    		case "Framework.Core.SystemServices.LicenseService":{
    			
    			if(sourceSlot.getName().equals("availableDataPoints")) {
    				
    				updateAvailableDatapoints();
    			}
    			break;
    		}
    		}
		}
    }
		
	/**
	 * Device
	 */
	BNe2DeviceExt ne2DeviceExt;
	
	/**
	 * Device components and software manager shown on the page.
	 */
	BNanoComponent systemComp;
	BNanoComponent platformComp;
	BNanoComponent performanceComp;
	BNanoComponent timeComp;
	BNanoComponent licenseComp;
	/**
	 * Set on every registerRequiredComponents call, even when the component fields below are
	 * cleared.
	 */
	BSoftwareManager softwareManager;
	
	/** Label enum ranges. */	
	BEnumRange deviceStatusRange;	
	
	Context context;
	
	/**
	 * Keeps the order in which components were first subscribed, with no duplicates.
	 * unsubscribeAllFromNanoDevice drains it.
	 */
	ArrayList<BNanoBaseComponent> subscribed = new ArrayList<>();
}
