// Stand-in for the Niagara host API (javax.baja.registry.TypeInfo): registry entry of a type; prints its spec.
package javax.baja.registry;

public class TypeInfo
{
  public TypeInfo(String typeSpec) { this.typeSpec = typeSpec; }

  public String toString() { return typeSpec; }

  private final String typeSpec;
}
