// Stand-in for the Niagara host API (javax.baja.sys.SlotCursor): iterates slots of a BComplex with their values.
package javax.baja.sys;

import java.util.List;

public final class SlotCursor<T extends Slot>
{
  SlotCursor(List<BComplex.Rec> recs) { this.recs = recs; }

  public boolean next() { return ++i < recs.size(); }

  public Property property() { return (Property) recs.get(i).slot; }

  public BObject get() { return recs.get(i).value; }

  private final List<BComplex.Rec> recs;
  private int i = -1;
}
