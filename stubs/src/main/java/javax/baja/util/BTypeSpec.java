// Stand-in for the Niagara host API (javax.baja.util.BTypeSpec): a "module:TypeName" type reference.
package javax.baja.util;

import javax.baja.registry.TypeInfo;
import javax.baja.sys.BObject;
import javax.baja.sys.BSimple;
import javax.baja.sys.BajaRuntimeException;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public final class BTypeSpec extends BSimple
{
  public static final BTypeSpec NULL = new BTypeSpec("");

  public static BTypeSpec make(String spec)
  {
    if (spec == null) return NULL;
    spec = spec.trim();
    int i = spec.indexOf(':');
    return i <= 0 || i == spec.length() - 1 ? NULL : new BTypeSpec(spec);
  }

  private BTypeSpec(String spec) { this.spec = spec; }

  public String getModuleName() { return spec.isEmpty() ? null : spec.substring(0, spec.indexOf(':')); }

  public TypeInfo getTypeInfo() { return new TypeInfo(spec); }

  /** An instance of the type (a simple's DEFAULT). */
  public BObject getInstance()
  {
    Type t = spec.isEmpty() ? null : Sys.getType(spec);
    if (t == null) throw new BajaRuntimeException("Unknown type: " + spec);
    return t.getInstance();
  }

  public String encodeToString() { return spec; }

  public BObject decodeFromString(String s) { return make(s); }

  public boolean equals(Object o) { return o instanceof BTypeSpec && ((BTypeSpec) o).spec.equals(spec); }

  public int hashCode() { return spec.hashCode(); }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BTypeSpec.class);

  private final String spec;
}
