// Stand-in for the Niagara host API (javax.baja.bql.BqlQuery): the BQL subset the project writes:
// select [*] from <module:Type> [where <cond> [and <cond>]...], cond = !path | path | path=literal,
// path = slot names joined by '.', literal = 'text' or a bare token; searches the base subtree.
package javax.baja.bql;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.baja.collection.BITable;
import javax.baja.naming.OrdQuery;
import javax.baja.naming.OrdTarget;
import javax.baja.naming.UnresolvedException;
import javax.baja.sys.BComplex;
import javax.baja.sys.BComponent;
import javax.baja.sys.BIBoolean;
import javax.baja.sys.BNumber;
import javax.baja.sys.BObject;
import javax.baja.sys.BSimple;
import javax.baja.sys.BString;
import javax.baja.sys.Cursor;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public final class BqlQuery implements OrdQuery
{
  public static BqlQuery make(String query) { return new BqlQuery(query.startsWith("bql:") ? query.substring(4) : query); }

  private BqlQuery(String body) { this.body = body.trim(); }

  public String getScheme() { return "bql"; }

  public String getBody() { return body; }

  public String toString() { return "bql:" + body; }

  public OrdTarget resolve(OrdTarget base)
  {
    Matcher m = SELECT.matcher(body);
    if (!m.matches()) throw new UnresolvedException("Unsupported BQL: " + body);
    Type type = Sys.getType(m.group(1));
    if (type == null) throw new UnresolvedException("Unknown type in BQL: " + m.group(1));
    List<String[]> conds = new ArrayList<>();
    if (m.group(2) != null) for (String c : splitAnd(m.group(2))) conds.add(parse(c.trim()));
    if (!(base.get() instanceof BComponent)) throw new UnresolvedException("BQL needs a component base: " + body);
    List<BComponent> rows = new ArrayList<>();
    collect((BComponent) base.get(), type, conds, rows);
    return new OrdTarget(new Table<>(rows));
  }

  private static void collect(BComponent c, Type type, List<String[]> conds, List<BComponent> rows)
  {
    if (c.getType().is(type) && matches(c, conds)) rows.add(c);
    for (BComponent kid : c.getChildren(BComponent.class)) collect(kid, type, conds, rows);
  }

  /** {path, literal or null, quoted "1"/"0", negated "1"/"0"}. */
  private static String[] parse(String cond)
  {
    boolean neg = cond.startsWith("!");
    if (neg) cond = cond.substring(1).trim();
    int eq = cond.indexOf('=');
    if (eq < 0) return new String[] {cond, null, "0", neg ? "1" : "0"};
    String lit = cond.substring(eq + 1).trim();
    boolean quoted = lit.length() >= 2 && lit.startsWith("'") && lit.endsWith("'");
    if (quoted) lit = lit.substring(1, lit.length() - 1).replace("''", "'");
    return new String[] {cond.substring(0, eq).trim(), lit, quoted ? "1" : "0", neg ? "1" : "0"};
  }

  private static boolean matches(BComponent c, List<String[]> conds)
  {
    for (String[] cond : conds)
    {
      Object v = path(c, cond[0]);
      boolean ok;
      if (cond[1] == null) ok = v instanceof BIBoolean && ((BIBoolean) v).getBoolean();
      else if (v instanceof BNumber && cond[2].equals("0"))
      {
        try { ok = ((BNumber) v).getDouble() == Double.parseDouble(cond[1]); } catch (NumberFormatException e) { ok = false; }
      }
      else ok = v != null && (v instanceof BString ? ((BString) v).getString() : v.toString()).equals(cond[1]);
      if (ok == cond[3].equals("1")) return false;
    }
    return true;
  }

  /** Slot names; ".value" of a simple is the simple itself. Null when the path fails. */
  private static Object path(Object o, String path)
  {
    for (String n : path.split("\\."))
    {
      if (o == null) return null;
      if (o instanceof BComplex && ((BComplex) o).getProperty(n) != null) { o = ((BComplex) o).get(n); continue; }
      if (n.equals("value") && o instanceof BSimple) continue;
      return null;
    }
    return o;
  }

  /** Splits on " and " outside quotes. */
  private static List<String> splitAnd(String where)
  {
    List<String> l = new ArrayList<>();
    boolean quoted = false;
    int start = 0;
    for (int i = 0; i < where.length(); i++)
    {
      char ch = where.charAt(i);
      if (ch == '\'') quoted = !quoted;
      else if (!quoted && where.regionMatches(true, i, " and ", 0, 5)) { l.add(where.substring(start, i)); start = i + 5; i += 4; }
    }
    l.add(where.substring(start));
    return l;
  }

  /** The rows of a query. */
  private static final class Table<T> extends BObject implements BITable<T>
  {
    Table(List<T> rows) { this.rows = rows; }

    public Cursor<T> cursor()
    {
      return new Cursor<T>()
      {
        public boolean next() { return ++i < rows.size(); }

        public T get() { return rows.get(i); }

        private int i = -1;
      };
    }

    private final List<T> rows;
  }

  /**
   * Any column list between select and from is skipped, so every row is a whole component; real
   * BQL returns the columns the query names.
   */
  private static final Pattern SELECT = Pattern.compile("(?is)select\\s+(?:.*?\\s+)?from\\s+(\\S+)(?:\\s+where\\s+(.*))?");
  private final String body;
}
