// Stand-in for the Niagara host API (javax.baja.util.BNameMap): type of a component's display-name map (the
// stand-in keeps display names with the slots themselves; see BComponent.setDisplayName).
package javax.baja.util;

import javax.baja.sys.BObject;
import javax.baja.sys.BSimple;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public final class BNameMap extends BSimple
{
  public static final BNameMap DEFAULT = new BNameMap();

  private BNameMap() {}

  public String encodeToString() { return ""; }

  public BObject decodeFromString(String s) { return DEFAULT; }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BNameMap.class);
}
