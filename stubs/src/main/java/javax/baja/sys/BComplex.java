// Stand-in for the Niagara host API (javax.baja.sys.BComplex): a value made of named slots. Frozen slots are
// the static Property/Action fields of the class and its superclasses; dynamic ones are added per instance.
package javax.baja.sys;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import javax.baja.naming.SlotPath;
import javax.baja.util.BFormat;

/**
 * Keeps an instance's slots as a list of records, each holding a value, flags, facets and display
 * name, with a name index that is republished as a whole under the lock whenever the list changes.
 * Frozen slots are found by reflection over static Slot fields, base class first, and are cached
 * per class only once every such field is initialized; until then the records are rebuilt on each
 * access. Setting a property attaches a complex value to this parent and detaches the old one. It
 * then reports the change up the parent chain, so a change inside a nested struct reaches the
 * nearest enclosing component.
 */
public abstract class BComplex extends BValue
{
  //region slot definitions

  protected static Property newProperty(int flags, BValue def, BFacets facets) { return new Property(null, caller(), flags, def, 7, facets); }

  protected static Property newProperty(int flags, boolean def, BFacets facets) { return new Property(null, caller(), flags, BBoolean.make(def), 0, facets); }

  protected static Property newProperty(int flags, int def, BFacets facets) { return new Property(null, caller(), flags, BInteger.make(def), 2, facets); }

  protected static Property newProperty(int flags, double def, BFacets facets) { return new Property(null, caller(), flags, BDouble.make(def), 5, facets); }

  protected static Property newProperty(int flags, String def, BFacets facets) { return new Property(null, caller(), flags, BString.make(def), 6, facets); }

  /** The class whose static initializer declares the slot. */
  static Class<?> caller()
  {
    return StackWalker.getInstance(StackWalker.Option.RETAIN_CLASS_REFERENCE).walk(s -> s
      .map(StackWalker.StackFrame::getDeclaringClass)
      .filter(c -> c != BComplex.class && c != BComponent.class).findFirst().orElse(null));
  }

  /** The frozen slots of a class, base class first, named after their fields; a field that hides one keeps its place. */
  static Slot[] frozenSlots(Class<?> cls)
  {
    Slot[] cached = FROZEN.get(cls);
    if (cached != null) return cached;
    List<Class<?>> chain = new ArrayList<>();
    for (Class<?> k = cls; k != null && BComplex.class.isAssignableFrom(k); k = k.getSuperclass()) chain.add(0, k);
    Map<String, Slot> slots = new LinkedHashMap<>();
    boolean complete = true;
    for (Class<?> k : chain)
      for (Field f : k.getDeclaredFields())
      {
        if (!Modifier.isStatic(f.getModifiers()) || !Slot.class.isAssignableFrom(f.getType())) continue;
        Slot s;
        try { f.setAccessible(true); s = (Slot) f.get(null); }
        catch (IllegalAccessException e) { throw new BajaRuntimeException("Cannot read slot " + f, e); }
        if (s == null) { complete = false; continue; }
        if (s.owner != k) continue;
        if (s.name == null) s.name = f.getName();
        slots.put(s.name, s);
      }
    Slot[] result = slots.values().toArray(new Slot[0]);
    if (complete) FROZEN.put(cls, result);
    return result;
  }

  //endregion

  //region slot records

  /** One slot of an instance with its value, flags, facets and display name. */
  static final class Rec
  {
    Rec(BComplex owner, Slot slot, BValue value, int flags, BFacets facets)
    {
      this.owner = owner;
      this.slot = slot;
      this.value = value;
      this.flags = flags;
      this.facets = facets;
    }

    final BComplex owner;
    final Slot slot;
    volatile BValue value;
    volatile int flags;
    volatile BFacets facets;
    volatile BFormat display;
    volatile boolean live = true;
    Action action;
  }

  final List<Rec> recs()
  {
    List<Rec> r = recs;
    if (r != null && frozenComplete) return r;
    synchronized (lock)
    {
      Slot[] frozen = frozenSlots(getClass());
      List<Rec> old = recs == null ? Collections.emptyList() : recs;
      List<Rec> list = new ArrayList<>();
      for (Slot s : frozen)
      {
        Rec found = null;
        for (Rec x : old) if (x.slot == s) found = x;
        if (found == null)
        {
          BValue v = s instanceof Property ? ((Property) s).def : null;
          if (v instanceof BComplex) v = v.newCopy();
          found = new Rec(this, s, v, s.defaultFlags, s.facets);
          attach(v, s);
        }
        list.add(found);
      }
      for (Rec x : old) if (x.slot.rec != null) list.add(x);
      frozenComplete = FROZEN.containsKey(getClass());
      publish(list);
      return list;
    }
  }

  /** Replaces the slot list and its name index (callers hold the lock). */
  final void publish(List<Rec> list)
  {
    Map<String, Rec> idx = new ConcurrentHashMap<>();
    for (Rec x : list) idx.put(x.slot.getName(), x);
    index = idx;
    recs = Collections.unmodifiableList(list);
  }

  final Rec rec(String name)
  {
    recs();
    return name == null ? null : index.get(name);
  }

  /** The record of a slot of this instance: dynamic slots by identity, frozen ones by name. */
  final Rec lookup(Slot s)
  {
    if (s == null) return null;
    if (s instanceof Action && ((Action) s).target != null) s = ((Action) s).target;
    Rec r = s.rec;
    if (r != null) return r.owner == this && r.live ? r : null;
    return rec(s.getName());
  }

  final void attach(BValue v, Slot s)
  {
    if (v instanceof BComplex && s instanceof Property)
    {
      ((BComplex) v).parent = this;
      ((BComplex) v).propInParent = (Property) s;
    }
  }

  final void detach(BValue v)
  {
    if (v instanceof BComplex && ((BComplex) v).parent == this)
    {
      ((BComplex) v).parent = null;
      ((BComplex) v).propInParent = null;
    }
  }

  /** A complex parented elsewhere: a struct is copied, a component is refused. */
  final BValue adopt(BValue v, Slot s)
  {
    if (v instanceof BComplex)
    {
      BComplex c = (BComplex) v;
      if (c.parent != null && (c.parent != this || c.propInParent != s))
      {
        if (v instanceof BComponent) throw new BajaRuntimeException("Component is already parented: " + c.getName());
        return c.newCopy();
      }
    }
    return v;
  }

  //endregion

  //region values

  public BValue get(Property p)
  {
    Rec r = lookup(p);
    return r == null ? null : r.value;
  }

  public BValue get(String name)
  {
    Rec r = rec(name);
    return r != null && r.slot instanceof Property ? r.value : null;
  }

  public void set(Property p, BValue v) { set(p, v, null); }

  public void set(String name, BValue v)
  {
    Property p = getProperty(name);
    if (p == null) throw new BajaRuntimeException("No property '" + name + "' on " + getType());
    set(p, v, null);
  }

  public void set(Property p, BValue v, Context cx)
  {
    Rec r = lookup(p);
    if (r == null || !(r.slot instanceof Property)) throw new BajaRuntimeException("No property '" + p + "' on " + getType());
    if (v == null) throw new NullPointerException("Null value for " + p);
    BValue old = r.value;
    if (v != old)
    {
      v = adopt(v, r.slot);
      r.value = v;
      attach(v, r.slot);
      detach(old);
      replaced(old, v);
    }
    propertyChanged((Property) r.slot, cx);
  }

  /** Hook of BComponent: mounts/starts a new child component, stops/unmounts the old one. */
  void replaced(BValue old, BValue v) {}

  /** A change inside a struct is a change of the struct's property in its parent. */
  void propertyChanged(Property p, Context cx)
  {
    if (parent != null && propInParent != null) parent.propertyChanged(propInParent, cx);
  }

  public int getInt(Property p) { return ((BNumber) get(p)).getInt(); }

  public void setInt(Property p, int v) { set(p, BInteger.make(v), null); }

  public void setInt(Property p, int v, Context cx) { set(p, BInteger.make(v), cx); }

  public boolean getBoolean(Property p) { return ((BIBoolean) get(p)).getBoolean(); }

  public void setBoolean(Property p, boolean v) { set(p, BBoolean.make(v), null); }

  public void setBoolean(Property p, boolean v, Context cx) { set(p, BBoolean.make(v), cx); }

  public double getDouble(Property p) { return ((BNumber) get(p)).getDouble(); }

  public void setDouble(Property p, double v) { set(p, BDouble.make(v), null); }

  public void setDouble(Property p, double v, Context cx) { set(p, BDouble.make(v), cx); }

  public String getString(Property p)
  {
    BValue v = get(p);
    return v instanceof BString ? ((BString) v).getString() : String.valueOf(v);
  }

  public void setString(Property p, String v) { set(p, BString.make(v), null); }

  public void setString(Property p, String v, Context cx) { set(p, BString.make(v), cx); }

  public void setLong(Property p, long v) { set(p, BLong.make(v), null); }

  public void setFloat(Property p, float v) { set(p, BFloat.make(v), null); }

  //endregion

  //region slots

  public int getFlags(Slot s)
  {
    Rec r = lookup(s);
    return r != null ? r.flags : s.getDefaultFlags();
  }

  public void setFlags(Slot s, int flags) { setFlags(s, flags, null); }

  public void setFlags(Slot s, int flags, Context cx)
  {
    // Only the record changes here: no event fires and the context is ignored, whereas a Niagara
    // component reports a flags change to its subscribers.
    Rec r = lookup(s);
    if (r == null) throw new BajaRuntimeException("No slot '" + s + "' on " + getType());
    r.flags = flags;
  }

  public BFacets getSlotFacets(Slot s)
  {
    Rec r = lookup(s);
    return r != null ? r.facets : s.getFacets();
  }

  public Property getProperty(String name)
  {
    Rec r = rec(name);
    return r != null && r.slot instanceof Property ? (Property) r.slot : null;
  }

  public Slot getSlot(String name)
  {
    Rec r = rec(name);
    return r == null ? null : r.slot;
  }

  /** A frozen action, or the action view of a dynamic property holding a BAction. */
  public Action getAction(String name)
  {
    Rec r = rec(name);
    if (r == null) return null;
    if (r.slot instanceof Action) return (Action) r.slot;
    if (!(r.value instanceof BAction)) return null;
    synchronized (lock)
    {
      if (r.action == null)
      {
        r.action = new Action(null, null, 0, ((BAction) r.value).getParameterDefault(), null);
        r.action.target = (Property) r.slot;
      }
      return r.action;
    }
  }

  public SlotCursor<Property> getProperties() { return new SlotCursor<>(props(false)); }

  public Property[] getPropertiesArray() { return toArray(props(false)); }

  public Property[] getDynamicPropertiesArray() { return toArray(props(true)); }

  final List<Rec> props(boolean dynamicOnly)
  {
    List<Rec> l = new ArrayList<>();
    for (Rec r : recs()) if (r.slot instanceof Property && (!dynamicOnly || r.slot.rec != null)) l.add(r);
    return l;
  }

  private static Property[] toArray(List<Rec> l)
  {
    Property[] a = new Property[l.size()];
    for (int i = 0; i < a.length; i++) a[i] = (Property) l.get(i).slot;
    return a;
  }

  public void loadSlots() {}

  //endregion

  //region tree

  public BComplex getParent() { return parent; }

  public BComponent getParentComponent()
  {
    BComplex p = parent;
    while (p != null && !(p instanceof BComponent)) p = p.parent;
    return (BComponent) p;
  }

  public Property getPropertyInParent() { return propInParent; }

  public String getName() { return propInParent == null ? null : propInParent.getName(); }

  public String getDisplayName(Context cx)
  {
    BComplex par = parent;
    Property p = propInParent;
    if (par == null || p == null) return getTypeDisplayName(cx);
    Rec r = par.lookup(p);
    return r != null && r.display != null ? r.display.format(par, cx) : SlotPath.unescape(p.getName());
  }

  public String toDebugString()
  {
    return getType() + "@" + Integer.toHexString(System.identityHashCode(this)) + (getName() == null ? "" : " " + getName());
  }

  //endregion

  //region copy and compare

  /** Deep copy; frozen properties flagged DEFAULT_ON_CLONE keep their default. */
  public BValue newCopy()
  {
    BComplex c;
    try
    {
      Constructor<? extends BComplex> ctor = getClass().getDeclaredConstructor();
      ctor.setAccessible(true);
      c = ctor.newInstance();
    }
    catch (ReflectiveOperationException e) { throw new BajaRuntimeException("Cannot copy " + getType(), e); }
    for (Rec r : recs())
    {
      if (r.slot.rec != null)
      {
        c.copyDynamic(r.slot.getName(), r.value == null ? null : r.value.newCopy(), r.flags, r.facets, r.display);
        continue;
      }
      Rec cr = c.lookup(r.slot);
      cr.flags = r.flags;
      cr.facets = r.facets;
      cr.display = r.display;
      if (!(r.slot instanceof Property) || (r.flags & Flags.DEFAULT_ON_CLONE) != 0) continue;
      BValue v = r.value == null ? null : r.value.newCopy();
      c.detach(cr.value);
      cr.value = v;
      c.attach(v, cr.slot);
    }
    return c;
  }

  /** Re-adds a dynamic slot on a copy (BComponent adds it with Context.copying). */
  void copyDynamic(String name, BValue v, int flags, BFacets facets, BFormat display)
  {
    throw new BajaRuntimeException("Dynamic slots need a BComponent: " + name);
  }

  public boolean equivalent(Object o)
  {
    if (o == this) return true;
    if (o == null || o.getClass() != getClass()) return false;
    List<Rec> a = props(false), b = ((BComplex) o).props(false);
    if (a.size() != b.size()) return false;
    for (int i = 0; i < a.size(); i++)
    {
      BValue x = a.get(i).value, y = b.get(i).value;
      if (!a.get(i).slot.getName().equals(b.get(i).slot.getName())) return false;
      if (x == null ? y != null : !x.equivalent(y)) return false;
    }
    return true;
  }

  //endregion

  private static final Map<Class<?>, Slot[]> FROZEN = new ConcurrentHashMap<>();

  final Object lock = new Object();
  private volatile List<Rec> recs;
  private volatile Map<String, Rec> index;
  private volatile boolean frozenComplete;
  private volatile BComplex parent;
  private volatile Property propInParent;
}
