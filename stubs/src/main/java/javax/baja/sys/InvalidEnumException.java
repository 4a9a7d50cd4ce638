// Stand-in for the Niagara host API (javax.baja.sys.InvalidEnumException): unknown enum tag or ordinal.
package javax.baja.sys;

public class InvalidEnumException extends BajaRuntimeException
{
  public InvalidEnumException(String tag) { super(tag); }
}
