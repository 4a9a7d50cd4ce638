// Stand-in for the Niagara host API (javax.baja.sys.BModule): a module, found through the
// META-INF/module.properties its code source ships (a folder or a jar).
package javax.baja.sys;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.URI;
import java.net.URL;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.CodeSource;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Stream;

/**
 * module.properties: "name=<module>" puts every class of that code source in the module (optional
 * "packages=<prefix>,..." names its packages, used to place classes of other code sources and to
 * look types up); "module.<module>=<prefix>,..." puts the classes under those package prefixes in
 * that module (for a code source holding several modules).
 */
public final class BModule extends BObject
{
  private BModule(String name)
  {
    this.name = name;
    for (Root r : roots()) if (r.modules.containsKey(name)) roots.add(r);
  }

  public String getModuleName() { return name; }

  /** Host helper: the module of that name (without code source when none ships it). */
  public static BModule forName(String name) { return MODULES.computeIfAbsent(name, BModule::new); }

  /** Host helper: the existing files or folders at a path relative to the module's code sources. */
  public List<Path> findPaths(String rel)
  {
    List<Path> found = new ArrayList<>();
    for (Root r : roots)
    {
      Path p = r.path.resolve(rel).normalize();
      if (p.startsWith(r.path) && Files.exists(p)) found.add(p);
    }
    return found;
  }

  Class<?> findTypeClass(String typeName)
  {
    String file = "B" + typeName + ".class";
    for (Root r : roots)
      for (String prefix : r.modules.get(name).isEmpty() ? List.of("") : r.modules.get(name))
      {
        Path dir = prefix.isEmpty() ? r.path : r.path.resolve(prefix.replace('.', '/'));
        if (!Files.isDirectory(dir)) continue;
        try (Stream<Path> s = Files.walk(dir))
        {
          Optional<Path> f = s.filter(p -> p.getFileName() != null && p.getFileName().toString().equals(file)).findFirst();
          if (f.isPresent())
          {
            String rel = r.path.relativize(f.get()).toString();
            String cn = rel.substring(0, rel.length() - 6).replace(f.get().getFileSystem().getSeparator(), ".");
            return Class.forName(cn, true, BModule.class.getClassLoader());
          }
        }
        catch (IOException | ClassNotFoundException e) { return null; }
      }
    return null;
  }

  static String moduleNameOf(Class<?> cls)
  {
    String pkg = cls.getPackageName();
    Root own = rootOf(cls);
    if (own != null)
    {
      if (own.name != null) return own.name;
      String m = own.match(pkg);
      if (m != null) return m;
    }
    for (Root r : roots())
    {
      String m = r.match(pkg);
      if (m != null) return m;
    }
    return "unknown";
  }

  private static Root rootOf(Class<?> cls)
  {
    CodeSource cs = cls.getProtectionDomain() == null ? null : cls.getProtectionDomain().getCodeSource();
    if (cs == null || cs.getLocation() == null) return null;
    try { return root(Paths.get(cs.getLocation().toURI())); }
    catch (Exception e) { return null; }
  }

  private static synchronized List<Root> roots()
  {
    if (allRoots == null)
    {
      List<Root> list = new ArrayList<>();
      try
      {
        Enumeration<URL> e = BModule.class.getClassLoader().getResources(PROPS);
        while (e.hasMoreElements())
        {
          String u = e.nextElement().toString();
          u = u.startsWith("jar:") ? u.substring(4, u.indexOf("!/")) : u.substring(0, u.length() - PROPS.length());
          Root r = root(Paths.get(new URI(u)));
          if (r != null && !list.contains(r)) list.add(r);
        }
      }
      catch (Exception e) { throw new IllegalStateException("Cannot read the module list", e); }
      allRoots = Collections.unmodifiableList(list);
    }
    return allRoots;
  }

  private static Root root(Path location)
  {
    Path loc = location.toAbsolutePath().normalize();
    Optional<Root> r = ROOTS.computeIfAbsent(loc.toString(), k -> Optional.ofNullable(open(loc)));
    return r.orElse(null);
  }

  private static Root open(Path loc)
  {
    try
    {
      Path path = Files.isDirectory(loc) ? loc
        : Files.isRegularFile(loc) ? FileSystems.newFileSystem(loc, (ClassLoader) null).getPath("/") : null;
      if (path == null) return null;
      Properties p = new Properties();
      Path f = path.resolve(PROPS);
      if (Files.isRegularFile(f)) try (InputStream in = Files.newInputStream(f)) { p.load(in); }
      return new Root(path, p);
    }
    catch (IOException e) { throw new UncheckedIOException(e); }
  }

  private static final class Root
  {
    Root(Path path, Properties p)
    {
      this.path = path;
      name = p.getProperty("name");
      if (name != null) modules.put(name, split(p.getProperty("packages", "")));
      for (String k : p.stringPropertyNames())
        if (k.startsWith("module.")) modules.put(k.substring(7), split(p.getProperty(k)));
    }

    String match(String pkg)
    {
      String best = null;
      int len = -1;
      for (Map.Entry<String, List<String>> e : modules.entrySet())
        for (String q : e.getValue())
          if ((pkg.equals(q) || pkg.startsWith(q + ".")) && q.length() > len) { best = e.getKey(); len = q.length(); }
      return best;
    }

    private static List<String> split(String s)
    {
      List<String> l = new ArrayList<>();
      for (String x : s.split(",")) if (!x.trim().isEmpty()) l.add(x.trim());
      return l;
    }

    final Path path;
    final String name;
    final Map<String, List<String>> modules = new LinkedHashMap<>();
  }

  private static final String PROPS = "META-INF/module.properties";
  private static final Map<String, BModule> MODULES = new ConcurrentHashMap<>();
  private static final Map<String, Optional<Root>> ROOTS = new ConcurrentHashMap<>();
  private static List<Root> allRoots;

  private final String name;
  private final List<Root> roots = new ArrayList<>();
}
