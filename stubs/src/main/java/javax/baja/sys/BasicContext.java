// Stand-in for the Niagara host API (javax.baja.sys.BasicContext): a Context made of a base context plus facets.
package javax.baja.sys;

public class BasicContext implements Context
{
  BasicContext() { this(null, BFacets.NULL); }

  public BasicContext(Context base, BFacets facets)
  {
    if (facets == null) facets = BFacets.NULL;
    this.base = base;
    this.facets = base == null ? facets : BFacets.make(base.getFacets(), facets);
  }

  public BObject getFacet(String name) { return facets.getFacet(name); }

  public BFacets getFacets() { return facets; }

  public String getLanguage() { return facets.gets("lang", base != null ? base.getLanguage() : "en"); }

  private final Context base;
  private final BFacets facets;
}
