// Stand-in for the Niagara host API (javax.baja.workbench.view.BWbView): a Workbench view. Host entry
// points: loadValue(value, cx) loads it as Workbench does (doLoadValue, then activated()); the
// user leaves it with deactivated(); refreshViews(value) reloads the active views on a value on the
// Workbench thread, where component events are handled too; flushEvents() waits for that thread.
package javax.baja.workbench.view;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.baja.sys.BObject;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.BWidget;
import javax.baja.ui.BWidgetShell;
import javax.baja.ui.event.BWidgetEvent;
import javax.baja.workbench.BWbShell;

public class BWbView extends BWidget
{
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BWbView.class);

  /** Host entry point: loads the view on value (on the Workbench thread), then activates it unless it is active already. */
  public void loadValue(BObject value, Context cx) throws Exception
  {
    if (Thread.currentThread() != uiThread)
    {
      try { UI.submit(() -> { loadValue(value, cx); return null; }).get(); }
      catch (ExecutionException e)
      {
        if (e.getCause() instanceof Exception) throw (Exception) e.getCause();
        throw (Error) e.getCause();
      }
      return;
    }
    this.value = value;
    doLoadValue(value, cx);
    if (!active) activated();
  }

  public BObject getCurrentValue() { return value; }

  public void doLoadValue(BObject value, Context cx) throws Exception { }
  public void doSaveValue(BWidgetEvent event, Context cx) throws Exception { }

  public void setContent(BWidget content) { setWidget("content", content); }

  /** The view is shown. */
  public void activated()
  {
    active = true;
    ACTIVE.add(this);
  }

  /** The view is left. */
  public void deactivated()
  {
    active = false;
    ACTIVE.remove(this);
  }

  public boolean isActive() { return active; }

  /** The shell the view is shown in (one per view here). */
  public BWidgetShell getShell()
  {
    BWidgetShell s = super.getShell();
    if (s != null) return s;
    synchronized (this)
    {
      if (shell == null) shell = new BWbShell(this);
      return shell;
    }
  }

  /** Host entry point: reloads every active view whose current value is value (a refresh). */
  public static void refreshViews(BObject value)
  {
    for (BWbView view : ACTIVE.toArray(new BWbView[0]))
      if (view.value == value)
        UI.execute(() -> {
          try { view.loadValue(value, null); }
          catch (Exception e) { LOG.log(Level.SEVERE, "refresh failed in " + view.getType(), e); }
        });
  }

  /** Host entry point: waits until the work queued on the Workbench thread so far (events, refreshes) is done. */
  public static void flushEvents() throws InterruptedException
  {
    try { UI.submit(() -> { }).get(); }
    catch (ExecutionException e) { throw new IllegalStateException(e); }
  }

  static final Logger LOG = Logger.getLogger("workbench");
  static final ExecutorService UI = Executors.newSingleThreadExecutor(r -> {
    Thread t = new Thread(r, "Workbench");
    t.setDaemon(true);
    uiThread = t;
    return t;
  });
  private static volatile Thread uiThread;
  private static final Set<BWbView> ACTIVE = ConcurrentHashMap.newKeySet();
  private volatile BObject value;
  private volatile boolean active;
  private BWbShell shell;
}
