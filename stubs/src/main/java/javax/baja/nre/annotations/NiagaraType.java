// Stand-in for the Niagara host API (javax.baja.nre.annotations.NiagaraType): marks a B-type (read by the
// host's slot code generator; the stand-in needs no generation).
package javax.baja.nre.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface NiagaraType
{
  AgentOn agent() default @AgentOn(types = {});
}
