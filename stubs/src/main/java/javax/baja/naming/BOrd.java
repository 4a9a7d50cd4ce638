// Stand-in for the Niagara host API (javax.baja.naming.BOrd): an object reference as "scheme:body|scheme:body".
// Resolves station:, slot:, h:, bql:, file: (station home) and module:// (module resources).
package javax.baja.naming;

import java.util.ArrayList;
import java.util.List;
import javax.baja.bql.BqlQuery;
import javax.baja.file.BFileSystem;
import javax.baja.file.BIFile;
import javax.baja.file.FilePath;
import javax.baja.space.BComponentSpace;
import javax.baja.sys.BComplex;
import javax.baja.sys.BComponent;
import javax.baja.sys.BObject;
import javax.baja.sys.BSimple;
import javax.baja.sys.BStation;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public final class BOrd extends BSimple
{
  public static final BOrd DEFAULT = new BOrd("null");

  public static BOrd make(String ord) { return ord == null ? DEFAULT : new BOrd(ord.trim()); }

  public static BOrd make(BOrd base, String child)
  {
    return base == null || base.ord.isEmpty() || base.ord.equals("null") ? make(child) : make(base.ord + "|" + child);
  }

  private BOrd(String ord) { this.ord = ord; }

  public OrdQuery[] parse()
  {
    List<OrdQuery> l = new ArrayList<>();
    if (!ord.isEmpty()) for (String part : ord.split("\\|")) l.add(query(part.trim()));
    return l.toArray(new OrdQuery[0]);
  }

  /** Merges chained file: queries into one and collapses "." and ".." in file paths. */
  public BOrd normalize()
  {
    List<OrdQuery> out = new ArrayList<>();
    for (OrdQuery q : parse())
    {
      OrdQuery last = out.isEmpty() ? null : out.get(out.size() - 1);
      if (q instanceof FilePath && last instanceof FilePath) out.set(out.size() - 1, new FilePath(collapse(join(last.getBody(), q.getBody()))));
      else out.add(q instanceof FilePath ? new FilePath(collapse(q.getBody())) : q);
    }
    StringBuilder s = new StringBuilder();
    for (OrdQuery q : out) s.append(s.length() > 0 ? "|" : "").append(q);
    return make(s.toString());
  }

  public BObject get() { return resolve(null).get(); }

  public BObject get(BObject base) { return resolve(base).get(); }

  /**
   * The context is ignored in this stub, unlike the real BOrd, which passes it on to resolution.
   */
  public BObject get(BObject base, Context cx) { return resolve(base).get(); }

  public OrdTarget resolve(BObject base)
  {
    BObject cur = base;
    for (OrdQuery q : normalize().parse()) cur = step(cur, q);
    return new OrdTarget(cur);
  }

  private BObject step(BObject cur, OrdQuery q)
  {
    String body = q.getBody();
    switch (q.getScheme())
    {
      // The local: scheme passes the current object through unchanged in this stub; the real
      // local: scheme resolves to the local host.
      case "local":
        return cur;
      case "station":
        BStation s = Sys.getStation();
        if (s == null) throw new UnresolvedException("No station is running: " + ord);
        return s;
      case "slot":
        return slot(cur, body);
      case "h":
        BComponent c = BComponentSpace.findByHandle(body);
        if (c == null) throw new UnresolvedException("No component with handle " + body);
        return c;
      case "bql":
        return ((BqlQuery) q).resolve(new OrdTarget(cur)).get();
      case "file":
        return file(BFileSystem.INSTANCE.findFile((FilePath) q));
      case "module":
        String path = body.startsWith("//") ? body.substring(2) : body;
        int i = path.indexOf('/');
        return file(BFileSystem.INSTANCE.findModuleFile(i < 0 ? path : path.substring(0, i), i < 0 ? "" : path.substring(i + 1)));
      default:
        throw new UnresolvedException("Unsupported ORD scheme '" + q.getScheme() + "' in " + ord);
    }
  }

  private BObject file(BIFile f)
  {
    if (f == null) throw new UnresolvedException("No such file: " + ord);
    return (BObject) f;
  }

  private BObject slot(BObject cur, String body)
  {
    BObject c = cur;
    if (body.startsWith("/"))
    {
      if (c instanceof BComponent && ((BComponent) c).getComponentSpace() != null) c = ((BComponent) c).getComponentSpace().getRootComponent();
      else if (c instanceof BComplex) while (((BComplex) c).getParent() != null) c = ((BComplex) c).getParent();
      else c = Sys.getStation();
    }
    for (String n : body.split("/"))
    {
      if (n.isEmpty() || n.equals(".")) continue;
      if (!(c instanceof BComplex)) throw new UnresolvedException("Cannot resolve " + ord);
      c = n.equals("..") ? ((BComplex) c).getParent() : ((BComplex) c).get(n);
      if (c == null) throw new UnresolvedException("No slot '" + n + "' in " + ord);
    }
    return c;
  }

  private static OrdQuery query(String part)
  {
    int i = part.indexOf(':');
    String scheme = i < 0 ? part : part.substring(0, i), body = i < 0 ? "" : part.substring(i + 1);
    switch (scheme)
    {
      case "slot": return new SlotPath(body);
      case "file": return new FilePath(body);
      case "bql": return BqlQuery.make(body);
      default: return new Query(scheme, body);
    }
  }

  private static String join(String a, String b)
  {
    if (b.startsWith("^") || b.startsWith("/")) return b;
    return a.isEmpty() || a.endsWith("/") || a.endsWith("^") ? a + b : a + "/" + b;
  }

  private static String collapse(String body)
  {
    String prefix = body.startsWith("^") ? "^" : body.startsWith("/") ? "/" : "";
    List<String> segs = new ArrayList<>();
    for (String s : body.substring(prefix.length()).split("/"))
    {
      if (s.isEmpty() || s.equals(".")) continue;
      if (s.equals("..") && !segs.isEmpty() && !segs.get(segs.size() - 1).equals("..")) segs.remove(segs.size() - 1);
      else segs.add(s);
    }
    return prefix + String.join("/", segs);
  }

  private static final class Query implements OrdQuery
  {
    Query(String scheme, String body) { this.scheme = scheme; this.body = body; }

    public String getScheme() { return scheme; }

    public String getBody() { return body; }

    public String toString() { return scheme + ":" + body; }

    private final String scheme, body;
  }

  public String toString(Context cx) { return ord; }

  public String encodeToString() { return ord; }

  public BObject decodeFromString(String s) { return make(s); }

  public boolean equals(Object o) { return o instanceof BOrd && ((BOrd) o).ord.equals(ord); }

  public int hashCode() { return ord.hashCode(); }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BOrd.class);

  private final String ord;
}
