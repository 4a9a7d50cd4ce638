// Stand-in for the Niagara host API (javax.baja.ui.BList): a list of items with one selected.
package javax.baja.ui;

import java.util.ArrayList;
import java.util.List;

import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BList extends BWidget
{
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BList.class);

  public synchronized void addItem(Object item) { items.add(item); }
  public synchronized Object[] getItems() { return items.toArray(); }
  public synchronized void setSelectedIndex(int index) { selected = index >= 0 && index < items.size() ? index : -1; }
  public synchronized Object getSelectedItem() { return selected < 0 ? null : items.get(selected); }

  private final List<Object> items = new ArrayList<>();
  private int selected = -1;
}
