// Stand-in for the Niagara host API (javax.baja.driver.util.BIPollable): something a BPollScheduler polls.
package javax.baja.driver.util;

public interface BIPollable
{
  /** How often the scheduler polls this: fast, normal or slow rate. */
  BPollFrequency getPollFrequency();
}
