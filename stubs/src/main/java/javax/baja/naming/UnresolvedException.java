// Stand-in for the Niagara host API (javax.baja.naming.UnresolvedException): an ORD that names nothing.
package javax.baja.naming;

import javax.baja.sys.BajaRuntimeException;

public class UnresolvedException extends BajaRuntimeException
{
  public UnresolvedException(String msg) { super(msg); }
}
