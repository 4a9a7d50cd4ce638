// Stand-in for the Niagara host API (javax.baja.sys.Slot): a named member of a BComplex (property or action).
package javax.baja.sys;

public abstract class Slot
{
  Slot(String name, Class<?> owner, int flags, BFacets facets)
  {
    this.name = name;
    this.owner = owner;
    this.defaultFlags = flags;
    this.facets = facets == null ? BFacets.NULL : facets;
  }

  /** Frozen slots are named after the static field holding them, found on first use. */
  public String getName()
  {
    if (name == null && owner != null) BComplex.frozenSlots(owner);
    return name;
  }

  public boolean isProperty() { return false; }

  public boolean isAction() { return false; }

  public boolean isTopic() { return false; }

  public Property asProperty() { return this instanceof Property ? (Property) this : null; }

  public boolean isFrozen() { return rec == null; }

  public BFacets getFacets() { return rec != null ? rec.facets : facets; }

  public int getDefaultFlags() { return rec != null ? rec.flags : defaultFlags; }

  public String toString() { return getName(); }

  volatile String name;
  final Class<?> owner;
  final int defaultFlags;
  final BFacets facets;
  BComplex.Rec rec; // the instance record of a dynamic slot, null for frozen slots
}
