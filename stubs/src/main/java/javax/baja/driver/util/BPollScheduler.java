// Stand-in for the Niagara host API (javax.baja.driver.util.BPollScheduler): polls subscribed BIPollables at their rate.
package javax.baja.driver.util;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;
import javax.baja.sys.BComponent;
import javax.baja.sys.BRelTime;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * While the scheduler runs (started() .. stopped()) and pollEnabled is true, a daemon thread calls
 * doPoll(p) on each subscribed pollable once its rate (fastRate/normalRate/slowRate after
 * p.getPollFrequency()) has passed since its last poll. A subscribed pollable is first polled on the
 * next tick. Exceptions from doPoll are logged and polling goes on.
 */
public abstract class BPollScheduler extends BComponent
{
  public static final Property pollEnabled = newProperty(0, true, null);
  public static final Property fastRate = newProperty(0, BRelTime.make(1000L), null);
  public static final Property normalRate = newProperty(0, BRelTime.make(5000L), null);
  public static final Property slowRate = newProperty(0, BRelTime.make(30000L), null);

  public boolean getPollEnabled() { return getBoolean(pollEnabled); }
  public void setPollEnabled(boolean v) { setBoolean(pollEnabled, v, null); }
  public BRelTime getFastRate() { return (BRelTime) get(fastRate); }
  public void setFastRate(BRelTime v) { set(fastRate, v, null); }
  public BRelTime getNormalRate() { return (BRelTime) get(normalRate); }
  public void setNormalRate(BRelTime v) { set(normalRate, v, null); }
  public BRelTime getSlowRate() { return (BRelTime) get(slowRate); }
  public void setSlowRate(BRelTime v) { set(slowRate, v, null); }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BPollScheduler.class);

  public abstract void doPoll(BIPollable p) throws Exception;

  public void subscribe(BIPollable p) { pollables.putIfAbsent(p, 0L); }
  public void unsubscribe(BIPollable p) { pollables.remove(p); }

  public void started()
  {
    Thread t = new Thread(this::run, "PollScheduler:" + getName());
    t.setDaemon(true);
    poller = t;
    t.start();
  }

  public void stopped() { poller = null; }

  private void run()
  {
    while (poller == Thread.currentThread())
    {
      if (getPollEnabled() && isRunning())
        for (Map.Entry<BIPollable, Long> e : pollables.entrySet())
        {
          BIPollable p = e.getKey();
          long now = System.currentTimeMillis();
          if (now - e.getValue() < rate(p) || pollables.replace(p, now) == null) continue;
          try { doPoll(p); }
          catch (Throwable x) { LOG.log(Level.WARNING, getName() + ": poll failed", x); }
          if (poller != Thread.currentThread()) return;
        }
      try { Thread.sleep(TICK_MILLIS); } catch (InterruptedException x) { return; }
    }
  }

  private long rate(BIPollable p)
  {
    BPollFrequency f = p.getPollFrequency();
    int o = f == null ? BPollFrequency.NORMAL : f.getOrdinal();
    return (o == BPollFrequency.FAST ? getFastRate() : o == BPollFrequency.SLOW ? getSlowRate() : getNormalRate()).getMillis();
  }

  private static final long TICK_MILLIS = 50;
  private static final Logger LOG = Logger.getLogger("driver.poll");
  private final Map<BIPollable, Long> pollables = new ConcurrentHashMap<>();
  private volatile Thread poller;
}
