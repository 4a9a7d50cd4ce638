// Stand-in for the Niagara host API (javax.baja.sys.Clock): invokes an action on a component after a delay.
package javax.baja.sys;

import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.Level;
import java.util.logging.Logger;

public final class Clock
{
  public static final Ticket expiredTicket = new Ticket();

  public static Ticket schedule(BComponent target, BRelTime delay, Action action, BValue arg)
  {
    Ticket t = new Ticket();
    t.expired.set(false);
    t.future = TIMER.schedule(() -> {
      if (!t.expired.compareAndSet(false, true)) return;
      try { target.invoke(action, arg, null); }
      catch (Throwable e) { Logger.getLogger("baja").log(Level.SEVERE, "Scheduled action " + action.getName() + " failed", e); }
    }, Math.max(0, delay.getMillis()), TimeUnit.MILLISECONDS);
    return t;
  }

  /** Expired once its action started or it was cancelled. */
  public static final class Ticket
  {
    private Ticket() {}

    public boolean isExpired() { return expired.get(); }

    public void cancel()
    {
      expired.set(true);
      Future<?> f = future;
      if (f != null) f.cancel(false);
    }

    final AtomicBoolean expired = new AtomicBoolean(true);
    volatile Future<?> future;
  }

  private static final ScheduledExecutorService TIMER = new ScheduledThreadPoolExecutor(2, r -> {
    Thread t = new Thread(r, "Clock");
    t.setDaemon(true);
    return t;
  });
}
