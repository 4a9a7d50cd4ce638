// Stand-in for the Niagara host API (javax.baja.sys.Action): an invocable slot of a BComponent.
package javax.baja.sys;

public final class Action extends Slot
{
  Action(String name, Class<?> owner, int flags, BValue paramDefault, BFacets facets)
  {
    super(name, owner, flags, facets);
    this.paramDefault = paramDefault;
  }

  public boolean isAction() { return true; }

  public BValue getParameterDefault() { return paramDefault; }

  public String getName() { return target != null ? target.getName() : super.getName(); }

  public boolean isFrozen() { return target == null; }

  public BFacets getFacets() { return target != null ? target.getFacets() : super.getFacets(); }

  public int getDefaultFlags() { return target != null ? target.getDefaultFlags() : super.getDefaultFlags(); }

  final BValue paramDefault;
  Property target; // for the action view of a dynamic property holding a BAction
}
