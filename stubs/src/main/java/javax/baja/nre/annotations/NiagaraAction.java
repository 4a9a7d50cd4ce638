// Stand-in for the Niagara host API (javax.baja.nre.annotations.NiagaraAction): declares a frozen action.
package javax.baja.nre.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Repeatable;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
@Repeatable(NiagaraActions.class)
public @interface NiagaraAction
{
  String name();

  String parameterType() default "";

  String defaultValue() default "";

  String returnType() default "";

  int flags() default 0;

  Facet[] facets() default {};
}
