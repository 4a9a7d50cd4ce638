package com.renvotro.nE2Link;

import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * The niagara representation of a nano equipment.
 */
@NiagaraType
public class BNanoEquipment extends BNanoComponent {

	// <editor-fold defaultstate="collapsed" desc="Type Defintion">
	@Override
	public Type getType() {
		return TYPE;
	}
	/**
	 * As a BNanoComponent subtype it passes the child checks of BNanoContainer and BNanoFolder.
	 */
	public static final Type TYPE = Sys.loadType(BNanoEquipment.class);
	// </editor-fold>

}
