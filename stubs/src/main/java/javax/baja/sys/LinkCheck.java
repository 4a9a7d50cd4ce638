// Stand-in for the Niagara host API (javax.baja.sys.LinkCheck): whether a link may be made, and why not.
package javax.baja.sys;

public final class LinkCheck
{
  private LinkCheck(String reason) { this.reason = reason; }

  public static LinkCheck makeValid() { return VALID; }

  public static LinkCheck makeInvalid(String reason) { return new LinkCheck(reason == null ? "" : reason); }

  public String getInvalidReason() { return reason; }

  private static final LinkCheck VALID = new LinkCheck(null);
  private final String reason;
}
