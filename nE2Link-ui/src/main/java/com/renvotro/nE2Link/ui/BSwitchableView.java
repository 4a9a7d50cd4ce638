package com.renvotro.nE2Link.ui;

import com.renvotro.nE2Link.BNe2DeviceExt;

import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.BComponent;
import javax.baja.sys.BObject;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.util.Lexicon;
import javax.baja.workbench.view.BWbComponentView;

/**
 * Base of the views that are switched inside the Ne2DeviceExt manager view. Loaded on the device
 * extension, it follows the extension's own slots (applicationIsLoading) and the connection status
 * of its communication settings, and gives its subclasses the nE2Link lexicon.
 */
@NiagaraType
public abstract class BSwitchableView extends BWbComponentView {

	@Override
	public Type getType() {
		return TYPE;
	}

	public static final Type TYPE = Sys.loadType(BSwitchableView.class);

	@Override
	public void doLoadValue(BObject value, Context cx) throws Exception {
		super.doLoadValue(value, cx);
		BNe2DeviceExt ext = (BNe2DeviceExt) value;
		registerForComponentEvents(new BComponent[] {ext, ext.getConfig().getCommunicationSettings()}, 0);
	}

	protected static final Lexicon LEX = Lexicon.make(BSwitchableView.class);
}
