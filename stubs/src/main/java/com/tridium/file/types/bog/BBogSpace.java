// Stand-in for the Niagara host API (com.tridium.file.types.bog.BBogSpace): component space of a .bog file
// (never made by the stand-in; the station's space is a plain BComponentSpace).
package com.tridium.file.types.bog;

import javax.baja.space.BComponentSpace;
import javax.baja.sys.BComponent;

public class BBogSpace extends BComponentSpace
{
  public BBogSpace(BComponent root) { super(root); }
}
