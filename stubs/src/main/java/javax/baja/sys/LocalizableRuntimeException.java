// Stand-in for the Niagara host API (javax.baja.sys.LocalizableRuntimeException): message is the lexicon text of a key.
package javax.baja.sys;

import javax.baja.util.Lexicon;

public class LocalizableRuntimeException extends BajaRuntimeException
{
  public LocalizableRuntimeException(String module, String key) { this(module, key, null); }

  public LocalizableRuntimeException(String module, String key, Object[] args)
  {
    super(Lexicon.make(module, null).getText(key, args));
  }
}
