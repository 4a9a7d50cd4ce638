// Stand-in for the Niagara host API (javax.baja.naming.OrdTarget): the object an ORD resolved to.
package javax.baja.naming;

import javax.baja.sys.BObject;

public class OrdTarget
{
  public OrdTarget(BObject target) { this.target = target; }

  /** A target for a component tree that is not mounted in a station. */
  public static OrdTarget unmounted(BObject root) { return new OrdTarget(root); }

  public BObject get() { return target; }

  private final BObject target;
}
