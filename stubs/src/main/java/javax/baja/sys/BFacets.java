// Stand-in for the Niagara host API (javax.baja.sys.BFacets): immutable name/value map for slot metadata;
// also usable as a Context. Encoding: key=typeSpec=value entries joined by '|', '$'-escaped.
package javax.baja.sys;

import java.io.IOException;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import javax.baja.data.BIDataValue;
import javax.baja.naming.SlotPath;
import javax.baja.util.BTypeSpec;

public final class BFacets extends BSimple implements Context
{
  public static final String PRECISION = "precision";

  public static final BFacets NULL = new BFacets(new LinkedHashMap<>());
  public static final BFacets DEFAULT = NULL;

  private BFacets(Map<String, BObject> map) { this.map = Collections.unmodifiableMap(map); }

  public static BFacets make(String key, String value) { return make(key, BString.make(value)); }

  public static BFacets make(String key, int value) { return make(key, BInteger.make(value)); }

  public static BFacets make(String key, long value) { return make(key, BLong.make(value)); }

  public static BFacets make(String key, boolean value) { return make(key, BBoolean.make(value)); }

  public static BFacets make(String key, BObject value)
  {
    Map<String, BObject> m = new LinkedHashMap<>();
    if (value != null) m.put(key, value);
    return m.isEmpty() ? NULL : new BFacets(m);
  }

  public static BFacets make(String k1, BObject v1, String k2, BObject v2) { return make(make(k1, v1), make(k2, v2)); }

  public static BFacets make(String[] keys, BIDataValue[] values)
  {
    Map<String, BObject> m = new LinkedHashMap<>();
    for (int i = 0; i < keys.length; i++) if (values[i] != null) m.put(keys[i], (BObject) values[i]);
    return m.isEmpty() ? NULL : new BFacets(m);
  }

  /** Merge; entries of b win. */
  public static BFacets make(BFacets a, BFacets b)
  {
    if (a == null || a.isNull()) return b == null ? NULL : b;
    if (b == null || b.isNull()) return a;
    Map<String, BObject> m = new LinkedHashMap<>(a.map);
    m.putAll(b.map);
    return new BFacets(m);
  }

  public static BFacets make(BFacets base, String key, BObject value) { return make(base, make(key, value)); }

  public static BFacets make(String encoded)
  {
    try { return (BFacets) NULL.decodeFromString(encoded); }
    catch (IOException e) { throw new BajaRuntimeException("Invalid facets: " + encoded, e); }
  }

  public static BFacets makeBoolean(String trueText, String falseText)
  {
    return make("trueText", BString.make(trueText), "falseText", BString.make(falseText));
  }

  public static BFacets makeEnum(BEnumRange range) { return make("range", range); }

  public BObject getFacet(String key) { return map.get(key); }

  public String gets(String key, String def)
  {
    BObject v = map.get(key);
    return v == null ? def : v instanceof BString ? ((BString) v).getString() : v.toString();
  }

  public int geti(String key, int def)
  {
    BObject v = map.get(key);
    if (v instanceof BNumber) return ((BNumber) v).getInt();
    try { return v instanceof BString ? Integer.parseInt(((BString) v).getString().trim()) : def; }
    catch (NumberFormatException e) { return def; }
  }

  public long getl(String key, long def)
  {
    BObject v = map.get(key);
    if (v instanceof BNumber) return ((BNumber) v).getLong();
    try { return v instanceof BString ? Long.parseLong(((BString) v).getString().trim()) : def; }
    catch (NumberFormatException e) { return def; }
  }

  public boolean getb(String key, boolean def)
  {
    BObject v = map.get(key);
    if (v instanceof BIBoolean) return ((BIBoolean) v).getBoolean();
    return v instanceof BString ? Boolean.parseBoolean(((BString) v).getString().trim()) : def;
  }

  public boolean isNull() { return map.isEmpty(); }

  public BFacets getFacets() { return this; }

  public String getLanguage() { return gets("lang", "en"); }

  public String encodeToString()
  {
    StringBuilder s = new StringBuilder();
    for (Map.Entry<String, BObject> e : map.entrySet())
    {
      BObject v = e.getValue();
      String text;
      try { text = v instanceof BSimple ? ((BSimple) v).encodeToString() : v.toString(); }
      catch (IOException x) { text = v.toString(); }
      if (s.length() > 0) s.append('|');
      // Each value is tagged with its type spec, unlike Niagara, whose facet text uses short type
      // codes as in precision=i:1. Text in that form splits into two parts here and fails with an
      // IOException.
      s.append(esc(e.getKey())).append('=').append(v instanceof BSimple ? v.getType().toString() : "baja:String")
        .append('=').append(esc(text));
    }
    return s.toString();
  }

  public BObject decodeFromString(String s) throws IOException
  {
    Map<String, BObject> m = new LinkedHashMap<>();
    if (s != null && !s.trim().isEmpty())
      for (String entry : s.trim().split("\\|"))
      {
        String[] kv = entry.split("=", -1);
        if (kv.length != 3) throw new IOException("Invalid facet '" + entry + "'");
        String text = SlotPath.unescape(kv[2]);
        BObject v;
        try { v = ((BSimple) BTypeSpec.make(kv[1]).getInstance()).decodeFromString(text); }
        catch (RuntimeException e) { v = BString.make(text); }
        m.put(SlotPath.unescape(kv[0]), v);
      }
    return m.isEmpty() ? NULL : new BFacets(m);
  }

  public String toString(Context cx)
  {
    StringBuilder s = new StringBuilder("{");
    for (Map.Entry<String, BObject> e : map.entrySet())
      s.append(s.length() > 1 ? "," : "").append(e.getKey()).append('=').append(e.getValue().toString(cx));
    return s.append('}').toString();
  }

  public boolean equals(Object o) { return o instanceof BFacets && ((BFacets) o).map.equals(map); }

  public int hashCode() { return map.hashCode(); }

  private static String esc(String s)
  {
    StringBuilder b = new StringBuilder();
    for (char c : s.toCharArray())
      if (Character.isLetterOrDigit(c) && c < 0x80 || c == '_' || c == '.' || c == ':' || c == '-') b.append(c);
      else if (c < 0x100) b.append(String.format("$%02x", (int) c));
      else b.append(String.format("$u%04x", (int) c));
    return b.toString();
  }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BFacets.class);

  private final Map<String, BObject> map;
}
