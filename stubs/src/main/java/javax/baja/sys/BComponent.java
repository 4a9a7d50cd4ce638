// Stand-in for the Niagara host API (javax.baja.sys.BComponent): a complex with dynamic slots, actions, links,
// a place in a component space and the callbacks the host runs on add/remove/rename/set/start/stop.
package javax.baja.sys;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.logging.Level;
import java.util.logging.Logger;
import javax.baja.naming.BOrd;
import javax.baja.naming.SlotPath;
import javax.baja.space.BComponentSpace;
import javax.baja.util.BFormat;
import javax.baja.util.IFuture;

/**
 * Adds dynamic slots, actions, links and a lifecycle on top of the slot records. Add, remove and
 * rename check first, rebuild the record list under the lock, then run the matching callback and
 * fire an event to each subscriber. A child component added to a mounted parent is mounted with
 * its subtree and started if the parent runs, and removal stops and unmounts it first; started()
 * runs only in a station. Actions go to a doX method picked by reflection, or to the BAction held
 * by a dynamic property, and ASYNC ones run on a small daemon pool. A link child registers a knob
 * on its source component.
 */
public class BComponent extends BComplex
{
  public BComponent() {}

  protected static Action newAction(int flags, BFacets facets) { return new Action(null, caller(), flags, null, facets); }

  protected static Action newAction(int flags, BValue paramDefault, BFacets facets) { return new Action(null, caller(), flags, paramDefault, facets); }

  public boolean isComponent() { return true; }

  public String toString(Context cx) { return getName() != null ? getName() : getType().toString(); }

  //region callbacks the project overrides

  public void started() throws Exception {}

  public void stopped() throws Exception {}

  public void changed(Property p, Context cx) {}

  public void checkAdd(String name, BValue value, int flags, BFacets facets, Context cx) {}

  public void added(Property p, Context cx) {}

  public void checkRemove(Property p, Context cx) {}

  public void removed(Property p, BValue oldValue, Context cx) {}

  public void checkRename(Property p, String newName, Context cx) {}

  public void renamed(Property p, String oldName, Context cx) {}

  public void knobAdded(Knob knob, Context cx) {}

  public void knobRemoved(Knob knob, Context cx) {}

  public boolean isChildLegal(BComponent child) { return true; }

  public boolean isParentLegal(BComponent parent) { return true; }

  public boolean isComponentReadonly() { return false; }

  public BValue getActionParameterDefault(Action action)
  {
    BValue d = action.getParameterDefault();
    return d == null ? null : d.newCopy();
  }

  /** Runs an ASYNC action; by default on another thread. */
  public IFuture post(Action action, BValue arg, Context cx)
  {
    ASYNC.execute(() -> {
      try { doInvoke(action, arg, cx); }
      catch (Throwable t) { LOG.log(Level.SEVERE, "Action " + action.getName() + " on " + getSlotPath() + " failed", t); }
    });
    return null;
  }

  protected LinkCheck doCheckLink(BComponent source, Slot sourceSlot, Slot targetSlot, Context cx) { return LinkCheck.makeValid(); }

  public final LinkCheck checkLink(BComponent source, Slot sourceSlot, Slot targetSlot, Context cx)
  {
    return doCheckLink(source, sourceSlot, targetSlot, cx);
  }

  //endregion

  //region dynamic slots

  public final Property add(String name, BValue value) { return add(name, value, 0, null, null); }

  public final Property add(String name, BValue value, int flags) { return add(name, value, flags, null, null); }

  public final Property add(String name, BValue value, Context cx) { return add(name, value, 0, null, cx); }

  public final Property add(String name, BValue value, int flags, Context cx) { return add(name, value, flags, null, cx); }

  public final Property add(String name, BValue value, int flags, BFacets facets, Context cx)
  {
    if (value == null) throw new NullPointerException("Null value for " + name);
    if (name == null) name = unusedName(value);
    if (!SlotPath.isValidName(name)) throw new BajaRuntimeException("Illegal slot name: " + name);
    if (facets == null) facets = BFacets.NULL;
    if (value instanceof BComponent)
    {
      BComponent kid = (BComponent) value;
      if (!kid.isParentLegal(this)) throw new BajaRuntimeException(kid.getType() + " is not legal under " + getType());
      if (!isChildLegal(kid)) throw new BajaRuntimeException(getType() + " does not accept a child of " + kid.getType());
    }
    Property p = new Property(name, null, flags, null, 7, facets);
    value = adopt(value, p);
    checkAdd(name, value, flags, facets, cx);
    Rec r = new Rec(this, p, value, flags, facets);
    p.rec = r;
    synchronized (lock)
    {
      if (rec(name) != null) throw new BajaRuntimeException("Duplicate slot name: " + name);
      List<Rec> l = new ArrayList<>(recs());
      l.add(r);
      publish(l);
    }
    attach(value, p);
    if (value instanceof BComponent && space != null) ((BComponent) value).mountTree(space);
    if (value instanceof BLink) linkAdded((BLink) value, cx);
    added(p, cx);
    fire(BComponentEvent.PROPERTY_ADDED, p, value);
    if (value instanceof BComponent && running) ((BComponent) value).startTree();
    return p;
  }

  /** The name Niagara gives an unnamed child: its type name, lower-cased, numbered when taken. */
  private String unusedName(BValue value)
  {
    String base = value.getType().getTypeName();
    base = Character.toLowerCase(base.charAt(0)) + base.substring(1);
    synchronized (lock)
    {
      String name = base;
      for (int i = 1; rec(name) != null; i++) name = base + i;
      return name;
    }
  }

  public final void remove(String name)
  {
    Property p = getProperty(name);
    if (p == null) throw new BajaRuntimeException("No property '" + name + "' on " + getType());
    remove(p, null);
  }

  public final void remove(BComplex child) { remove(child.getPropertyInParent(), null); }

  public final void remove(Property p) { remove(p, null); }

  public final void remove(Property p, Context cx)
  {
    Rec r = dynamicRec(p);
    Property dp = (Property) r.slot;
    checkRemove(dp, cx);
    BValue v = r.value;
    if (v instanceof BComponent) { ((BComponent) v).stopTree(); ((BComponent) v).unmountTree(); }
    Knob knob = v instanceof BLink ? findKnob((BLink) v) : null;
    synchronized (lock)
    {
      List<Rec> l = new ArrayList<>(recs());
      l.remove(r);
      r.live = false;
      publish(l);
    }
    if (knob != null)
    {
      knob.source.knobs.remove(knob);
      knob.source.knobRemoved(knob, cx);
    }
    detach(v);
    removed(dp, v, cx);
    fire(BComponentEvent.PROPERTY_REMOVED, dp, v);
  }

  public final void rename(Property p, String newName) { rename(p, newName, null); }

  public final void rename(Property p, String newName, Context cx)
  {
    Rec r = dynamicRec(p);
    if (newName == null || !SlotPath.isValidName(newName)) throw new BajaRuntimeException("Illegal slot name: " + newName);
    String oldName = r.slot.getName();
    if (oldName.equals(newName)) return;
    if (rec(newName) != null) throw new BajaRuntimeException("Duplicate slot name: " + newName);
    checkRename((Property) r.slot, newName, cx);
    synchronized (lock)
    {
      r.slot.name = newName;
      publish(new ArrayList<>(recs()));
    }
    renamed((Property) r.slot, oldName, cx);
    fire(BComponentEvent.PROPERTY_RENAMED, r.slot, BString.make(oldName));
  }

  /** Moves a dynamic property before the other dynamic ones. */
  public final void reorderToTop(Property p)
  {
    // The order changes silently in this stub; a Niagara component fires a reorder event to its
    // subscribers.
    Rec r = dynamicRec(p);
    synchronized (lock)
    {
      List<Rec> l = new ArrayList<>(recs());
      l.remove(r);
      int i = 0;
      while (i < l.size() && l.get(i).slot.rec == null) i++;
      l.add(i, r);
      publish(l);
    }
  }

  public final void setDisplayName(Property p, BFormat name, Context cx) { slotRec(p).display = name; }

  /**
   * Replaces the facets without firing any event, whereas a Niagara component reports a facets
   * change to its subscribers.
   */
  public void setFacets(Slot s, BFacets facets) { slotRec(s).facets = facets == null ? BFacets.NULL : facets; }

  @SuppressWarnings("unchecked")
  public <T> T[] getChildren(Class<T> cls)
  {
    List<Object> l = new ArrayList<>();
    for (Rec r : recs()) if (r.slot instanceof Property && cls.isInstance(r.value)) l.add(r.value);
    return l.toArray((T[]) java.lang.reflect.Array.newInstance(cls, l.size()));
  }

  private Rec slotRec(Slot s)
  {
    Rec r = lookup(s);
    if (r == null) throw new BajaRuntimeException("No slot '" + s + "' on " + getType());
    return r;
  }

  private Rec dynamicRec(Slot s)
  {
    Rec r = slotRec(s);
    if (r.slot.rec == null) throw new BajaRuntimeException("Frozen slot '" + s + "' cannot be removed or renamed");
    return r;
  }

  void copyDynamic(String name, BValue v, int flags, BFacets facets, BFormat display)
  {
    Property p = add(name, v, flags, facets, Context.copying);
    p.rec.display = display;
  }

  //endregion

  //region actions

  public final BValue invoke(Action action, BValue arg, Context cx)
  {
    Rec r = slotRec(action);
    if ((r.flags & Flags.ASYNC) != 0)
    {
      post(action, arg, cx);
      return null;
    }
    return doInvoke(action, arg, cx);
  }

  /** Host helper (used by Invocation): runs the action now, on this thread. */
  public final BValue doInvoke(Action action, BValue arg, Context cx)
  {
    if (action.target != null)
    {
      BValue v = get(action.target);
      if (!(v instanceof BAction)) throw new BajaRuntimeException("No action '" + action.getName() + "' on " + getType());
      return ((BAction) v).invoke(this, arg, cx);
    }
    return dispatch(action.getName(), action.getParameterDefault() != null, arg, cx);
  }

  /** Calls doX(P, Context), doX(P), doX(Context) or doX() for action x, best shape first. */
  final BValue dispatch(String name, boolean hasParam, BValue arg, Context cx)
  {
    String m = "do" + Character.toUpperCase(name.charAt(0)) + name.substring(1);
    boolean wantParam = hasParam || arg != null;
    Method best = null;
    int bestScore = 0;
    for (Method x : getClass().getMethods())
    {
      if (!x.getName().equals(m)) continue;
      Class<?>[] pt = x.getParameterTypes();
      int score = -1;
      if (pt.length == 0) score = wantParam ? 1 : 3;
      else if (pt.length == 1 && pt[0] == Context.class) score = wantParam ? 2 : 4;
      else if (pt.length == 1 && fits(pt[0], arg)) score = wantParam ? 4 : 1;
      else if (pt.length == 2 && pt[1] == Context.class && fits(pt[0], arg)) score = wantParam ? 5 : 2;
      if (score > bestScore) { best = x; bestScore = score; }
    }
    if (best == null) throw new BajaRuntimeException("No method " + m + " for action " + name + " on " + getType());
    Class<?>[] pt = best.getParameterTypes();
    Object[] args = pt.length == 0 ? new Object[0]
      : pt.length == 2 ? new Object[] {arg, cx}
      : pt[0] == Context.class ? new Object[] {cx} : new Object[] {arg};
    Object result;
    try { result = best.invoke(this, args); }
    catch (InvocationTargetException e)
    {
      Throwable t = e.getCause();
      if (t instanceof RuntimeException) throw (RuntimeException) t;
      if (t instanceof Error) throw (Error) t;
      throw new BajaRuntimeException("Action " + name + " failed: " + t, t);
    }
    catch (IllegalAccessException e) { throw new BajaRuntimeException("Cannot call " + m, e); }
    if (result == null || result instanceof BValue) return (BValue) result;
    if (result instanceof Boolean) return BBoolean.make((Boolean) result);
    if (result instanceof Integer) return BInteger.make((Integer) result);
    if (result instanceof Long) return BLong.make((Long) result);
    if (result instanceof Double) return BDouble.make((Double) result);
    if (result instanceof Float) return BFloat.make((Float) result);
    if (result instanceof String) return BString.make((String) result);
    return null;
  }

  private static boolean fits(Class<?> type, BValue arg) { return arg == null ? !type.isPrimitive() : type.isInstance(arg); }

  //endregion

  //region links

  public BLink makeLink(BComponent source, Slot sourceSlot, Slot targetSlot, Context cx)
  {
    return new BLink(source, sourceSlot.getName(), targetSlot.getName());
  }

  public BLink[] getLinks() { return getChildren(BLink.class); }

  public BLink[] getLinks(Slot s)
  {
    List<BLink> l = new ArrayList<>();
    if (s != null) for (BLink k : getLinks()) if (k.getTargetSlotName().equals(s.getName())) l.add(k);
    return l.toArray(new BLink[0]);
  }

  public Knob[] getKnobs() { return knobs.toArray(new Knob[0]); }

  private void linkAdded(BLink link, Context cx)
  {
    BComponent source = link.getSourceComponent();
    if (source == null) return;
    Knob knob = new Knob(link, source, this);
    source.knobs.add(knob);
    source.knobAdded(knob, cx);
  }

  private Knob findKnob(BLink link)
  {
    BComponent source = link.getSourceComponent();
    if (source != null) for (Knob k : source.knobs) if (k.getLink() == link) return k;
    return null;
  }

  //endregion

  //region space, lifecycle and subscribers

  public boolean isRunning() { return running; }

  public boolean isMounted() { return space != null; }

  public final BComponentSpace getComponentSpace() { return space; }

  public BOrd getHandleOrd() { return BOrd.make("h:" + BComponentSpace.handleOf(this)); }

  /** Path from the space root, null when unmounted. */
  public SlotPath getSlotPath()
  {
    if (space == null) return null;
    StringBuilder s = new StringBuilder();
    for (BComplex c = this; c.getParent() != null; c = c.getParent()) s.insert(0, "/" + c.getName());
    return new SlotPath(s.length() == 0 ? "/" : s.toString());
  }

  public BOrd getSlotPathOrd()
  {
    SlotPath p = getSlotPath();
    return p == null ? null : BOrd.make(p.toString());
  }

  public BOrd getNavOrd()
  {
    SlotPath p = getSlotPath();
    return p == null ? null : BOrd.make("station:|" + p);
  }

  public final Subscriber[] getSubscribers() { return subscribers.toArray(new Subscriber[0]); }

  public final boolean isSubscribed() { return !subscribers.isEmpty(); }

  /**
   * Does nothing in this stub, while a Niagara component temporarily subscribes itself (and, with
   * a depth, its descendants to that depth); the depth argument is ignored here.
   */
  public final void lease() {}

  public final void lease(int depth) {}

  void replaced(BValue old, BValue v)
  {
    if (old instanceof BComponent) { ((BComponent) old).stopTree(); ((BComponent) old).unmountTree(); }
    if (v instanceof BComponent && space != null)
    {
      ((BComponent) v).mountTree(space);
      if (running) ((BComponent) v).startTree();
    }
  }

  void propertyChanged(Property p, Context cx)
  {
    changed(p, cx);
    fire(BComponentEvent.PROPERTY_CHANGED, p, get(p));
  }

  private void fire(int id, Slot slot, BValue value)
  {
    for (Subscriber s : subscribers)
    {
      try { s.event(new BComponentEvent(id, this, slot, value)); }
      catch (RuntimeException e) { LOG.log(Level.WARNING, "Subscriber failed on " + getName(), e); }
    }
  }

  final void mountTree(BComponentSpace s)
  {
    space = s;
    for (BComponent kid : getChildren(BComponent.class)) kid.mountTree(s);
  }

  final void unmountTree()
  {
    for (BComponent kid : getChildren(BComponent.class)) kid.unmountTree();
    space = null;
  }

  /** started() runs top-down once the component is mounted in a running station. */
  final void startTree()
  {
    if (space == null || !Sys.isStation()) return;
    if (!running)
    {
      running = true;
      try { started(); }
      catch (Throwable t) { LOG.log(Level.SEVERE, "started() failed on " + getSlotPath(), t); }
    }
    for (BComponent kid : getChildren(BComponent.class)) kid.startTree();
  }

  final void stopTree()
  {
    for (BComponent kid : getChildren(BComponent.class)) kid.stopTree();
    if (running)
    {
      running = false;
      try { stopped(); }
      catch (Throwable t) { LOG.log(Level.SEVERE, "stopped() failed on " + getSlotPath(), t); }
    }
  }

  //endregion

  private static final Logger LOG = Logger.getLogger("baja");
  private static final ExecutorService ASYNC = Executors.newFixedThreadPool(4, r -> {
    Thread t = new Thread(r, "BComponent.post");
    t.setDaemon(true);
    return t;
  });

  final CopyOnWriteArrayList<Subscriber> subscribers = new CopyOnWriteArrayList<>();
  final List<Knob> knobs = new CopyOnWriteArrayList<>();
  private volatile BComponentSpace space;
  private volatile boolean running;
}
