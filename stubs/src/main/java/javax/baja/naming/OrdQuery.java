// Stand-in for the Niagara host API (javax.baja.naming.OrdQuery): one "scheme:body" part of an ORD.
package javax.baja.naming;

public interface OrdQuery
{
  String getScheme();

  String getBody();
}
