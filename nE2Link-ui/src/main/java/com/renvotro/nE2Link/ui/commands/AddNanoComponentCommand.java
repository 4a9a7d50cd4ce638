package com.renvotro.nE2Link.ui.commands;

import com.renvotro.nE2Link.BNanoBaseComponent;

import javax.baja.sys.BComponent;
import javax.baja.ui.BWidget;
import javax.baja.ui.Command;
import javax.baja.ui.CommandArtifact;
import javax.baja.util.BWsAnnotation;

/**
 * Context menu "Add > name": adds a copy of a library component under the parent, at the wire
 * sheet position when one is given. The parent then has the new component created on the device.
 */
public class AddNanoComponentCommand extends Command
{
    public AddNanoComponentCommand(BWidget owner, BComponent parent, BNanoBaseComponent child, BWsAnnotation anno, String name) {
        super(owner, name);
        this.parent = parent;
        this.child = child;
        this.anno = anno;
        this.name = name;
    }

    @Override
    public CommandArtifact doInvoke() {
        // The copy is no library component any more: that flag, the global index and the persistent
        // id are not cloned.
        BNanoBaseComponent component = (BNanoBaseComponent) child.newCopy();
        if (anno != null) {
            component.add("wsAnnotation", anno);
        }
        // A taken name is numbered, as Workbench names a new child: name, name1, name2...
        String slotName = name;
        for (int i = 1; parent.get(slotName) != null; i++) {
            slotName = name + i;
        }
        parent.add(slotName, component, getOwner().getCurrentContext());
        return null;
    }

    private final BComponent parent;
    private final BNanoBaseComponent child;
    private final BWsAnnotation anno;
    private final String name;
}
