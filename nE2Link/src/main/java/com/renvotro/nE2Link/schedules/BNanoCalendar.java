package com.renvotro.nE2Link.schedules;

import com.renvotro.ifnetclient.model.scheduleLogic.ISchedule;
import com.renvotro.nE2Link.choice.BDynamicChoiceRange;

import java.util.ArrayList;
import java.util.List;

import javax.baja.nre.annotations.NiagaraProperties;
import javax.baja.nre.annotations.NiagaraProperty;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.schedule.BAbstractSchedule;
import javax.baja.sys.BValue;
import javax.baja.sys.Context;
import javax.baja.sys.Flags;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * The Niagara image of a nano calendar: its special events are child day selectors (date,
 * date range, week and day, reference), each named after the event. Adding, removing or
 * changing one in a running station sends the calendar to the device.
 */
@NiagaraType
@NiagaraProperties({
  @NiagaraProperty(name = "labels", type = "BDynamicChoiceRange", defaultValue = "BDynamicChoiceRange.NULL", flags = Flags.READONLY)
})
public class BNanoCalendar extends BAbstractSchedule {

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

  public static final Type TYPE = Sys.loadType(BNanoCalendar.class);

  //endregion Type

  private final List<ISchedule> specialEventsList = new ArrayList<>();

  /** The special events decoded from the device. */
  public List<ISchedule> getSpecialEventsList() {
    return specialEventsList;
  }

  @Override
  public void changed(Property property, Context cx) {
    super.changed(property, cx);
    BNanoSchedule.sendToDevice(this, cx);
  }

  @Override
  public void added(Property property, Context cx) {
    super.added(property, cx);
    BNanoSchedule.sendToDevice(this, cx);
  }

  @Override
  public void removed(Property property, BValue oldValue, Context cx) {
    super.removed(property, oldValue, cx);
    BNanoSchedule.sendToDevice(this, cx);
  }
}
