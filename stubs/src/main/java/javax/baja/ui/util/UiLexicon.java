// Stand-in for the Niagara host API (javax.baja.ui.util.UiLexicon): the bajaui module lexicon.
package javax.baja.ui.util;

import javax.baja.util.Lexicon;

public final class UiLexicon
{
  public static Lexicon bajaui() { return Lexicon.make("bajaui", null); }
}
