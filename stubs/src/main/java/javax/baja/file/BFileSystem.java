// Stand-in for the Niagara host API (javax.baja.file.BFileSystem): files under the station home
// (Sys.getStationHome(), "file:^...") and, as a host helper, module resources ("module://<module>/...").
package javax.baja.file;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import javax.baja.sys.BModule;
import javax.baja.sys.Sys;

public class BFileSystem
{
  public static final BFileSystem INSTANCE = new BFileSystem();

  private BFileSystem() {}

  public BDirectory makeDir(FilePath fp) throws IOException
  {
    Path p = path(fp);
    if (p == null) throw new IOException("Outside the station home: " + fp);
    Files.createDirectories(p);
    return new BDirectory(p, ord(p));
  }

  /** The file or folder, or null when it does not exist or lies outside the station home. */
  public BIFile findFile(FilePath fp)
  {
    Path p = path(fp);
    return p != null && Files.exists(p) ? file(p, ord(p)) : null;
  }

  /** Host helper: a module resource (file or folder, from a folder or a jar), or null. */
  public BIFile findModuleFile(String module, String rel)
  {
    List<Path> found = BModule.forName(module).findPaths(rel);
    return found.isEmpty() ? null : file(found.get(0), "module://" + module + (rel.isEmpty() ? "" : "/" + rel));
  }

  static BIFile file(Path p, String ord) { return Files.isDirectory(p) ? new BDirectory(p, ord) : new BDataFile(p, ord); }

  private static Path home() { return Sys.getStationHome().toPath().toAbsolutePath().normalize(); }

  private static Path path(FilePath fp)
  {
    String body = fp.getBody();
    while (body.startsWith("^") || body.startsWith("/")) body = body.substring(1);
    Path p = home().resolve(body).normalize();
    return p.startsWith(home()) ? p : null;
  }

  private static String ord(Path p)
  {
    return "file:^" + home().relativize(p).toString().replace(p.getFileSystem().getSeparator(), "/");
  }
}
