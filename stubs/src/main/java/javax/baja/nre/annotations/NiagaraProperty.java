// Stand-in for the Niagara host API (javax.baja.nre.annotations.NiagaraProperty): declares a frozen property.
package javax.baja.nre.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Repeatable;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
@Repeatable(NiagaraProperties.class)
public @interface NiagaraProperty
{
  String name();

  String type();

  String defaultValue() default "";

  int flags() default 0;

  Facet[] facets() default {};
}
