// Stand-in for the Niagara host API (javax.baja.space.BComponentSpace): the tree of components of a station;
// also keeps the component handles ("h:" ORDs).
package javax.baja.space;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import javax.baja.sys.BComponent;
import javax.baja.sys.BObject;

public class BComponentSpace extends BObject
{
  public BComponentSpace(BComponent root) { this.root = root; }

  public BComponent getRootComponent() { return root; }

  public boolean isProxyComponentSpace() { return false; }

  public BComponent[] getAllComponents()
  {
    List<BComponent> l = new ArrayList<>();
    collect(root, l);
    return l.toArray(new BComponent[0]);
  }

  private static void collect(BComponent c, List<BComponent> l)
  {
    l.add(c);
    for (BComponent kid : c.getChildren(BComponent.class)) collect(kid, l);
  }

  /** Host helper: the handle of a component, given on first use. */
  public static synchronized String handleOf(BComponent c)
  {
    String h = HANDLES.get(c);
    if (h == null)
    {
      h = Integer.toHexString(++lastHandle);
      HANDLES.put(c, h);
      BY_HANDLE.put(h, new WeakReference<>(c));
      if (BY_HANDLE.size() > 2 * purgedSize)   // drop the handles of collected components once the map has doubled
      {
        BY_HANDLE.values().removeIf(r -> r.get() == null);
        purgedSize = BY_HANDLE.size();
      }
    }
    return h;
  }

  /** Host helper: the component with that handle, or null. */
  public static synchronized BComponent findByHandle(String handle)
  {
    WeakReference<BComponent> r = BY_HANDLE.get(handle);
    return r == null ? null : r.get();
  }

  private static final Map<BComponent, String> HANDLES = new WeakHashMap<>();
  private static final Map<String, WeakReference<BComponent>> BY_HANDLE = new HashMap<>();
  private static int lastHandle;
  private static int purgedSize;

  private final BComponent root;
}
