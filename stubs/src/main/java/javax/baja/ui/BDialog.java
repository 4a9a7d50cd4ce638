// Stand-in for the Niagara host API (javax.baja.ui.BDialog): dialogs with no screen. The static
// open/confirm answer as a user would: with an answer a run queued (queueAnswer) or else the default
// button (OK, YES). A dialog built with content is "open" (isRunning) from open(...) until close().
package javax.baja.ui;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.function.Function;
import java.util.logging.Logger;

import javax.baja.gx.BImage;
import javax.baja.gx.BRectangle;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BDialog extends BWidget
{
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BDialog.class);

  public static final int OK = 1;
  public static final int CANCEL = 2;
  public static final int YES = 4;
  public static final int NO = 8;
  public static final int OK_CANCEL = OK | CANCEL;
  public static final int YES_NO = YES | NO;

  public static final BImage QUESTION_ICON = BImage.make("module://icons/x32/question.png");
  public static final BImage INFO_ICON = BImage.make("module://icons/x32/info.png");

  public BDialog() { }

  public BDialog(BWidget owner, String title, boolean modal, BWidget content)
  {
    this.title = title;
    if (content != null) add("content", content);
  }

  public BWidget getContent() { return getWidget("content"); }

  public void setBoundsCenteredOnOwner() { bounds = BRectangle.make(100, 100, bounds.width(), bounds.height()); }
  public BRectangle getScreenBounds() { return bounds; }

  /** Shows the dialog at the bounds; returns at once (nothing blocks without a screen). */
  public void open(double x, double y, double w, double h)
  {
    bounds = BRectangle.make(x, y, w, h);
    open = true;
    LOG.info("dialog open: " + title + ": " + text(getContent()));
  }

  public boolean isRunning() { return open; }

  public void close()
  {
    open = false;
    LOG.info("dialog closed: " + title);
  }

////////////////////////////////////////////////////////////////
// Static dialogs
////////////////////////////////////////////////////////////////

  public static int open(BWidget owner, String title, Object content, int buttons, BImage icon)
  {
    return answer(title, content, buttons);
  }

  public static int confirm(BWidget owner, String title, String message) { return answer(title, message, YES_NO); }
  public static int confirm(BWidget owner, String message) { return answer("Confirm", message, YES_NO); }

  /**
   * Host helper: the answer the next static dialog gives. An Integer is the button pressed; a String
   * is typed into the first text field (or picked in the first drop-down) of the content, then the
   * default button is pressed.
   */
  public static void queueAnswer(Object answer) { ANSWERS.add(answer); }

  /** Host helper: the next static dialog gets its content passed in and answers what this returns. */
  public static void queueAnswer(Function<Object, Integer> answer) { ANSWERS.add(answer); }

  public static void clearAnswers() { ANSWERS.clear(); }

  @SuppressWarnings("unchecked")
  private static int answer(String title, Object content, int buttons)
  {
    Object a = ANSWERS.poll();
    int result = (buttons & OK) != 0 ? OK : (buttons & YES) != 0 ? YES : Integer.lowestOneBit(buttons);
    if (a instanceof Integer) result = (Integer) a;
    else if (a instanceof String && content instanceof BWidget) fill((BWidget) content, (String) a);
    else if (a instanceof Function) result = ((Function<Object, Integer>) a).apply(content);
    LOG.info("dialog: " + title + ": " + text(content) + " -> " + result);
    return result;
  }

  private static boolean fill(BWidget w, String s)
  {
    if (w instanceof BTextField) { ((BTextField) w).setText(s); return true; }
    if (w instanceof BListDropDown)
    {
      BList list = ((BListDropDown) w).getList();
      Object[] items = list.getItems();
      for (int i = 0; i < items.length; i++)
        if (s.equals(String.valueOf(items[i]))) list.setSelectedIndex(i);
      return true;
    }
    for (BWidget kid : w.getChildren(BWidget.class))
      if (fill(kid, s)) return true;
    return false;
  }

  /** The texts a user would read in the content. */
  private static String text(Object content)
  {
    if (!(content instanceof BWidget)) return String.valueOf(content);
    StringBuilder s = new StringBuilder();
    if (content instanceof BLabel) s.append(((BLabel) content).getText().trim());
    for (BWidget kid : ((BWidget) content).getChildren(BWidget.class))
    {
      String t = text(kid);
      if (!t.isEmpty()) s.append(s.length() > 0 ? " " : "").append(t);
    }
    return s.toString();
  }

  private static final Logger LOG = Logger.getLogger("bajaui");
  private static final Queue<Object> ANSWERS = new ConcurrentLinkedQueue<>();

  private String title = "";
  private volatile BRectangle bounds = BRectangle.make(0, 0, 400, 300);
  private volatile boolean open;
}
