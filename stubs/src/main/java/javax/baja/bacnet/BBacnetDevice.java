// Stand-in for the Niagara host API (javax.baja.bacnet.BBacnetDevice): a BACnet device component that can host extensions.
package javax.baja.bacnet;

import javax.baja.sys.BComponent;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BBacnetDevice extends BComponent
{
  public BBacnetDevice() {}

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BBacnetDevice.class);
}
