// Stand-in for the Niagara host API (javax.baja.sys.BValue): a value that can sit in a property.
package javax.baja.sys;

public abstract class BValue extends BObject
{
  public abstract BValue newCopy();

  public boolean isComponent() { return false; }
}
