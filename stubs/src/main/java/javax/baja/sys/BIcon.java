// Stand-in for the Niagara host API (javax.baja.sys.BIcon): an icon named by the ORD of its image.
package javax.baja.sys;

import javax.baja.naming.BOrd;

public final class BIcon extends BSimple
{
  public static BIcon make(String ord) { return new BIcon(BOrd.make(ord)); }

  public static BIcon make(BOrd ord) { return new BIcon(ord); }

  public static BIcon std(String name) { return make("module://icons/x16/" + name); }

  private BIcon(BOrd ord) { this.ord = ord; }

  public String encodeToString() { return ord.toString(); }

  public BObject decodeFromString(String s) { return make(s); }

  public static final BIcon DEFAULT = std("object.png");

  private final BOrd ord;
}
