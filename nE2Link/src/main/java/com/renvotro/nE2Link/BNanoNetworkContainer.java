package com.renvotro.nE2Link;

import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * A {@link BNanoContainer} for networks.
 */
@NiagaraType
public class BNanoNetworkContainer extends BNanoContainer {

  // <editor-fold desc="Type Defintion">

  @Override
  public Type getType() {
    return TYPE;
  }
  /**
   * It keeps all child and parent rules of BNanoContainer, including the root exception.
   */
  public static final Type TYPE = Sys.loadType(BNanoNetworkContainer.class);

  // </editor-fold>

}
