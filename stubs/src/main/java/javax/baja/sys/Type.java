// Stand-in for the Niagara host API (javax.baja.sys.Type): a B-class with its "<module>:<Name>" type spec.
package javax.baja.sys;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import javax.baja.util.BTypeSpec;

public final class Type
{
  Type(Class<?> cls)
  {
    this.cls = cls;
    String n = cls.getSimpleName();
    // The name is the class name less a leading B before a capital (BRelTime gives RelTime); in
    // Niagara it comes from the module's type declaration.
    name = n.length() > 1 && n.charAt(0) == 'B' && Character.isUpperCase(n.charAt(1)) ? n.substring(1) : n;
    module = BModule.moduleNameOf(cls);
  }

  public boolean is(Type t) { return t != null && t.cls.isAssignableFrom(cls); }

  public BTypeSpec getTypeSpec() { return BTypeSpec.make(toString()); }

  public BModule getModule() { return BModule.forName(module); }

  public String getTypeName() { return name; }

  /** A simple's DEFAULT (or NULL) constant, else a new instance made by the no-arg constructor. */
  public BObject getInstance()
  {
    try
    {
      if (BSimple.class.isAssignableFrom(cls))
        for (String f : new String[] {"DEFAULT", "NULL"})
          for (Field fd : cls.getDeclaredFields())
            if (fd.getName().equals(f) && Modifier.isStatic(fd.getModifiers()) && cls.isAssignableFrom(fd.getType()))
            {
              fd.setAccessible(true);
              return (BObject) fd.get(null);
            }
      Constructor<?> c = cls.getDeclaredConstructor();
      c.setAccessible(true);
      return (BObject) c.newInstance();
    }
    catch (ReflectiveOperationException e)
    {
      throw new BajaRuntimeException("Cannot make an instance of " + this, e);
    }
  }

  public String toString() { return module + ":" + name; }

  private final Class<?> cls;
  private final String module;
  private final String name;
}
