// Stand-in for the Niagara host API (javax.baja.file.BAbstractFile): a file over java.nio (station home or a
// module's code source, folder or jar) with the ORD it was found by.
package javax.baja.file;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import javax.baja.naming.BOrd;
import javax.baja.sys.BAbsTime;
import javax.baja.sys.BObject;
import javax.baja.sys.Context;

public abstract class BAbstractFile extends BObject implements BIFile
{
  BAbstractFile(Path path, String ord)
  {
    this.path = path;
    this.ord = ord;
  }

  public String getFileName()
  {
    Path n = path.getFileName();
    return n == null ? "" : n.toString().replace("/", "");
  }

  public String getExtension()
  {
    String n = getFileName();
    int dot = n.lastIndexOf('.');
    return dot < 0 ? "" : n.substring(dot + 1);
  }

  public InputStream getInputStream() throws IOException { return Files.newInputStream(path); }

  public byte[] read() throws IOException { return Files.readAllBytes(path); }

  public void delete() throws IOException { Files.delete(path); }

  public BAbsTime getLastModified()
  {
    try { return BAbsTime.make(Files.getLastModifiedTime(path).toMillis()); }
    catch (IOException e) { return BAbsTime.make(0L); }
  }

  public BOrd getOrdInSpace() { return BOrd.make(ord); }

  public String toString(Context cx) { return ord; }

  final Path path;
  final String ord;
}
