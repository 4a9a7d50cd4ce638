// Stand-in for the Niagara host API (javax.baja.nre.annotations.Facet): a facet of a declared slot.
package javax.baja.nre.annotations;

public @interface Facet
{
  String name();

  String value();
}
