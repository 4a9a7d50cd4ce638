// Stand-in for the Niagara host API (javax.baja.rpc.TransportType): RPC transports.
package javax.baja.rpc;

public enum TransportType
{
  fox
}
