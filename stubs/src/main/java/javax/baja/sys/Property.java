// Stand-in for the Niagara host API (javax.baja.sys.Property): a slot holding a value.
package javax.baja.sys;

public final class Property extends Slot
{
  Property(String name, Class<?> owner, int flags, BValue def, int typeAccess, BFacets facets)
  {
    super(name, owner, flags, facets);
    this.def = def;
    this.typeAccess = typeAccess;
  }

  public boolean isProperty() { return true; }

  /** Type of the value: the current value for dynamic properties, the default for frozen ones. */
  public Type getType()
  {
    BValue v = rec != null ? rec.value : def;
    return v != null ? v.getType() : Sys.loadType(BValue.class);
  }

  /** 0 boolean, 2 int, 3 long, 4 float, 5 double, 6 String, 7 BValue. */
  public int getTypeAccess() { return typeAccess; }

  final BValue def;
  final int typeAccess;
}
