// Stand-in for the Niagara host API (javax.baja.sys.Knob): a link as seen from its source component.
package javax.baja.sys;

public final class Knob
{
  Knob(BLink link, BComponent source, BComponent target)
  {
    this.link = link;
    this.source = source;
    this.target = target;
  }

  public BComponent getTargetComponent() { return target; }

  public BLink getLink() { return link; }

  final BLink link;
  final BComponent source;
  final BComponent target;
}
