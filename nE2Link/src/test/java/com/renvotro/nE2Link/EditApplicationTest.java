/*
 * Edits the mirrored application in the station, either as a user (USER_CX) or as a program (no
 * context), then checks the device's Tree answer and call log. Each add, delete, rename, link and
 * extension change must either be made on the device or be refused and left undone in the station.
 * Templates are palette-style copies from the library components cache. deviceObject, records and
 * link reduce the device's ObjectData forms to strings that can be compared. A component has a
 * negative global index until the device assigns one, so several tests await a non-negative index
 * before checking.
 */
package com.renvotro.nE2Link;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.renvotro.serialization.DataMarker;
import com.renvotro.serialization.SerializableForm;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;
import javax.baja.status.BStatusBoolean;
import javax.baja.sys.BBoolean;
import javax.baja.sys.BComponent;
import javax.baja.sys.BComponentEvent;
import javax.baja.sys.BLink;
import javax.baja.sys.IllegalParentException;
import javax.baja.sys.LinkCheck;
import javax.baja.sys.LocalizableRuntimeException;
import javax.baja.sys.Subscriber;

import org.junit.jupiter.api.Test;

/** Components, renames, links and extensions edited in the station and made on the device. */
class EditApplicationTest extends ConnectedFixture {
  @Test
  void componentsAddedTogetherAreCreatedWithDescendantsLinksAndSubscriptions() throws Exception {
    connect();
    // A new folder holding a counter switched on, a copy of Add1 (with its link from Counter1) fed by
    // that counter and a copy of Numeric1 with its alarm extension, pasted at once
    BNanoBaseComponent counter = nanoComponent("Counter1");
    // The group is built completely before it reaches the station, so the whole subtree, with its
    // link and extension, is pasted in a single add.
    BNanoBaseComponent group = template("Framework.Core.Folder");
    BNanoBaseComponent cnt = template("Library.Functions.Counter");
    // A copy of Add1 keeps its existing link from Counter1 to in1, which is why two link records
    // are expected below.
    BNanoBaseComponent add2 = (BNanoBaseComponent) nanoComponent("Add1").newCopy();
    cnt.set(cnt.getProperty("enabled"), new BStatusBoolean(true));
    group.add("Cnt", cnt);
    group.add("Add2", add2);
    // This link is added with no context while the group is still detached; it travels with the
    // paste and is not sent separately.
    add2.add(null, add2.makeLink(cnt, cnt.getSlot("count"), add2.getSlot("in2"), null));
    BComponent num2 = (BComponent) nanoComponent("Numeric1").newCopy();
    // The copy of Numeric1 brings its alarm extension along; it is kept here so its ids can be
    // checked after the paste.
    BNanoExtension alarm = num2.getChildren(BNanoExtension.class)[0];
    group.add("Num2", num2);
    nanoComponent("Application").add("Group", group, USER_CX);
    await(() -> add2.getGlobalIndex() >= 0 && cnt.getGlobalIndex() >= 0);
    idle();

    // One Add request per component (group, counter, add copy, numeric copy); the extension and
    // links do not get Add calls of their own.
    assertEquals(4, calls("Add").size());
    SerializableForm device = deviceObject("Add2");
    // In the device record, data[2] holds the object's global index, data[3] its parent's index
    // and data[4] its persistent id.
    assertEquals(List.of(group.getGlobalIndex(), add2.getGlobalIndex(), add2.getPersistentId()),
        List.of(((Number) device.data[3]).intValue(), ((Number) device.data[2]).intValue(), device.data[4].toString()));
    assertEquals(List.of(link(counter, "count", add2, "in1"), link(cnt, "count", add2, "in2")), records(device, DataMarker.ExistingLinkData));
    assertEquals(true, nano.get("Cnt", "enabled"));
    assertEquals(List.of("[" + alarm.getTypeId() + ", 0]"), records(deviceObject("Num2"), DataMarker.ExtensionData));
    // The pasted extension gets id 0 on its new host, and its copied high limit of 30.0 reaches
    // the device under the e0_ prefix.
    assertEquals(List.of(0, 30.0), List.of(alarm.getExtensionId(), nano.get("Num2", "e0_highLimit")));
    assertSame(add2, ext.getComponentCache().get(add2.getGlobalIndex()));
    // The word boundaries stop, for example, index 12 from matching a subscription to 120.
    await(() -> nano.getCallLog().stream().anyMatch(l -> l.matches(".* Subscribe \\[.*\\b" + add2.getGlobalIndex() + "\\b.*")));
  }

  @Test
  void deletingAComponentDeletesItsSubtreeOnTheDeviceAndInTheCache() throws Exception {
    connect();
    BNanoBaseComponent points = nanoComponent("Points");
    BNanoBaseComponent[] subtree = points.getDescendants(BNanoBaseComponent.class, true, false);
    // No idle or await follows: the deletion on the device and the cache clean-up are expected to
    // be done when remove returns.
    nanoComponent("Application").remove(points.getPropertyInParent(), USER_CX);

    // More than two members ensures the loop below checks a real subtree.
    assertTrue(subtree.length > 2);
    for (BNanoBaseComponent gone : subtree) {
      assertNull(deviceObject(gone.getNanoName()), gone.getNanoName());
      assertNull(ext.getComponentCache().get(gone.getGlobalIndex()), gone.getNanoName());
    }
  }

  @Test
  void renamingAComponentRenamesItOnTheDevice() throws Exception {
    connect();
    BNanoBaseComponent numeric = nanoComponent("Numeric1");
    // "$20" is the escaped space in a slot name, so the device name becomes "Room Temp".
    nanoComponent("Points").rename(numeric.getPropertyInParent(), "Room$20Temp", USER_CX);

    assertEquals("Room Temp", numeric.getNanoName());
    assertEquals(numeric.getGlobalIndex(), ((Number) deviceObject("Room Temp").data[2]).intValue());
    assertNull(deviceObject("Numeric1"));
  }

  @Test
  void aLinkDrawnAndRemovedInTheStationIsMadeAndUnmadeOnTheDevice() throws Exception {
    connect();
    BNanoBaseComponent counter = nanoComponent("Counter1");
    BNanoBaseComponent numeric = nanoComponent("Numeric1");
    BLink link = numeric.makeLink(counter, counter.getSlot("count"), numeric.getSlot("value"), USER_CX);
    numeric.add(null, link, USER_CX);
    idle();
    assertEquals(List.of(link(counter, "count", numeric, "value")), records(deviceObject("Numeric1"), DataMarker.ExistingLinkData));

    // The removal is checked right away with no idle, so unlinking on the device is expected to
    // finish within remove.
    numeric.remove(link.getPropertyInParent(), USER_CX);
    assertEquals(List.of(), records(deviceObject("Numeric1"), DataMarker.ExistingLinkData));
  }

  @Test
  void extensionsAreAddedAndDeletedOnTheDeviceWhilePollingPauses() throws Exception {
    connect();
    List<Object[]> polling = new CopyOnWriteArrayList<>();
    new Subscriber() {
      @Override
      public void event(BComponentEvent e) {
        // Each change of pollEnabled is recorded with a millisecond timestamp, so the test can see
        // when polling paused and for how long.
        if (e.getSlot().getName().equals("pollEnabled")) polling.add(new Object[]{e.getValue(), System.nanoTime() / 1_000_000});
      }
    }.subscribe(ext.getPollScheduler());
    BNanoBaseComponent numeric = nanoComponent("Numeric1");
    BNanoBaseComponent highLimit = (BNanoBaseComponent) numeric.get("HighLimitAlarm0");
    BNanoBaseComponent changeOfState = template("Library.Alarms.ChangeOfStateAlarm");

    numeric.add("alarm", changeOfState, USER_CX);
    // Two events, polling switched off and then back on, bracket the extension add.
    await(() -> polling.size() == 2);
    assertEquals(List.of("[" + highLimit.getTypeId() + ", 0]", "[" + changeOfState.getTypeId() + ", 1]"),
        records(deviceObject("Numeric1"), DataMarker.ExtensionData));
    // The mirrored slots carry the device's slot ids: a write reaches the extension on the device
    writeAndAwait(numeric, "e1_delay", 3);

    // Deleting extension 0 renumbers the remaining one to 0, as the records and the e0_delay write
    // below show.
    numeric.remove(highLimit.getPropertyInParent(), USER_CX);
    await(() -> polling.size() == 4);
    assertEquals(List.of("[" + changeOfState.getTypeId() + ", 0]"), records(deviceObject("Numeric1"), DataMarker.ExtensionData));
    assertEquals(List.of(), Arrays.stream(numeric.getPropertiesArray()).map(p -> p.getName()).filter(n -> n.startsWith("e1_")).collect(Collectors.toList()));
    writeAndAwait(numeric, "e0_delay", 5);

    for (int i = 0; i < 4; i += 2) {
      // Each pause is a FALSE followed by a TRUE at least 250 ms later.
      assertEquals(List.of(BBoolean.FALSE, BBoolean.TRUE), List.of(polling.get(i)[0], polling.get(i + 1)[0]));
      assertTrue((long) polling.get(i + 1)[1] - (long) polling.get(i)[1] >= 250);
    }
  }

  @Test
  void deviceRefusalsLeaveTheStationAsItWasAndTellTheUser() throws Exception {
    connect();
    // Another client took the name "Taken" and deleted Mode; this station has not polled since
    BNanoBaseComponent points = nanoComponent("Points");
    BNanoBaseComponent numeric = nanoComponent("Numeric1");
    BNanoBaseComponent mode = nanoComponent("Mode");
    // Polling is switched off so the station does not learn about the two changes made directly on
    // the device next.
    ext.doEnablePolling(BBoolean.FALSE);
    nano.act("Add", new SerializableForm(DataMarker.AddData, new Object[]{(short) numeric.getTypeId(), "Taken", (short) points.getGlobalIndex()}));
    nano.act("Delete", new SerializableForm(DataMarker.DeleteData, new Object[]{(short) mode.getGlobalIndex()}));

    Exception rename = assertThrows(LocalizableRuntimeException.class, () -> points.rename(numeric.getPropertyInParent(), "Taken", USER_CX));
    assertTrue(rename.getMessage().contains("name 'Taken' is in use"), rename.getMessage());
    // The refused rename leaves both the station name and the device name unchanged.
    assertEquals(List.of("Numeric1", "Numeric1"), List.of(numeric.getName(), numeric.getNanoName()));

    Exception delete = assertThrows(LocalizableRuntimeException.class, () -> points.remove(mode.getPropertyInParent(), USER_CX));
    assertTrue(delete.getMessage().contains("unknown object " + mode.getGlobalIndex()), delete.getMessage());
    // The refused delete leaves Mode in its parent and in the component cache.
    assertSame(mode, points.get("Mode"));
    assertSame(mode, ext.getComponentCache().get(mode.getGlobalIndex()));

    BNanoBaseComponent counter = nanoComponent("Counter1");
    // The four edits that follow are asynchronous: the link to the deleted Mode, the user add of
    // the taken name and the second high limit fail, while the program add of Fresh succeeds.
    mode.add(null, mode.makeLink(counter, counter.getSlot("count"), mode.getSlot("value"), USER_CX), USER_CX);
    points.add("Taken", template("Library.Points.NumericPoint"), USER_CX);
    // Added by a program, with no context
    points.add("Fresh", template("Library.Points.NumericPoint"));
    numeric.add("secondLimit", template("Library.Alarms.HighLimitAlarm"), USER_CX);
    // The failed adds are removed from the station again; the wait ends once both are gone.
    await(() -> points.get("Taken") == null && numeric.get("secondLimit") == null);
    idle();

    assertEquals(0, mode.getLinks().length);
    assertNotNull(deviceObject("Fresh"));
    assertEquals(1, numeric.getChildren(BNanoExtension.class).length);
    assertNull(numeric.get("e1_highLimit"));
    // The component message is kept whole because it carries the count, the others are cut at the
    // colon, and sorting removes any dependence on the order the failures arrive in.
    assertEquals(List.of("[error] Component Creation Error: 1 of 2 components were created on the device.", "[error] Extension Creation Error",
        "[error] Link Creation Error"), stationLog.stream().filter(l -> l.startsWith("[error]"))
        .map(l -> l.startsWith("[error] Component") ? l : l.substring(0, l.indexOf(':'))).sorted().collect(Collectors.toList()));
  }

  @Test
  void nanoSlotsProtectedChildrenAndLinksTheCodeForbidsAreRefused() throws Exception {
    connect();
    BNanoBaseComponent numeric = nanoComponent("Numeric1");
    BNanoBaseComponent system = nanoComponent("System");
    // Slots that belong to the device and protected children such as System are refused with a
    // message, and the component stays in the station and on the device.
    Exception slot = assertThrows(LocalizableRuntimeException.class, () -> numeric.remove(numeric.getProperty("value"), USER_CX));
    Exception protectedChild = assertThrows(LocalizableRuntimeException.class, () -> nanoComponent("Root").remove(system.getPropertyInParent(), USER_CX));
    Exception renamed = assertThrows(LocalizableRuntimeException.class, () -> numeric.rename(numeric.getProperty("value"), "v", USER_CX));
    assertEquals(List.of("This slot belongs to the device and cannot be deleted.", "This slot belongs to the device and cannot be deleted.",
        "This slot belongs to the device and cannot be renamed."), List.of(slot.getMessage(), protectedChild.getMessage(), renamed.getMessage()));
    assertNotNull(numeric.get("value"));
    assertNotNull(deviceObject("System"));
    // An extension for numeric points only, on a counter (no base name, no interfaces)
    BNanoBaseComponent counter = nanoComponent("Counter1");
    // An alarm extension for numeric points is refused on a counter as an illegal parent.
    assertThrows(IllegalParentException.class, () -> counter.add("alarm", template("Library.Alarms.HighLimitAlarm"), USER_CX));

    // Links from a non-device component and links to an action are refused with the reasons
    // checked below.
    LinkCheck fromNiagara = numeric.checkLink(ext, ext.getSlot("activity"), numeric.getSlot("value"), USER_CX);
    LinkCheck toAction = numeric.checkLink(counter, counter.getSlot("count"), numeric.getSlot("selectDisplayMode"), USER_CX);
    assertEquals(List.of("Cannot link nE2Link:Ne2DeviceExt to nE2Link:NanoComponent: device components can only be linked from device components.",
        "Actions and topics cannot be linked."), List.of(fromNiagara.getInvalidReason(), toAction.getInvalidReason()));
  }

  /** A copy of the library component, as the palette gives it. */
  private BNanoBaseComponent template(String nanoName) {
    // Searches the cached library components by device name and returns a copy; orElseThrow makes
    // an unknown name fail the test.
    return (BNanoBaseComponent) ext.getLibraries().getLibraryComponentsCache().values().stream()
        .filter(c -> c.getNanoName().equals(nanoName)).findFirst().orElseThrow().newCopy();
  }

  private void writeAndAwait(BNanoBaseComponent component, String slot, double value) throws InterruptedException {
    component.set(component.getProperty(slot), new BNanoStatusNumeric(value), USER_CX);
    // The wait ends only when the device holds a Double equal to the written value under the
    // component's current device name.
    await(() -> Double.valueOf(value).equals(nano.get(component.getNanoName(), slot)));
  }

  /** An ExistingLinkData record as the device's Tree answer holds it. */
  private static String link(BNanoBaseComponent source, String sourceSlot, BNanoBaseComponent target, String targetSlot) {
    // An ExistingLinkData record holds the source's global index, the source slot id and the
    // target slot id, in that order.
    return Arrays.toString(new Object[]{source.getGlobalIndex(), source.getNanoSlotId(sourceSlot), target.getNanoSlotId(targetSlot)});
  }

  private static List<String> records(SerializableForm object, DataMarker marker) {
    // The object's nested elements are filtered by marker, and each record's data is rendered with
    // Arrays.toString, so the result compares directly with link output.
    return object.elements.toSerializableForms().stream().filter(e -> e.marker == marker)
        .map(e -> Arrays.toString(e.data)).collect(Collectors.toList());
  }
}
