// Stand-in for the Niagara host API (javax.baja.sys.Context): facets and language of a call.
package javax.baja.sys;

public interface Context
{
  Context NULL = new BasicContext();
  Context decoding = new BasicContext();
  Context copying = new BasicContext();
  Context commit = new BasicContext();

  BObject getFacet(String name);

  BFacets getFacets();

  String getLanguage();

  static String getLanguageTag(Context cx) { return cx == null ? "" : cx.getLanguage(); }
}
