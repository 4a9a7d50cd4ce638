/*
 * Parses one slot declaration sent by the device (name, value type, attribute data) and turns it
 * into what a Niagara slot needs: an escaped name, facets, flags and a default value. parse checks
 * the marker, and the constructor reads data[0] to data[2]. The instance methods classify the slot
 * through static predicates; some of these also work on an existing Slot through its nano_type and
 * range facets. The order of tests decides the default value: action first, then dynamic choice,
 * boolean, numeric, enum, string and reference.
 */
package com.renvotro.nE2Link.parser.binary;

import com.renvotro.nE2Link.BNanoBaseComponent;
import com.renvotro.nE2Link.BNanoStatusNumeric;
import com.renvotro.nE2Link.actions.BNanoAction;
import com.renvotro.nE2Link.actions.BNanoBooleanAction;
import com.renvotro.nE2Link.actions.BNanoDoubleAction;
import com.renvotro.nE2Link.actions.BNanoDynamicChoiceAction;
import com.renvotro.nE2Link.actions.BNanoStringAction;
import com.renvotro.nE2Link.choice.BDynamicChoice;
import com.renvotro.nE2Link.choice.BStatusDynamicChoice;
import com.renvotro.serialization.DataMarker;
import com.renvotro.serialization.SerializableForm;

import javax.baja.naming.SlotPath;
import javax.baja.status.BStatus;
import javax.baja.status.BStatusBoolean;
import javax.baja.status.BStatusEnum;
import javax.baja.status.BStatusString;
import javax.baja.sys.BBoolean;
import javax.baja.sys.BDynamicEnum;
import javax.baja.sys.BFacets;
import javax.baja.sys.BString;
import javax.baja.sys.BValue;
import javax.baja.sys.Flags;
import javax.baja.sys.Slot;

public class SlotSchema
        extends AbstractNanoData {

    private String slotName;
    private String valueType;
    /**
     * Initialised before the constructor body runs, so this value remains if reading data[0] or
     * data[1] throws.
     */
    private Attributes attributes = Attributes.parse(null);

    private SlotSchema(SerializableForm slotData) {
        super(slotData);
        try {
            // Fields are read in the order name, type, attributes, and an exception keeps the ones
            // already set. For example, a two-element data array sets name and type, then fails on
            // data[2] and keeps the initial attributes.
            slotName = slotData.data[0].toString().trim();
            valueType = slotData.data[1].toString().trim();
            attributes = Attributes.parse(slotData.data[2]);
        } catch (Exception ex) {
            // malformed slot data leaves the remaining fields unset, and the attributes empty
        }
    }

    public static SlotSchema parse(SerializableForm serializedSlotData) {
        DataMarker marker = serializedSlotData.marker;
        // Any marker other than SlotSchema is logged and yields null, which Slots.addNanoSlots skips.
        if (marker.getValue() != DataMarker.SlotSchema.getValue()) {
            LOGGER.severe(String.format("[SlotSchema.parse())]: " +
                            "Unexpected Data type: marker: '%s'.\n" +
                            "Skipping data processing.",
                    marker)
            );
            return null;
        }
        return new SlotSchema(serializedSlotData);
    }

    public String getNiagaraSlotName() {
        // SlotPath.escape turns the device's raw name into a legal Niagara slot name;
        // getNanoSlotName and the nano_name facet keep the raw name.
        return SlotPath.escape(slotName);
    }

    public String getNanoSlotName() {
        return slotName;
    }

    public String getValueType() {
        return valueType;
    }

    public Attributes getAttributes() {
        return attributes;
    }

    public BFacets getNiagaraFacets() {
        // nano_name and nano_type are stored as facets so that the static helpers, such as
        // getNanoValueType, can later classify a Slot from its facets alone.
        BFacets facets = BFacets.make("nano_name", getNanoSlotName());
        facets = BFacets.make(facets, BFacets.make("nano_type", getValueType()));
        // The NanoStatusValueFE field editor is set only for slots that are not actions, not
        // references and not non-enumerated dynamic choices.
        if (isNiagaraAction()) {//no FE attributes
        } else if (isNiagaraReference()) {
            // references use the default FE
        } else if (isNiagaraDynamicChoice() && !isNiagaraEnumerated()) {
            // plain dynamic choices use the default FE
        } else {
            facets = BFacets.make(facets, "fieldEditor", BString.make("nE2Link:NanoStatusValueFE"));
        }
        facets = BFacets.make(facets, getAttributes().getAttributesAsFacets());
        // allowNull mirrors the nullable attribute, which defaults to the text "false" when
        // absent.
        String attrValue = getAttributes().getAttributeValue("nullable", "false");
        facets = BFacets.make(facets, "allowNull", BBoolean.make(attrValue));

        return facets;
    }

    public int getNiagaraFlags() {
        // readonly adds the readonly flag, then visibility sets or clears the hidden and summary
        // flags. A visibility value outside the three cases leaves only the readonly flag.
        boolean readOnly = Boolean.parseBoolean(getAttributes().getAttributeValue("readonly", "false"));
        int initialFlags = (readOnly ? Flags.READONLY : 0);
        String visibility = getAttributes().getAttributeValue("visibility", "normal");
        // Example: readonly "true" with visibility "nowhere" gives READONLY plus HIDDEN; readonly
        // absent with "everywhere" gives SUMMARY only.
        switch (visibility) {
            case "everywhere":
                initialFlags = Flags.remove(initialFlags, Flags.HIDDEN);
                initialFlags = Flags.add(initialFlags, Flags.SUMMARY);
                break;
            case "nowhere":
                initialFlags = Flags.add(initialFlags, Flags.HIDDEN);
                initialFlags = Flags.remove(initialFlags, Flags.SUMMARY);
                break;
            case "normal":
                initialFlags = Flags.remove(initialFlags, Flags.SUMMARY);
                initialFlags = Flags.remove(initialFlags, Flags.HIDDEN);
                break;

        }
        return initialFlags;
    }

    public BValue makeNiagaraDefaultValue() {
        // When nullable, each status value below starts with BStatus.nullStatus rather than the
        // plain status.
        boolean nullable = Boolean.parseBoolean(getAttributes().getAttributeValue("nullable", "false"));

        if (isNiagaraAction()) {

            // The action attribute's value is the parameter type. It is tested as boolean,
            // numeric, dynamic choice, string, then void. The numeric and dynamic choice tests
            // also use this slot's own attributes, and an unmatched type returns null, which
            // Slots.createSlot logs and skips.
            String parameterType = getAttributes().getAttribute("action").getAttrValue();
            if (isNiagaraBoolean(parameterType)) {
                return new BNanoBooleanAction();
            } else if (isNiagaraNumeric(parameterType, getAttributes())) {
                return new BNanoDoubleAction();
            } else if (isNiagaraDynamicChoice(getAttributes())) {
                return new BNanoDynamicChoiceAction();
            } else if (isNiagaraString(parameterType)) {
                return new BNanoStringAction();
            } else if (isNiagaraVoid(parameterType)) {
                return new BNanoAction();
            } else {
                return null;
            }
        } else if (isNiagaraDynamicChoice()) {
            BDynamicChoice value = BDynamicChoice.DEFAULT;
            if (!isNiagaraEnumerated()) {
                return value;
            } else if (nullable) {
                return new BStatusDynamicChoice(value, BStatus.nullStatus);
            } else {
                return new BStatusDynamicChoice(value);
            }
        } else if (isNiagaraBoolean()) {
            if (nullable) {
                return new BStatusBoolean(false, BStatus.nullStatus);
            } else {
                return new BStatusBoolean(false);
            }
        } else if (isNiagaraNumeric()) {
            if (nullable) {
                return new BNanoStatusNumeric(0.0, BStatus.nullStatus);
            } else {
                return new BNanoStatusNumeric(0.0);
            }
        } else if (isNiagaraEnum()) {
            if (nullable) {
                return new BStatusEnum(BDynamicEnum.make(getAttributes().getNiagaraRange()), BStatus.nullStatus);
            } else {
                return new BStatusEnum(BDynamicEnum.make(getAttributes().getNiagaraRange()));
            }
        } else if (isNiagaraString()) {
            if (nullable) {
                return new BStatusString("", BStatus.nullStatus);
            } else {
                return new BStatusString("");
            }
        } else if (isNiagaraReference()) {
            return new BNanoReference();
        } else {
            return null;
        }
    }

    public boolean isNiagaraBoolean() {
        return isNiagaraBoolean(getValueType());
    }

    public boolean isNiagaraNumeric() {
        return isNiagaraNumeric(getValueType(), getAttributes());
    }

    public boolean isNiagaraEnum() {
        return isNiagaraEnum(getAttributes());
    }

    public boolean isNiagaraString() {
        return isNiagaraString(getValueType());
    }

    public boolean isNiagaraDynamicChoice() {
        return isNiagaraDynamicChoice(getAttributes());
    }

    public boolean isNiagaraEnumerated() {
        return SlotSchema.isNiagaraEnumerated(attributes);
    }


    // static methods

    public static boolean isNiagaraBoolean(String valueType) {
        // Case-insensitive, so "Bool" and "BOOLEAN" both count.
        return "boolean".equalsIgnoreCase(valueType) || "bool".equalsIgnoreCase(valueType);
    }

    public static boolean isNiagaraBoolean(Slot slot) {
        return isNiagaraBoolean(getNanoValueType(slot));
    }

    public static boolean isNiagaraNumeric(String valueType, Attributes attributes) {
        // Example: type "double" with an enumerated attribute is not numeric, because it is
        // classified as a dynamic choice instead.
        return "double".equalsIgnoreCase(valueType) && !isNiagaraEnum(attributes) && !isNiagaraEnumerated(attributes);
    }

    public static boolean isNiagaraNumeric(Slot slot) {
        return isNiagaraNumeric(getNanoValueType(slot), slot.getFacets());
    }

    public static boolean isNiagaraNumeric(String valueType, BFacets slotFacets) {
        // The facet form checks only for a range facet, since enumerated is not among the values
        // read back from the facets.
        return "double".equalsIgnoreCase(valueType) && !isNiagaraEnum(slotFacets);
    }

    public static boolean isNiagaraEnum(Attributes attributes) {
        return attributes.getNiagaraRange() != null;
    }

    public static boolean isNiagaraEnum(BFacets slotFacets) {
        // The range is looked up through BNanoBaseComponent.getNanoAttribute on the slot's facets.
        return BNanoBaseComponent.getNanoAttribute(slotFacets, "range") != null;
    }

    public static boolean isNiagaraString(Slot slot) {
        return isNiagaraString(getNanoValueType(slot));
    }

    public static boolean isNiagaraString(String valueType) {
        return "string".equalsIgnoreCase(valueType);
    }

    public static boolean isNiagaraVoid(String valueType) {
        return "void".equalsIgnoreCase(valueType);
    }

    public static boolean isNiagaraDynamicChoice(Attributes attributes) {
        // Every enumerated slot also counts as a dynamic choice; a dynamicchoice attribute alone
        // is enough as well.
        return attributes.getAttribute("dynamicchoice") != null || isNiagaraEnumerated(attributes);
    }

    public static String getNanoValueType(Slot slot) {
        return getNanoValueType(slot.getFacets());
    }

    public static String getNanoValueType(BFacets slotFacets) {
        // Returns null when there is no nano_type facet; every type predicate then returns false,
        // because equalsIgnoreCase(null) is false.
        return slotFacets.gets("nano_type", null);
    }

    public static boolean isNiagaraEnumerated(Attributes attributes) {
        return (attributes.getAttribute("enumerated") != null);
    }

    public boolean isNiagaraAction() {
        return getAttributes().contains("action");
    }

    public boolean isNiagaraReference() {
        // Compares the raw nano name rather than the escaped Niagara name.
        return "reference".equalsIgnoreCase(getNanoSlotName()) && isNiagaraVoid(getValueType());
    }

}
