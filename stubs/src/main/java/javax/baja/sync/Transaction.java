// Stand-in for the Niagara host API (javax.baja.sync.Transaction): a Context grouping changes; the stand-in
// applies each change at once, so end() has nothing left to do.
package javax.baja.sync;

import javax.baja.sys.BComponent;
import javax.baja.sys.BasicContext;
import javax.baja.sys.Context;

public class Transaction extends BasicContext
{
  private Transaction(Context base) { super(base, null); }

  public static Context start(BComponent c, Context cx) { return new Transaction(cx); }

  public static void end(BComponent c, Context tx) throws Exception {}
}
