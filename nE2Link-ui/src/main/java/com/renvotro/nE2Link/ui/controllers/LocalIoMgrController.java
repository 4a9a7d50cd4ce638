package com.renvotro.nE2Link.ui.controllers;

import com.renvotro.nE2Link.ui.BLocalIoFolderManager;

import javax.baja.workbench.mgr.MgrController;

/**
 * User actions of the local IO folder manager (the host's folder commands, such as New Folder).
 */
public class LocalIoMgrController extends MgrController {

	public LocalIoMgrController(BLocalIoFolderManager manager) {
		super(manager);
	}
}
