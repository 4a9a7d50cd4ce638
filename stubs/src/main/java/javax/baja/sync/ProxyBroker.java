// Stand-in for the Niagara host API (javax.baja.sync.ProxyBroker): the subscriber that feeds remote proxies
// (none exist in a one-VM station).
package javax.baja.sync;

import javax.baja.sys.Subscriber;

public class ProxyBroker extends Subscriber
{
}
