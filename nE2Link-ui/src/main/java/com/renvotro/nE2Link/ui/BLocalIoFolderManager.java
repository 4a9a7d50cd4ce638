/*
 * Provides a Workbench folder manager registered as the preferred view for nE2Link:NanoComponent.
 * It plugs in LocalIoMgrController and LocalIoMgrModel, uses plain BFolder as the folder type and
 * supplies no tag dictionary.
 */
package com.renvotro.nE2Link.ui;

import com.renvotro.nE2Link.ui.controllers.LocalIoMgrController;

import javax.baja.gx.Graphics;
import javax.baja.nre.annotations.AgentOn;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.util.BFolder;
import javax.baja.workbench.mgr.MgrController;
import javax.baja.workbench.mgr.MgrModel;
import javax.baja.workbench.mgr.MgrTagDictionary;
import javax.baja.workbench.mgr.folder.BFolderManager;

@NiagaraType(agent = @AgentOn(types="nE2Link:NanoComponent", defaultAgent=AgentOn.Preference.PREFERRED))
public class BLocalIoFolderManager extends BFolderManager{

	public Type getType() {
		return TYPE;
	}
	
	public static final Type TYPE = Sys.loadType(BLocalIoFolderManager.class);
	
	protected MgrController makeController() {
		return new LocalIoMgrController(this);
	}
	
	protected MgrModel makeModel() {
		return new LocalIoMgrModel(this);
	}
		
	public Type getFolderType() {
		return BFolder.TYPE;
	}

	protected MgrTagDictionary makeTagDictionary() {
		// Returning null means this manager supplies no tag dictionary.
		return null;
	}

	@Override
	public void paint(Graphics g) {
		// Painting holds this manager's lock, so it never runs at the same time as other code
		// synchronized on the same object.
		synchronized(this) {
			super.paint(g);
		}
	}
}
