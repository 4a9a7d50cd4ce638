// Stand-in for the Niagara host API (javax.baja.file.BDirectory): a folder.
package javax.baja.file;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

public class BDirectory extends BAbstractFile
{
  BDirectory(Path path, String ord) { super(path, ord); }

  public boolean isDirectory() { return true; }

  /** The entries, sorted by name. */
  public BIFile[] listFiles()
  {
    List<BIFile> l = new ArrayList<>();
    try (Stream<Path> s = Files.list(path))
    {
      s.sorted().forEach(p -> {
        String name = p.getFileName().toString().replace("/", "");
        l.add(BFileSystem.file(p, ord + (ord.endsWith("^") || ord.endsWith("/") ? "" : "/") + name));
      });
    }
    catch (IOException e) { throw new UncheckedIOException(e); }
    return l.toArray(new BIFile[0]);
  }
}
