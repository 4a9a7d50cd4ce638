// Stand-in for the Niagara host API (javax.baja.ui.event.BWidgetEvent): a widget event; carries nothing.
package javax.baja.ui.event;

public class BWidgetEvent
{
}
