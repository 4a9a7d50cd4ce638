// Replacement of the nE2 controller's client library (serialization): the one-byte tag of a wire record.
package com.renvotro.serialization;

public enum DataMarker {
    // values the project's parsers test
    ObjectData(0x4A), SlotSchema(0x2D), SlotsMetaData(0x5C), SlotsValuesData(0x47), ExistingLinkData(0x44),
    ExtensionData(0x4F), DynamicChoice(0xCC), CustomUserData(0xFE),
    // the other kinds of requests and answers
    ErrorData(0x45), AckData(0x6B), LibraryData(0x4C), ComponentTypeData(0x43),
    TreeData(0x54), PollData(0x50), SubscribeData(0x53), UnsubscribeData(0x55), WriteData(0x57),
    LinkData(0x4B), AddData(0x61), DeleteData(0x64), RenameData(0x72), AddExtensionData(0x65),
    DeleteExtensionData(0x78), ScheduleData(0x73), LabelsData(0x6C), FolderData(0x46), FileData(0x66),
    FileContentData(0x63);

    private final byte value;

    DataMarker(int value) { this.value = (byte) value; }

    public byte getValue() { return value; }
}
