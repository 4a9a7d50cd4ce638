package com.renvotro.nE2Link.parser.binary;

import com.renvotro.nE2Link.BNanoBaseComponent;
import com.renvotro.serialization.SerializableForm;

import java.util.List;
import java.util.logging.Logger;

import javax.baja.naming.SlotPath;
import javax.baja.sys.BFacets;
import javax.baja.sys.BValue;
import javax.baja.sys.Slot;

/**
 * Creates the slots of a nano component from their serialized schemas.
 *
 */
public class Slots {

  /**
   * The logging facility.
   */
  public static final Logger LOGGER = Logger.getLogger("nE2Link");

  /**
   * Adds the {@link SlotSchema}s contained in the given {@code serializedSlots} to the {@code BNanoBaseComponent} under construction.
   *
   * @param serializedSlots the serialized slot schemas.
   * @param targetComponent the component receiving the slots.
   */
  public static void addNanoSlots(List<SerializableForm> serializedSlots, BNanoBaseComponent targetComponent) {
    // Non-action slots get an index that skips earlier actions. Example: [action, a, action, b]
    // gives a index 0 and b index 1. Entries that fail to parse still advance i.
    int actions = 0;
    for (int i = 0; i < serializedSlots.size(); i++) {
      SlotSchema slotSchema = SlotSchema.parse(serializedSlots.get(i));
      if (slotSchema != null) {
        if (slotSchema.isNiagaraAction()) {
          actions++;
        }
        // The created slot, or null, is discarded, so failures are only logged.
        createSlot(targetComponent, i - actions, slotSchema);
      }
    }
  }

  /**
   * Creates and returns the {@link Slot} corresponding to the given {@code slotSchema}.
   *
   * @param slotSchema the {@link SlotSchema}, i.e. the declaration data for the slot.
   */
  private static Slot createSlot(BNanoBaseComponent component, int slotIndex, SlotSchema slotSchema) {
    BFacets facets = slotSchema.getNiagaraFacets();
    if (!slotSchema.isNiagaraAction()) {
      // Actions carry no nano_slotId.
      facets = BFacets.make(facets, BFacets.make("nano_slotId", slotIndex));
    }
    int flags = slotSchema.getNiagaraFlags();
    BValue defaultValue = slotSchema.makeNiagaraDefaultValue();
    String slotName = slotSchema.getNiagaraSlotName();
    // Checks run in order: invalid name, then duplicate name, then unknown type. Each one logs and
    // adds nothing.
    if ((slotName == null) || !SlotPath.isValidName(slotName)) {
      LOGGER.severe("[ComponentSchema.createSlot()]: " +
              "Could not add slot with name '" + slotName + "' to component '" + component + "'\n" +
              "Invalid Slotname"
      );
      return null;
    }
    if (component.getSlot(slotName) != null) {
      LOGGER.severe("[Slots.createSlot()]: " +
              "Could not add slot with name '" + slotName + "' to component '" + component + "'\n" +
              "Slot already present"
      );
      return null;
    }
    if (defaultValue == null) {
      LOGGER.severe("[Slots.createSlot()]: " +
                      "Could not add slot with name '" + slotName + "' to component '" + component + "'\n" +
                      "Default value is null. Unknown Slot data type '" + slotSchema.getValueType() + "'."
      );
      return null;
    }

    // Applied last, only to the objectType and property slots of the three custom BACnet point
    // types.
    if (((component.getOriginNameFromLibrary().equals("Library.BACnet.AnalogCustomPoint")) ||
            (component.getOriginNameFromLibrary().equals("Library.BACnet.BinaryCustomPoint")) ||
            (component.getOriginNameFromLibrary().equals("Library.BACnet.StringCustomPoint"))) &&
            ((slotName.equals("objectType")) || (slotName.equals("property")))) {
      facets = BFacets.make(facets, BFacets.make("fieldEditor", "nE2Link:NumericJsonListFE"));

    }

    return component.add(slotName, defaultValue, flags, facets, null);
  }
}
