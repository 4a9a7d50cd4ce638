// Stand-in for the Niagara host API (javax.baja.file.BIFile): a file or folder of a file space.
package javax.baja.file;

import java.io.IOException;
import java.io.InputStream;
import javax.baja.naming.BOrd;
import javax.baja.sys.BAbsTime;

public interface BIFile
{
  String getFileName();

  /** Without the dot; "" when none. */
  String getExtension();

  boolean isDirectory();

  InputStream getInputStream() throws IOException;

  byte[] read() throws IOException;

  void delete() throws IOException;

  BAbsTime getLastModified();

  BOrd getOrdInSpace();
}
