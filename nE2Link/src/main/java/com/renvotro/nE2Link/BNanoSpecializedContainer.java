/*
 * Declares a separate Niagara component type that adds nothing to BNanoContainer, so it behaves
 * exactly like its parent type.
 */
package com.renvotro.nE2Link;

import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

@NiagaraType
public class BNanoSpecializedContainer
        extends BNanoContainer
{
    //region 0 /*--------Type--------*/

    public Type getType() { return TYPE; }
    public static final Type TYPE = Sys.loadType(BNanoSpecializedContainer.class);

    //endregion 0 /*--------Type--------*/


    /**
     * Public no-arg constructor
     */
    public BNanoSpecializedContainer() {}
}
