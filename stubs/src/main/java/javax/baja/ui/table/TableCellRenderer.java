// Stand-in for the Niagara host API (javax.baja.ui.table.TableCellRenderer): how a cell looks (text, font,
// brushes, width); paint methods draw nothing.
package javax.baja.ui.table;

import com.tridium.ui.theme.Theme;

import javax.baja.gx.BBrush;
import javax.baja.gx.BFont;
import javax.baja.gx.Graphics;

public class TableCellRenderer
{
  public static class Cell
  {
    public int row;
    public int column;
    public double width;
    public double height;
    public boolean selected;
    public Object value;
  }

  public BTable getTable() { return table; }

  public String getCellText(Cell cell) { return cell.value == null ? "" : String.valueOf(cell.value); }
  public BFont getFont(Cell cell) { return Theme.widget().getText(); }
  public BBrush getForeground(Cell cell) { return Theme.table().getTextBrush(table); }
  public BBrush getSelectionForeground(Cell cell) { return Theme.table().getSelectionBrush(table); }
  public double getPreferredCellWidth(Cell cell) { return getFont(cell).width(getCellText(cell)) + 8; }

  public void paintCell(Graphics g, Cell cell) { paintCellBackground(g, cell); }
  public void paintCellBackground(Graphics g, Cell cell) { }

  volatile BTable table;
}
