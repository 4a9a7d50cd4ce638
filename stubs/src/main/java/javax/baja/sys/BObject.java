// Stand-in for the Niagara host API (javax.baja.sys.BObject): root of every B-type.
package javax.baja.sys;

import javax.baja.agent.AgentList;

public abstract class BObject
{
  public Type getType() { return Sys.loadType(getClass()); }

  public <T> T as(Class<T> cls) { return cls.cast(this); }

  public String getTypeDisplayName(Context cx) { return getType().getTypeName(); }

  public String toString(Context cx) { return getType().toString(); }

  public String toString() { return toString(null); }

  public boolean equivalent(Object o) { return equals(o); }

  public BIcon getIcon() { return BIcon.DEFAULT; }

  /**
   * Always empty here; Niagara fills agent lists from its registry.
   */
  public AgentList getAgents(Context cx) { return new AgentList(); }
}
