package com.renvotro.nE2Link.schedules;

import com.renvotro.ifnetclient.model.scheduleLogic.ISchedule;
import com.renvotro.ifnetclient.model.scheduleLogic.ScheduleEvent;
import com.renvotro.nE2Link.BNanoBaseComponent;
import com.renvotro.nE2Link.actions.BNanoScheduleChangedArg;
import com.renvotro.nE2Link.choice.BDynamicChoiceRange;

import java.util.ArrayList;
import java.util.List;

import javax.baja.nre.annotations.NiagaraProperties;
import javax.baja.nre.annotations.NiagaraProperty;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.schedule.BAbstractSchedule;
import javax.baja.schedule.BCompositeSchedule;
import javax.baja.sys.BDynamicEnum;
import javax.baja.sys.Context;
import javax.baja.sys.Flags;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * The Niagara image of a nano weekly schedule (type ordinal 0 analog, 1 binary, 2 multistate): the
 * decoded device events, rebuilt into a week schedule and a composite of special events. An edit
 * of the schedule in a running station is sent to the device.
 */
@NiagaraType
@NiagaraProperties({
  @NiagaraProperty(name = "scheduleType", type = "BDynamicEnum", defaultValue = "BDynamicEnum.make(0)", flags = Flags.READONLY),
  @NiagaraProperty(name = "weekSchedule", type = "BNanoWeekSchedule", defaultValue = "new BNanoWeekSchedule()"),
  @NiagaraProperty(name = "specialEvents", type = "BCompositeSchedule", defaultValue = "new BCompositeSchedule()"),
  @NiagaraProperty(name = "labels", type = "BDynamicChoiceRange", defaultValue = "BDynamicChoiceRange.NULL", flags = Flags.READONLY)
})
public class BNanoSchedule extends BAbstractSchedule {

  //region Property "scheduleType"

  public static final Property scheduleType = newProperty(Flags.READONLY, BDynamicEnum.make(0), null);

  public BDynamicEnum getScheduleType() {
    return (BDynamicEnum) get(scheduleType);
  }

  public void setScheduleType(BDynamicEnum v) {
    set(scheduleType, v, null);
  }

  //endregion Property "scheduleType"

  //region Property "weekSchedule"

  public static final Property weekSchedule = newProperty(0, new BNanoWeekSchedule(), null);

  public BNanoWeekSchedule getWeekSchedule() {
    return (BNanoWeekSchedule) get(weekSchedule);
  }

  public void setWeekSchedule(BNanoWeekSchedule v) {
    set(weekSchedule, v, null);
  }

  //endregion Property "weekSchedule"

  //region Property "specialEvents"

  public static final Property specialEvents = newProperty(0, new BCompositeSchedule(), null);

  public BCompositeSchedule getSpecialEvents() {
    return (BCompositeSchedule) get(specialEvents);
  }

  public void setSpecialEvents(BCompositeSchedule v) {
    set(specialEvents, v, null);
  }

  //endregion Property "specialEvents"

  //region Property "labels"

  public static final Property labels = newProperty(Flags.READONLY, BDynamicChoiceRange.NULL, null);

  public BDynamicChoiceRange getLabels() {
    return (BDynamicChoiceRange) get(labels);
  }

  public void setLabels(BDynamicChoiceRange v) {
    set(labels, v, null);
  }

  //endregion Property "labels"

  //region Type

  @Override
  public Type getType() {
    return TYPE;
  }

  public static final Type TYPE = Sys.loadType(BNanoSchedule.class);

  //endregion Type

  private final List<ScheduleEvent> scheduleEventsList = new ArrayList<>();
  private final List<ISchedule> specialEventsList = new ArrayList<>();

  /** The weekly events decoded from the device. */
  public List<ScheduleEvent> getScheduleEventsList() {
    return scheduleEventsList;
  }

  /** The special events decoded from the device. */
  public List<ISchedule> getSpecialEventsList() {
    return specialEventsList;
  }

  @Override
  public void changed(Property property, Context cx) {
    super.changed(property, cx);
    sendToDevice(this, cx);
  }

  /**
   * A change made in a running station (not a load) sends a copy of the whole schedule to the
   * device, addressed by the persistent id of the nano component holding it.
   */
  static void sendToDevice(BAbstractSchedule schedule, Context cx) {
    if (schedule.isRunning() && !Context.decoding.equals(cx) && schedule.getParent() instanceof BNanoBaseComponent) {
      BNanoBaseComponent host = (BNanoBaseComponent) schedule.getParent();
      host.getNe2DeviceExt().handleNanoScheduleChanged(
          new BNanoScheduleChangedArg(host.getPersistentId(), (BAbstractSchedule) schedule.newCopy()));
    }
  }
}
