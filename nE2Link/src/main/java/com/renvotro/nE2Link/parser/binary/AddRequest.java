package com.renvotro.nE2Link.parser.binary;

import com.renvotro.ifnetclient.model.RemoteDevice;
import com.renvotro.nE2Link.BNanoBaseComponent;
import com.renvotro.nE2Link.BNanoExtension;
import com.renvotro.nE2Link.BNe2DeviceExt;
import com.renvotro.serialization.DataMarker;
import com.renvotro.serialization.SerializableForm;

import java.util.List;

import javax.baja.naming.SlotPath;
import javax.baja.sys.Property;

public class AddRequest
        extends AbstractNanoRequest {

    private AddRequest(BNe2DeviceExt ne2DeviceExt,
                       BNanoBaseComponent clientRequestData,
                       SerializableForm requestData) {
        super(ne2DeviceExt, clientRequestData, requestData);
    }

    /**
     * Creates an object of the component's type id under its parent's global index, named after
     * the component's slot. The values element holds the value of nano slot id i at index i (null
     * where the component has no such slot). An ExtensionData element follows for each extension
     * the component brings (a pasted copy), in order: the device creates them with it.
     */
    public static AddRequest make(BNe2DeviceExt ne2DeviceExt, BNanoBaseComponent component) {
        BNanoBaseComponent parent = (BNanoBaseComponent) component.getParent();
        SerializableForm form = new SerializableForm(DataMarker.AddData, new Object[]{(short) component.getTypeId(),
                SlotPath.unescape(component.getName()), (short) parent.getGlobalIndex()});
        Object[] values = new Object[component.getMaxNanoSlotId() + 1];
        for (int slotId = 0; slotId < values.length; slotId++) {
            Property slot = component.getNanoSlot(slotId);
            if (slot != null) values[slotId] = toNanoValue(component.get(slot));
        }
        form.elements.add(new SerializableForm(DataMarker.SlotsValuesData, values));
        for (BNanoExtension extension : component.getChildren(BNanoExtension.class)) {
            form.elements.add(new SerializableForm(DataMarker.ExtensionData, new Object[]{(short) extension.getTypeId(), (short) extension.getExtensionId()}));
        }
        return new AddRequest(ne2DeviceExt, component, form);
    }

    @Override
    public BNanoBaseComponent getClientRequestData() {
        return (BNanoBaseComponent) super.getClientRequestData();
    }

    @Override
    public AddResponse postRequest(RemoteDevice remoteDevice) {
        return post(remoteDevice, form -> remoteDevice.Remote.Add(form), AddResponse::make, AddResponse::parse);
    }

    @Override
    public String getLocalizedMessage() {
        return LEX.getText("ADD_REQUEST", getMessageArgs());
    }

    /** Name of the new object, nano name of its parent. */
    Object[] getMessageArgs() {
        Object[] data = ((SerializableForm) getRequestData()).data;
        return new Object[]{data[1], ((BNanoBaseComponent) getClientRequestData().getParent()).getNanoName()};
    }

    @Override
    protected boolean isResponseMalformed(List<SerializableForm> response) {
        return super.isResponseMalformed(response) || response.size() != 1;
    }
}
