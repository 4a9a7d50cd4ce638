// Stand-in for the Niagara host API (javax.baja.workbench.view.BWbComponentView): a view on a component
// that gets the component events it registered for (handleComponentEvent) while it is active, one at a
// time on the Workbench thread (BWbView.flushEvents() waits for them). The registered components are
// subscribed (a Subscriber) until the next load or deactivated().
package javax.baja.workbench.view;

import java.util.IdentityHashMap;
import java.util.Map;
import java.util.logging.Level;

import javax.baja.sys.BComponent;
import javax.baja.sys.BComponentEvent;
import javax.baja.sys.BObject;
import javax.baja.sys.Context;
import javax.baja.sys.Subscriber;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BWbComponentView extends BWbView
{
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BWbComponentView.class);

  /** Loading drops the registrations of the previous load. */
  public void loadValue(BObject value, Context cx) throws Exception
  {
    unregisterAll();
    super.loadValue(value, cx);
  }

  public void deactivated()
  {
    super.deactivated();
    unregisterAll();
  }

  private void unregisterAll()
  {
    synchronized (depths)
    {
      for (BComponent c : depths.keySet()) subscriber.unsubscribe(c);
      depths.clear();
    }
  }

  public void registerForComponentEvents(BComponent c) { registerForComponentEvents(c, 0); }

  /** Events of c and of its descendants down to depth levels (0: c alone) reach handleComponentEvent. */
  public void registerForComponentEvents(BComponent c, int depth)
  {
    synchronized (depths)
    {
      Integer had = depths.get(c);
      if (had != null && had >= depth) return;
      depths.put(c, depth);
      subscriber.subscribe(c);
      if (depth > 0) for (BComponent kid : c.getChildren(BComponent.class)) registerForComponentEvents(kid, depth - 1);
    }
  }

  public void registerForComponentEvents(BComponent[] cs, int depth)
  {
    for (BComponent c : cs) registerForComponentEvents(c, depth);
  }

  public void handleComponentEvent(BComponentEvent event) { }

  private void deliver(BComponentEvent event)
  {
    BComponent source = event.getSourceComponent();
    synchronized (depths)
    {
      Integer depth = depths.get(source);
      if (depth == null) return;
      Object v = event.getValue();
      if (event.getId() == BComponentEvent.PROPERTY_ADDED && depth > 0 && v instanceof BComponent)
        registerForComponentEvents((BComponent) v, depth - 1);
    }
    if (!isActive()) return;
    try { handleComponentEvent(event); }
    catch (RuntimeException e) { LOG.log(Level.SEVERE, "handleComponentEvent failed in " + getType(), e); }
  }

  private final Map<BComponent, Integer> depths = new IdentityHashMap<>();
  private final Subscriber subscriber = new Subscriber()
  {
    public void event(BComponentEvent event) { UI.execute(() -> deliver(event)); }
  };
}
