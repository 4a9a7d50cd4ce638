// Stand-in for the Niagara host API (javax.baja.util.Lexicon): the texts of a module, read from the
// "<module>.lexicon" resource (java.util.Properties syntax, UTF-8, MessageFormat arguments) of its code sources.
package javax.baja.util;

import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.MessageFormat;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import javax.baja.sys.BModule;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;

public final class Lexicon
{
  private Lexicon(BModule module)
  {
    this.module = module;
    for (Path p : module.findPaths(module.getModuleName() + ".lexicon"))
    {
      Properties one = new Properties();
      try (Reader r = Files.newBufferedReader(p, StandardCharsets.UTF_8)) { one.load(r); }
      catch (IOException e) { throw new UncheckedIOException(e); }
      for (String k : one.stringPropertyNames()) texts.putIfAbsent(k, one.getProperty(k));
    }
  }

  public static Lexicon make(Class<?> cls) { return make(Sys.getModuleForClass(cls), null); }

  /**
   * The context passed here is dropped, and the language argument of the make below is never read,
   * so every caller gets the one lexicon cached per module name, whereas Niagara's Lexicon chooses
   * texts for the language of the given context.
   */
  public static Lexicon make(String module, Context cx) { return make(BModule.forName(module), null); }

  public static Lexicon make(BModule module, String language)
  {
    return CACHE.computeIfAbsent(module.getModuleName(), k -> new Lexicon(module));
  }

  /** Null when missing. */
  public String get(String key) { return texts.get(key); }

  public String get(String key, String def) { return texts.getOrDefault(key, def); }

  /** The key itself when missing. */
  public String getText(String key) { return get(key, key); }

  public String getText(String key, Object... args)
  {
    String text = get(key, key);
    if (args == null || args.length == 0) return text;
    try { return MessageFormat.format(text, args); }
    catch (IllegalArgumentException e) { return text; }
  }

  public final BModule module;

  private static final Map<String, Lexicon> CACHE = new ConcurrentHashMap<>();
  private final Map<String, String> texts = new ConcurrentHashMap<>();
}
