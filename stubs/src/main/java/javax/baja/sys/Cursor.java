// Stand-in for the Niagara host API (javax.baja.sys.Cursor): forward iteration over results.
package javax.baja.sys;

public interface Cursor<T>
{
  boolean next();

  T get();
}
