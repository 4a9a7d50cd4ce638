// Stand-in for the Niagara host API (javax.baja.sys.BLink): a link held by its target component; the source is
// named by a handle ORD (values do not flow along links in this stand-in).
package javax.baja.sys;

import javax.baja.naming.BOrd;

public final class BLink extends BStruct
{
  public static final Property sourceOrd = newProperty(0, BOrd.DEFAULT, null);
  public static final Property sourceSlotName = newProperty(0, "", null);
  public static final Property targetSlotName = newProperty(0, "", null);

  public BLink() {}

  BLink(BComponent source, String sourceSlot, String targetSlot)
  {
    set(sourceOrd, source.getHandleOrd());
    setString(sourceSlotName, sourceSlot);
    setString(targetSlotName, targetSlot);
    this.source = source;
  }

  public BOrd getSourceOrd() { return (BOrd) get(sourceOrd); }

  public String getSourceSlotName() { return getString(sourceSlotName); }

  public String getTargetSlotName() { return getString(targetSlotName); }

  public BComponent getSourceComponent()
  {
    if (source != null) return source;
    try
    {
      BObject o = getSourceOrd().resolve(getTargetComponent()).get();
      return o instanceof BComponent ? (BComponent) o : null;
    }
    catch (RuntimeException e) { return null; }
  }

  public BComponent getTargetComponent() { return getParentComponent(); }

  public Slot getSourceSlot()
  {
    BComponent s = getSourceComponent();
    return s == null ? null : s.getSlot(getSourceSlotName());
  }

  public Slot getTargetSlot()
  {
    BComponent t = getTargetComponent();
    return t == null ? null : t.getSlot(getTargetSlotName());
  }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BLink.class);

  private BComponent source;
}
