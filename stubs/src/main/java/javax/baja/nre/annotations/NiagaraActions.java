// Stand-in for the Niagara host API (javax.baja.nre.annotations.NiagaraActions): several NiagaraAction.
package javax.baja.nre.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
public @interface NiagaraActions
{
  NiagaraAction[] value();
}
