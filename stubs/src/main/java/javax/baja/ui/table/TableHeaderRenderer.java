// Stand-in for the Niagara host API (javax.baja.ui.table.TableHeaderRenderer): how column headers look; draws nothing.
package javax.baja.ui.table;

public class TableHeaderRenderer
{
  public TableHeaderRenderer() { }
}
