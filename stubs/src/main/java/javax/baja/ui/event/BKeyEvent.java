// Stand-in for the Niagara host API (javax.baja.ui.event.BKeyEvent): a key event; carries nothing.
package javax.baja.ui.event;

public class BKeyEvent
{
}
