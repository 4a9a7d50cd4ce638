// Stand-in for the Niagara host API (javax.baja.rpc.NiagaraRpc): marks a method callable remotely.
package javax.baja.rpc;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

@Target(ElementType.METHOD)
public @interface NiagaraRpc
{
  String permissions() default "";

  Transport[] transports() default {};
}
