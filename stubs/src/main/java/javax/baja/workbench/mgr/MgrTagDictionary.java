// Stand-in for the Niagara host API (javax.baja.workbench.mgr.MgrTagDictionary): tags a manager offers (none here).
package javax.baja.workbench.mgr;

public class MgrTagDictionary
{
}
