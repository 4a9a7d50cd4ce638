// Stand-in for the Niagara host API (javax.baja.collection.BITable): rows of a query result.
package javax.baja.collection;

import javax.baja.sys.Cursor;

public interface BITable<T>
{
  Cursor<T> cursor();
}
