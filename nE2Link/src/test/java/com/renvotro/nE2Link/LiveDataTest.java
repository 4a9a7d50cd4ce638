/*
 * Tests the live link to the simulated device: polling and its scheduler, subscription requests,
 * writes from user edits, action invocations and Workbench view reloads. Most tests connect
 * through the fixture, trigger work on ext or a component, then wait with await or idle. They then
 * check the device's values and call log or the station log. Helpers at the end read numeric slot
 * values, pick subscription entries out of the call log and count exact station log lines.
 * beforeStart lowers the scheduler's rates before the station starts, so the first test can check
 * the values they are raised to.
 */
package com.renvotro.nE2Link;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import com.renvotro.nE2Link.actions.BNanoPermanentSubscriptionArg;
import com.renvotro.nE2Link.actions.BNanoPermanentUnsubscriptionArg;
import com.renvotro.nE2Link.choice.BDynamicChoiceRange;
import com.renvotro.nE2Link.choice.BStatusDynamicChoice;
import com.renvotro.serialization.DataMarker;
import com.renvotro.serialization.SerializableForm;

import java.util.List;
import java.util.stream.Collectors;
import javax.baja.driver.util.BPollFrequency;
import javax.baja.status.BStatusBoolean;
import javax.baja.sys.BBoolean;
import javax.baja.sys.BDouble;
import javax.baja.sys.BObject;
import javax.baja.sys.BRelTime;
import javax.baja.sys.BString;
import javax.baja.sys.Context;
import javax.baja.util.BWsAnnotation;
import javax.baja.workbench.view.BWbView;

import org.junit.jupiter.api.Test;

/** Live data: polling, subscriptions, writes, device actions and Workbench refreshes. */
class LiveDataTest extends ConnectedFixture {
  @Override
  protected void beforeStart() {
    super.beforeStart();
    // Rates below the minimums of the scheduler, which it raises when it starts.
    ext.getPollScheduler().setFastRate(BRelTime.make(100));
    ext.getPollScheduler().setNormalRate(BRelTime.make(100));
    ext.getPollScheduler().setSlowRate(BRelTime.make(60000));
  }

  @Test
  void pollSchedulerRaisesItsRatesToTheMinimumsOfTheHostModel() {
    // Fast and normal rates of 100ms come back as 1000 and 3000; the slow rate of 60000 is already
    // high enough and stays.
    assertEquals(1000, ext.getPollScheduler().getFastRate().getMillis());
    assertEquals(3000, ext.getPollScheduler().getNormalRate().getMillis());
    assertEquals(60000, ext.getPollScheduler().getSlowRate().getMillis());
  }

  @Test
  void pollsBringSubscribedValuesAndTheObjectsAndTreeChangesTheDeviceMade() throws Exception {
    connect();
    // fastPolls lowers the fast rate after start and switches to fast polls, so the awaits below
    // need only a short wait.
    fastPolls();
    BNanoBaseComponent counter = nanoComponent("Counter1");
    counter.requestNanoSubscription();
    double start = value(counter, "count");
    // Two more counts mean at least two polls have brought a new value of the subscribed slot.
    await(() -> value(counter, "count") >= start + 2);

    SerializableForm add = new SerializableForm(DataMarker.AddData, new Object[]{(short) 23, "Numeric2", (short) 10});
    add.elements.add(new SerializableForm(DataMarker.SlotsValuesData, new Object[]{5.0}));
    // These four actions change objects and the tree on the device's own side; the station learns
    // of them only through its polls.
    nano.act("Add", add);
    nano.act("Link", new SerializableForm(DataMarker.LinkData, new Object[]{(short) 11, (short) 14, (short) 0, (short) 0}));
    nano.act("Rename", new SerializableForm(DataMarker.RenameData, new Object[]{(short) 12, "Switch9"}));
    nano.act("Delete", new SerializableForm(DataMarker.DeleteData, new Object[]{(short) 15}));
    // The wait ends only when all four changes have arrived: the new Numeric2, the renamed
    // Switch9, Add1 gone and one link on Numeric1.
    await(() -> nanoComponent("Numeric2") != null && nanoComponent("Switch9") != null && nanoComponent("Add1") == null
        && nanoComponent("Numeric1").getLinks().length == 1);
    assertEquals(5.0, value(nanoComponent("Numeric2"), "value"));
    // What the device brought in is not written back to it.
    assertEquals(List.of(), calls("Write"));
  }

  @Test
  void pollingPausesWhileDisabledAndStopsOnceTheDeviceIsGone() throws Exception {
    connect();
    fastPolls();
    // More than one poll shows that polling runs before it is paused.
    await(() -> calls("Poll").size() > 1);
    ext.enablePolling(BBoolean.FALSE);
    // The first sleep lets a poll already under way finish; the count taken after it must then
    // hold for the next 400ms.
    Thread.sleep(200);
    int polls = calls("Poll").size();
    Thread.sleep(400);
    assertEquals(polls, calls("Poll").size());
    ext.enablePolling(BBoolean.TRUE);
    await(() -> calls("Poll").size() > polls);

    nano.dropConnections();
    // The skip message must appear once and not again 400ms later, so polling stops instead of
    // logging on every tick.
    await(() -> timesLogged("Poll skipped: the device is not connected.") == 1);
    Thread.sleep(400);
    assertEquals(1, timesLogged("Poll skipped: the device is not connected."));
  }

  @Test
  void requestsAreSwitchableAtMostOnceASecondAndSentOnce250msAfterTheLast() throws Exception {
    connect();
    BNanoBaseComponent counter = nanoComponent("Counter1");
    ext.enableSubscriptionHandling(BBoolean.FALSE);
    // With handling off the request is ignored, so nothing is subscribed afterwards.
    counter.doRequestNanoSubscription();
    idle();
    assertFalse(ext.getNanoSubscriptionHandler().isSubscribed(counter));
    ext.enableSubscriptionHandling(BBoolean.TRUE);
    counter.doRequestNanoSubscription();
    nanoComponent("Backups").doRequestNanoSubscription();
    counter.doRequestNanoSubscription(); // within a second of the last: dropped
    // Each round of requests goes out as one Subscribe and one Unsubscribe, so the log grows by
    // two per round.
    await(() -> subscriptions().size() == 2);
    BNanoBaseComponent backups = nanoComponent("Backups");
    ext.requestNanoUnsubscription(backups);
    await(() -> subscriptions().size() == 4);
    assertFalse(ext.getNanoSubscriptionHandler().isSubscribed(backups));
    // The substring cuts off the " -> result" tail, leaving only the request and its ids.
    assertEquals(List.of("Subscribe [1, 7]", "Unsubscribe [9, 14]", "Subscribe [1]", "Unsubscribe [7, 9, 14]"),
        subscriptions().stream().map(c -> c.substring(0, c.indexOf(" ->"))).collect(Collectors.toList()));
  }

  @Test
  void permanentSubscriptionsHoldUntilReleasedAndAreSentAgainAfterAReconnect() throws Exception {
    connect();
    BNanoBaseComponent platform = nanoComponent("Platform");
    BNanoPermanentSubscriptionArg keep = new BNanoPermanentSubscriptionArg();
    keep.addComponent(platform);
    ext.requestNanoPermanentSubscription(keep);
    // The permanent Platform entry (id 2) stays in every later Subscribe. The Counter1 request
    // replaces the temporary Time entry (id 4), which is then unsubscribed, as the list at the end
    // shows.
    await(() -> subscriptions().size() == 1);
    nanoComponent("Time").requestNanoSubscription();
    await(() -> subscriptions().size() == 2);
    nanoComponent("Counter1").requestNanoSubscription();
    await(() -> subscriptions().size() == 4);

    // A reconnect that keeps the application starts with nothing subscribed on the device.
    nano.dropConnections();
    await(() -> !ext.isConnected());
    BConnectionDataArg again = connectArg(PASSWORD);
    again.setReloadApplication(false);
    ext.connect(again);
    idle();
    // The permanent subscription is sent again only when asked for, so the test first waits for
    // subscriptions to be enabled and then repeats the permanent request.
    await(() -> ext.isSubscriptionEnabled());
    ext.requestNanoPermanentSubscription(keep);
    await(() -> subscriptions().size() == 5);
    BNanoPermanentUnsubscriptionArg release = new BNanoPermanentUnsubscriptionArg();
    release.addComponent(platform);
    ext.requestNanoPermanentUnsubscription(release);
    await(() -> subscriptions().size() == 6);
    assertEquals(List.of("Subscribe [2] -> OK 1", "Subscribe [2, 4] -> OK 2", "Subscribe [9, 14] -> OK 2",
        "Unsubscribe [4] -> OK 1", "Subscribe [2] -> OK 1", "Unsubscribe [2] -> OK 1"), subscriptions());
  }

  @Test
  void aUsersChangeAndAMoveOnTheWireSheetAreWrittenToTheDevice() throws Exception {
    connect();
    fastPolls();
    BNanoBaseComponent counter = nanoComponent("Counter1");
    // The set passes USER_CX, and the wait below checks that the new value reaches the device.
    counter.set(counter.getProperty("enabled"), new BStatusBoolean(false), USER_CX);
    await(() -> Boolean.FALSE.equals(nano.get("Counter1", "enabled")));
    assertFalse(((BStatusBoolean) counter.get("enabled")).getValue());

    // The position kept in "meta" shows as the wire sheet annotation, from the load on; moving it writes "meta".
    assertEquals(BWsAnnotation.make(10, 20, 8), counter.get("wsAnnotation"));
    BNanoBaseComponent numeric = nanoComponent("Numeric1");
    numeric.requestNanoSubscription();
    // The meta number packs x from bit 24, y from bit 16 and the width from bit 11: 10<<24 +
    // 20<<16 + 8<<11 = 167772160 + 1310720 + 16384 = 169099264.
    nano.set("Numeric1", "meta", (double) ((10 << 24) | (20 << 16) | (8 << 11)));
    await(() -> BWsAnnotation.make(10, 20, 8).equals(numeric.get("wsAnnotation")));
    numeric.set(numeric.getProperty("wsAnnotation"), BWsAnnotation.make(30, 40, 8), USER_CX);
    await(() -> Double.valueOf((30 << 24) | (40 << 16) | (8 << 11)).equals(nano.get("Numeric1", "meta")));
  }

  @Test
  void aRefusedWritePutsTheOldValueBackAndNotifiesTheError() throws Exception {
    connect();
    BNanoBaseComponent counter = nanoComponent("Counter1");
    double before = value(counter, "count");
    // count is read-only on the device, so the write fails: the error is logged once, and the slot
    // keeps its old value after exactly one Write.
    counter.set(counter.getProperty("count"), new BNanoStatusNumeric(77.0), USER_CX);
    await(() -> timesLogged("[error] Property Value Change Error: Writing 77 to 'Counter1.count' failed: "
        + "slot count of Counter1 is read-only (java.lang.IllegalArgumentException: slot count of Counter1 is read-only).") == 1);
    assertEquals(before, value(counter, "count"));
    assertEquals(1, calls("Write").size());
  }

  @Test
  void invokedActionsRunOnTheDeviceWithTheirParameters() throws Exception {
    connect();
    BNanoBaseComponent counter = nanoComponent("Counter1");
    counter.invoke(counter.getAction("Enable"), BBoolean.FALSE, USER_CX);
    counter.invoke(counter.getAction("Preset"), BDouble.make(42), USER_CX);
    // idle waits until queued work is done, so both invocations have reached the device before its
    // values are read.
    idle();
    assertEquals(Boolean.FALSE, nano.get("Counter1", "enabled"));
    assertEquals(42.0, nano.get("Counter1", "count"));
    counter.invoke(counter.getAction("Reset"), null, USER_CX);
    BNanoBaseComponent mode = nanoComponent("Mode");
    BDynamicChoiceRange labels = ((BStatusDynamicChoice) mode.get("value")).getValue().getRange();
    // The choice is looked up by tag in the value's own range, and the device value 2.0 below
    // shows that High was sent.
    mode.invoke(mode.getAction("Select"), labels.getChoiceForTag("High"), USER_CX);
    BNanoBaseComponent time = nanoComponent("Time");
    time.invoke(time.getAction("SetUTCTime"), BString.make("640290528000000000"), USER_CX); // 2030-01-01T00:00Z
    idle();
    assertEquals(0.0, nano.get("Counter1", "count"));
    assertEquals(2.0, nano.get("Mode", "value"));
    // Only the start of the device's time is compared, since its clock keeps running after being
    // set.
    await(() -> String.valueOf(nano.get("Time", "currentTime")).startsWith("2030-01-01 01:00"));

    // A time that is not a number fails the action, and the NumberFormatException text is logged
    // once.
    time.invoke(time.getAction("SetUTCTime"), BString.make("soon"), USER_CX);
    idle();
    assertEquals(1, timesLogged("[error] Action Invocation Error: Action 'SetUTCTime' on 'Time' failed: "
        + "For input string: \"soon\" (java.lang.NumberFormatException: For input string: \"soon\")."));
  }

  @Test
  void updateWbUiAndConfigChangesReloadTheViewsOpenOnTheirComponent() throws Exception {
    connect();
    BNanoBaseComponent counter = nanoComponent("Counter1");
    Loads onExt = new Loads();
    Loads onCounter = new Loads();
    // These calls count the first load of each view, so a count of 2 later means exactly one
    // reload.
    onExt.loadValue(ext, null);
    onCounter.loadValue(counter, null);
    try {
      ext.updateWbUi(counter);
      await(() -> onCounter.loads == 2);
      // The config change reloads the view on ext, while the counter's view stays at 2 loads.
      ext.getConfig().getCommunicationSettings().setPort(4711);
      await(() -> onExt.loads == 2);
      assertEquals(2, onCounter.loads);
    } finally {
      // Both views are deactivated even when an assertion fails.
      onExt.deactivated();
      onCounter.deactivated();
    }
  }

  /** A view that counts how often Workbench (re)loads it. */
  private static final class Loads extends BWbView {
    /**
     * volatile because the count is written by view loads and read by the waiting test thread.
     */
    volatile int loads;

    @Override
    public void doLoadValue(BObject value, Context cx) {
      loads++;
    }
  }

  private void fastPolls() {
    ext.getPollScheduler().setFastRate(BRelTime.make(100));
    ext.setPollFrequency(BPollFrequency.fast);
  }

  private static double value(BNanoBaseComponent component, String slot) {
    // assertNotNull turns a missing component into an assertion failure instead of a failure on
    // null.
    assertNotNull(component);
    return ((BNanoStatusNumeric) component.get(slot)).getValue();
  }

  private List<String> subscriptions() {
    // Call log lines start with one word before the first space, which is dropped; a line ending
    // in "Subscribe [2] -> OK 1" keeps just that part.
    return nano.getCallLog().stream().map(l -> l.substring(l.indexOf(' ') + 1))
        .filter(c -> c.startsWith("Subscribe ") || c.startsWith("Unsubscribe ")).collect(Collectors.toList());
  }

  /** How often the station log showed that message. */
  private long timesLogged(String message) {
    // Only exact equality counts, so a line that merely contains the message is not counted.
    return stationLog.stream().filter(message::equals).count();
  }
}
