package com.renvotro.nE2Link.ui.commands;

import com.renvotro.nE2Link.BNanoBaseComponent;

import javax.baja.naming.BOrd;
import javax.baja.sys.BObject;
import javax.baja.ui.BWidget;
import javax.baja.ui.Command;
import javax.baja.ui.CommandArtifact;
import javax.baja.workbench.BWbShell;
import javax.baja.workbench.view.BWbView;

/**
 * "Views > Guide on Target" for nano components: opens the guide of the nano type of the component
 * the owner shows, instead of the generic guide of the Niagara type every nano component shares.
 */
public class NanoHelpGuideOnTargetCommand extends Command
{
    public NanoHelpGuideOnTargetCommand(BWidget owner) {
        super(owner, "Guide on Target");
    }

    @Override
    public CommandArtifact doInvoke() {
        BObject target = getOwner() instanceof BWbView ? ((BWbView) getOwner()).getCurrentValue() : null;
        if (target instanceof BNanoBaseComponent && getShell() instanceof BWbShell) {
            String nanoType = ((BNanoBaseComponent) target).getOriginNameFromLibrary();
            ((BWbShell) getShell()).hyperlink(BOrd.make("module://nE2Link/doc/" + nanoType + ".html"));
        }
        return null;
    }
}
