// Stand-in for the host's look and feel (com.tridium.ui.theme.Theme): fonts and brushes widgets ask for.
package com.tridium.ui.theme;

import javax.baja.gx.BBrush;
import javax.baja.gx.BColor;
import javax.baja.gx.BFont;
import javax.baja.ui.table.BTable;

/**
 * Fonts and brushes are fixed values here and the table argument is ignored; the host takes them
 * from the installed theme.
 */
public final class Theme
{
  public static WidgetTheme widget() { return WIDGET; }
  public static TableTheme table() { return TABLE; }

  public static final class WidgetTheme
  {
    public BFont getText() { return TEXT; }
    public BFont getBoldText() { return BOLD; }
  }

  public static final class TableTheme
  {
    public BBrush getTextBrush(BTable table) { return TEXT_BRUSH; }
    public BBrush getSelectionBrush(BTable table) { return SELECTION_BRUSH; }
  }

  private static final BFont TEXT = BFont.make("sans-serif", 12, false);
  private static final BFont BOLD = BFont.make("sans-serif", 12, true);
  private static final BBrush TEXT_BRUSH = BBrush.make(String.valueOf(BColor.black));
  private static final BBrush SELECTION_BRUSH = BBrush.make("#ffffff");
  private static final WidgetTheme WIDGET = new WidgetTheme();
  private static final TableTheme TABLE = new TableTheme();
}
