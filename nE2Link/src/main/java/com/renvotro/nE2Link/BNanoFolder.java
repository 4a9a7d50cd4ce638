package com.renvotro.nE2Link;

import javax.baja.agent.AgentList;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.BComponent;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * <p>This class represents a Nano Folder object.
 * A Nano Folder may contain other Folder objects and Nano objects.
 *
 * @see BNanoBaseComponent
 */
@NiagaraType
public class BNanoFolder extends BNanoBaseComponent {

  // <editor-fold defaultstate="collapsed" desc="Type Defintion">
  @Override
  public Type getType() {
    return TYPE;
  }
  public static final Type TYPE = Sys.loadType(BNanoFolder.class);

  // </editor-fold>

  // <editor-fold defaultstate="collapsed" desc="Parent Child Legal">
  /**
   * A {@link BNanoComponent} or an {@link BNanoFolder} can be children.
   */
  @Override
  public boolean isChildLegal(BComponent child) {
    // Type.is matches subtypes, so BNanoEquipment passes as a BNanoComponent.
    return (
      child.getType().is(BNanoComponent.TYPE) ||
      child.getType().is(BNanoFolder.TYPE)
    );
  }

  // </editor-fold>

  // <editor-fold desc="Overriden Agents">
  /**
   * Puts the wire sheet at the top of the views.
   */
  @Override
  public AgentList getAgents(Context cx) {
    AgentList agents = super.getAgents(cx);
    // The wire sheet becomes the first, default view. The id string must match the wire sheet
    // agent's type spec.
    agents.toTop("wiresheet:WireSheet");
    return agents;
  }

  // </editor-fold>
}
