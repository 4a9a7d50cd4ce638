package com.renvotro.nE2Link;

import com.tridium.file.types.bog.BBogSpace;

import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.BComponent;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * A form container for the Nano N4.
 */
@NiagaraType
public class BNanoContainer extends BNanoBaseComponent {

	// <editor-fold defaultstate="collapsed" desc="Type Defintion">
	@Override
	public Type getType() {
		return TYPE;
	}
	public static final Type TYPE = Sys.loadType(BNanoContainer.class);
	// </editor-fold>

	// <editor-fold defaultstate="collapsed" desc="Parent Child Legal">

	/**
	 * Containers, nano components and folders are legal children.
	 */
	@Override
	public boolean isChildLegal(BComponent child) {
		// Type.is matches subtypes, so BNanoNetworkContainer and other container, component and
		// folder subtypes pass. Everything else is refused.
		if (child.getType().is(TYPE) || (child.getType().is(BNanoComponent.TYPE)) || (child.getType().is(BNanoFolder.TYPE)))
			{
				return true;
			}
		else 
		    return false;
		
	}

	/**
	 * Overridden from {@link com.renvotro.nE2Link.BNanoBaseComponent#isParentLegal(BComponent)}.
	 * In a station (outside of a bog space), a root "Framework.Core.Container" that is not a
	 * library component and has no parent index is also legal directly under a
	 * {@link BNe2DeviceExt}.
	 */
	@Override
	public boolean isParentLegal(BComponent parent) {
		// Outside a station, or when the parent sits in a bog space, every parent is accepted.
		if (Sys.isStation() && (parent == null || !(parent.getComponentSpace() instanceof BBogSpace))) {
			// Exception case for the root Framework.Core.Container
			boolean isRoot = !this.getIsLibraryComponent()
				&& this.getOriginNameFromLibrary().equals("Framework.Core.Container")
				&& this.getParentGlobalIndex() == -1;
			// The base rule applies first. Only a root container may also sit directly on the
			// device extension.
			return super.isParentLegal(parent) || (isRoot && (parent instanceof BNe2DeviceExt));
		}

		return true;
	}

	// </editor-fold>
}
