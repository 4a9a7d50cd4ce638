package com.renvotro.nE2Link;

import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.BComponent;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * Nano interface container.
 */
@NiagaraType
public class BNanoInterfaces extends BNanoBaseComponent {

	// <editor-fold defaultstate="collapsed" desc="Type Defintion">
	@Override
	public Type getType() {
		return TYPE;
	}
	public static final Type TYPE = Sys.loadType(BNanoInterfaces.class);
	// </editor-fold>
	/**
	 * Any component is a legal child.
	 */
	@Override
	public boolean isChildLegal(BComponent child) {
		// There is no type check here, unlike BNanoFolder and BNanoContainer: any component, nano
		// or not, is accepted.
		return true;
	}

}
