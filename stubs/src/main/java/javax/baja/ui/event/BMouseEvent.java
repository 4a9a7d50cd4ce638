// Stand-in for the Niagara host API (javax.baja.ui.event.BMouseEvent): a mouse event (the code makes synthetic ones); carries nothing.
package javax.baja.ui.event;

public class BMouseEvent
{
}
