// Stand-in for the Niagara host API (javax.baja.file.BDataFile): a plain file.
package javax.baja.file;

import java.nio.file.Path;

public class BDataFile extends BAbstractFile
{
  BDataFile(Path path, String ord) { super(path, ord); }

  public boolean isDirectory() { return false; }
}
