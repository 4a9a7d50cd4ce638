// Stand-in for the Niagara host API (javax.baja.sys.BStation): root component of a station (see Sys.startStation).
package javax.baja.sys;

public class BStation extends BComponent
{
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BStation.class);
}
