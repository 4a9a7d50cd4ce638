// Stand-in for the Niagara host API (javax.baja.workbench.mgr.MgrController): user actions of a manager view.
package javax.baja.workbench.mgr;

public class MgrController
{
  public MgrController(BAbstractManager manager) { }
}
