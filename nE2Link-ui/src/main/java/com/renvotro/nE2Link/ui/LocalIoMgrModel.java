package com.renvotro.nE2Link.ui;

import javax.baja.workbench.mgr.MgrModel;

/**
 * Rows of the local IO folder manager: the children of the nano component it is loaded on.
 */
public class LocalIoMgrModel extends MgrModel {

	public LocalIoMgrModel(BLocalIoFolderManager manager) {
		super(manager);
	}
}
