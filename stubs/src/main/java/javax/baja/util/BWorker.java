// Stand-in for the Niagara host API (javax.baja.util.BWorker): a component that runs queued work in order on
// its own thread.
package javax.baja.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.logging.Level;
import java.util.logging.Logger;
import javax.baja.sys.BComponent;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BWorker extends BComponent
{
  public synchronized void postAsync(Runnable work)
  {
    if (executor == null)
      executor = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "Worker:" + getName());
        t.setDaemon(true);
        return t;
      });
    executor.execute(() -> {
      try { work.run(); }
      catch (Throwable t) { Logger.getLogger("baja").log(Level.SEVERE, "Work on " + getName() + " failed", t); }
    });
  }

  /** Host helper (example and tests): waits until the work queued so far has run. */
  public void awaitIdle() throws InterruptedException
  {
    java.util.concurrent.CountDownLatch done = new java.util.concurrent.CountDownLatch(1);
    postAsync(done::countDown);
    done.await(60, java.util.concurrent.TimeUnit.SECONDS);
  }

  public synchronized void stopped() throws Exception
  {
    if (executor != null) executor.shutdown();
    executor = null;
  }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BWorker.class);

  private ExecutorService executor;
}
