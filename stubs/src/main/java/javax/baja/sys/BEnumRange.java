// Stand-in for the Niagara host API (javax.baja.sys.BEnumRange): the ordinals and tags of an enum.
package javax.baja.sys;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import javax.baja.naming.SlotPath;

public final class BEnumRange extends BSimple
{
  public static final BEnumRange DEFAULT = new BEnumRange(new int[0], new String[0], null, null);

  public static BEnumRange make(int[] ordinals, String[] tags)
  {
    if (ordinals.length != tags.length) throw new IllegalArgumentException("ordinals and tags differ in length");
    return new BEnumRange(ordinals.clone(), tags.clone(), null, null);
  }

  /** The range of a frozen enum class, from its static instances in declaration order. */
  static BEnumRange frozen(Class<?> cls)
  {
    BEnumRange r = FROZEN.get(cls);
    if (r != null) return r;
    List<BFrozenEnum> values = new ArrayList<>();
    List<String> tags = new ArrayList<>();
    boolean complete = true;
    for (Field f : cls.getDeclaredFields())
    {
      if (!Modifier.isStatic(f.getModifiers()) || !cls.isAssignableFrom(f.getType())) continue;
      Object v;
      try { f.setAccessible(true); v = f.get(null); }
      catch (IllegalAccessException e) { throw new BajaRuntimeException("Cannot read " + f, e); }
      if (v == null) { complete = false; continue; }
      if (v.getClass() != cls || values.contains(v)) continue;
      values.add((BFrozenEnum) v);
      tags.add(f.getName());
    }
    int[] ordinals = new int[values.size()];
    for (int i = 0; i < ordinals.length; i++) ordinals[i] = values.get(i).getOrdinal();
    r = new BEnumRange(ordinals, tags.toArray(new String[0]), values.toArray(new BFrozenEnum[0]), cls);
    if (complete) FROZEN.put(cls, r);
    return r;
  }

  private BEnumRange(int[] ordinals, String[] tags, BFrozenEnum[] frozen, Class<?> frozenClass)
  {
    this.frozenClass = frozenClass;
    this.ordinals = ordinals;
    this.tags = tags;
    this.frozen = frozen;
  }

  /** The value of an ordinal; one outside the range gives a dynamic enum if allowed, else InvalidEnumException. */
  public BEnum get(int ordinal, boolean allowDynamic)
  {
    int i = indexOf(ordinal);
    if (i >= 0) return frozen != null ? frozen[i] : BDynamicEnum.make(ordinal, this);
    if (allowDynamic) return BDynamicEnum.make(ordinal, this);
    throw new InvalidEnumException(String.valueOf(ordinal));
  }

  public BEnum get(String tag)
  {
    for (int i = 0; i < tags.length; i++) if (tags[i].equals(tag)) return get(ordinals[i], false);
    throw new InvalidEnumException(tag);
  }

  public int[] getOrdinals() { return ordinals.clone(); }

  public String getTag(int ordinal)
  {
    int i = indexOf(ordinal);
    return i >= 0 ? tags[i] : String.valueOf(ordinal);
  }

  /**
   * The context is ignored, so the display tag is only the unescaped tag; Niagara's BEnumRange
   * first looks the tag up in a lexicon for the context's language.
   */
  public String getDisplayTag(int ordinal, Context cx) { return SlotPath.unescape(getTag(ordinal)); }

  private int indexOf(int ordinal)
  {
    for (int i = 0; i < ordinals.length; i++) if (ordinals[i] == ordinal) return i;
    return -1;
  }

  /** "{module:Type}" for a frozen enum, else "tag=ordinal,..." with escaped tags. */
  public String encodeToString()
  {
    if (frozenClass != null) return "{" + Sys.loadType(frozenClass) + "}";
    StringBuilder s = new StringBuilder();
    for (int i = 0; i < tags.length; i++) s.append(i > 0 ? "," : "").append(SlotPath.escape(tags[i])).append('=').append(ordinals[i]);
    return s.toString();
  }

  public BObject decodeFromString(String s) throws IOException
  {
    s = s.trim();
    if (s.isEmpty()) return DEFAULT;
    if (s.startsWith("{") && s.endsWith("}"))
    {
      Type t = Sys.getType(s.substring(1, s.length() - 1));
      if (t == null) throw new IOException("Unknown enum type " + s);
      return ((BEnum) t.getInstance()).getRange();
    }
    String[] parts = s.split(",");
    int[] o = new int[parts.length];
    String[] t = new String[parts.length];
    try
    {
      for (int i = 0; i < parts.length; i++)
      {
        int eq = parts[i].lastIndexOf('=');
        t[i] = SlotPath.unescape(parts[i].substring(0, eq));
        o[i] = Integer.parseInt(parts[i].substring(eq + 1));
      }
    }
    catch (RuntimeException e) { throw new IOException("Invalid enum range: " + s); }
    return new BEnumRange(o, t, null, null);
  }

  public boolean equals(Object o)
  {
    if (!(o instanceof BEnumRange)) return false;
    BEnumRange r = (BEnumRange) o;
    return Arrays.equals(r.ordinals, ordinals) && Arrays.equals(r.tags, tags) && r.frozenClass == frozenClass;
  }

  public int hashCode() { return Arrays.hashCode(ordinals) * 31 + Arrays.hashCode(tags); }

  private static final Map<Class<?>, BEnumRange> FROZEN = new ConcurrentHashMap<>();
  private final int[] ordinals;
  private final String[] tags;
  private final BFrozenEnum[] frozen;
  private final Class<?> frozenClass;
}
