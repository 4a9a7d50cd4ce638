// Stand-in for the Niagara host API (javax.baja.sys.Subscriber): receives the events of components it subscribed to.
package javax.baja.sys;

public class Subscriber
{
  public void event(BComponentEvent event) {}

  public void subscribe(BComponent c) { c.subscribers.addIfAbsent(this); }

  public void unsubscribe(BComponent c) { c.subscribers.remove(this); }
}
