// Stand-in for the Niagara host API (javax.baja.sys.Sys): type registry, station and station home.
package javax.baja.sys;

import java.io.File;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import javax.baja.space.BComponentSpace;

public final class Sys
{
  public static Type loadType(Class<?> cls)
  {
    Type t = TYPES.get(cls);
    if (t == null)
    {
      t = new Type(cls);
      Type old = TYPES.putIfAbsent(cls, t);
      if (old != null) return old;
      SPECS.putIfAbsent(t.toString(), t);
    }
    return t;
  }

  /** Host helper: the type of a "module:Name" spec (loading its class from the module), or null. */
  public static Type getType(String spec)
  {
    Type t = SPECS.get(spec);
    int i = spec.indexOf(':');
    if (t == null && i > 0)
    {
      Class<?> c = BModule.forName(spec.substring(0, i)).findTypeClass(spec.substring(i + 1));
      if (c != null) t = loadType(c);
    }
    return t;
  }

  public static boolean isStation() { return station != null; }

  public static boolean isStationStarted() { return started; }

  public static File getStationHome()
  {
    return new File(System.getProperty("niagara.stationHome", System.getProperty("user.dir") + File.separator + "stationHome"))
      .getAbsoluteFile();
  }

  public static BStation getStation() { return station; }

  /** The first component of the given type in the running station, or null. */
  public static BComponent getService(Type type)
  {
    BStation s = station;
    BComponentSpace space = s == null ? null : s.getComponentSpace();
    if (space != null) for (BComponent c : space.getAllComponents()) if (c.getType().is(type)) return c;
    return null;
  }

  public static BModule getModuleForClass(Class<?> cls) { return BModule.forName(BModule.moduleNameOf(cls)); }

  /** Host helper: mounts the station tree, runs started() top-down, then marks the station started. */
  public static synchronized void startStation(BStation s)
  {
    if (station != null) throw new IllegalStateException("A station is already running");
    station = s;
    s.mountTree(new BComponentSpace(s));
    s.startTree();
    started = true;
  }

  /** Host helper: runs stopped() on the tree and unmounts it. */
  public static synchronized void stopStation()
  {
    BStation s = station;
    if (s == null) return;
    started = false;
    s.stopTree();
    s.unmountTree();
    station = null;
  }

  private static final Map<Class<?>, Type> TYPES = new ConcurrentHashMap<>();
  private static final Map<String, Type> SPECS = new ConcurrentHashMap<>();
  private static volatile BStation station;
  private static volatile boolean started;
}
