// Stand-in for the Niagara host API (javax.baja.sys.BAction): a value that, held by a dynamic property,
// makes that property invocable as an action (BComponent.getAction / invoke).
package javax.baja.sys;

public abstract class BAction extends BStruct
{
  public BValue getParameterDefault() { return null; }

  /** Runs the action on its component; by default calls the component's doX method for this slot name. */
  public BValue invoke(BComponent target, BValue arg, Context cx)
  {
    return target.dispatch(getName(), getParameterDefault() != null, arg, cx);
  }
}
