// Stand-in for the Niagara host API (javax.baja.file.FilePath): "file:" ORD query; "^" is the station home.
package javax.baja.file;

import javax.baja.naming.OrdQuery;

public class FilePath implements OrdQuery
{
  public FilePath(String body) { this.body = body; }

  public String getScheme() { return "file"; }

  public String getBody() { return body; }

  public String toString() { return "file:" + body; }

  private final String body;
}
