// Stand-in for the Niagara host API (javax.baja.rpc.Transport): a transport of a NiagaraRpc method.
package javax.baja.rpc;

public @interface Transport
{
  TransportType type();
}
