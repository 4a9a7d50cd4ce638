// Stand-in for the Niagara host API (com.tridium.modbusTcp.BModbusTcpDevice): a Modbus TCP device component that can host extensions.
package com.tridium.modbusTcp;

import javax.baja.sys.BComponent;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BModbusTcpDevice extends BComponent
{
  public BModbusTcpDevice() {}

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BModbusTcpDevice.class);
}
