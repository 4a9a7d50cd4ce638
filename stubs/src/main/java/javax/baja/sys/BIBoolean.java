// Stand-in for the Niagara host API (javax.baja.sys.BIBoolean): anything with a boolean value.
package javax.baja.sys;

public interface BIBoolean
{
  Type TYPE = Sys.loadType(BIBoolean.class);

  boolean getBoolean();
}
