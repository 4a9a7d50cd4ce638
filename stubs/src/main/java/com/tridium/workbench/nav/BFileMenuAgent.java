// Stand-in for the host Workbench (com.tridium.workbench.nav.BFileMenuAgent): only its switch is used.
package com.tridium.workbench.nav;

public final class BFileMenuAgent
{
  public static boolean disable = false;
}
