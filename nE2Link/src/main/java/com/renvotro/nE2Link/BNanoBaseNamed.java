package com.renvotro.nE2Link;

import com.renvotro.nE2Link.actions.BNanoComponentRenameArg;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Logger;

import javax.baja.naming.SlotPath;
import javax.baja.nre.annotations.NiagaraProperties;
import javax.baja.nre.annotations.NiagaraProperty;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.BAbsTime;
import javax.baja.sys.BComplex;
import javax.baja.sys.BComponent;
import javax.baja.sys.BValue;
import javax.baja.sys.Context;
import javax.baja.sys.Flags;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.util.Lexicon;

/**
 * Common base of the named nano objects: holds the nano name and finds the owning
 * {@link BNe2DeviceExt}; supplies the module lexicon, logger and lock of its subclasses.
 */
@NiagaraType
@NiagaraProperties({
  @NiagaraProperty(name = "nanoName", type = "String", defaultValue = "", flags = Flags.READONLY)
})
public abstract class BNanoBaseNamed extends BComponent {

  //region Property "nanoName"

  public static final Property nanoName = newProperty(Flags.READONLY, "", null);

  public String getNanoName() {
    return getString(nanoName);
  }

  public void setNanoName(String v) {
    setString(nanoName, v, null);
  }

  //endregion Property "nanoName"

  //region Type

  @Override
  public Type getType() {
    return TYPE;
  }

  public static final Type TYPE = Sys.loadType(BNanoBaseNamed.class);

  //endregion Type

  protected static final Lexicon LEX = Lexicon.make(BNanoBaseNamed.class);
  protected static final Logger LOGGER = Logger.getLogger(TYPE.getTypeSpec().getModuleName());

  protected final Object instanceLock = new Object();

  // Last value of each property, so that a change can be sent with the value it replaced. Kept by
  // property, not name: renumbered extension slots are renamed and keep their values.
  private final Map<Property, BValue> lastValues = new ConcurrentHashMap<>();

  /**
   * The nearest {@link BNe2DeviceExt} above this component, or null.
   */
  public BNe2DeviceExt getNe2DeviceExt() {
    BComplex parent = getParent();
    while (parent != null && !(parent instanceof BNe2DeviceExt)) {
      parent = parent.getParent();
    }
    return (BNe2DeviceExt) parent;
  }

  /**
   * True when this node is detached (not mounted, or under no device extension): a callback that
   * arrives for it has nothing to tell the device.
   */
  public boolean checkContext(Context cx) {
    return !isMounted() || getNe2DeviceExt() == null;
  }

  /**
   * True for a change made by a user. The device's own answers are applied without a context,
   * rollbacks and loads with {@link Context#decoding}.
   */
  public static boolean isUserContext(Context cx) {
    return cx != null && cx != Context.NULL && !Context.decoding.equals(cx) && !Context.copying.equals(cx) && !Context.commit.equals(cx);
  }

  /**
   * Keeps a copy of the current value of the property and returns the one kept before (or null).
   */
  public BValue rememberValue(Property p) {
    BValue v = get(p);
    return (v == null || v.isComponent()) ? null : lastValues.put(p, v.newCopy());
  }

  public static String formatTime(BAbsTime time) {
    return BNe2DeviceExt.formatTime(time);
  }

  public String getDefaultPropertyName() {
    return SlotPath.escape(getNanoName());
  }

  /**
   * The nano name (e.g. "Framework.Core.Container"), or the default text without one.
   */
  @Override
  public String toString(Context cx) {
    return getNanoName().isEmpty() ? super.toString(cx) : getNanoName();
  }

  @Override
  public void started() throws Exception {
    super.started();
    for (Property p : getPropertiesArray()) rememberValue(p);
  }

  @Override
  public void added(Property p, Context cx) {
    super.added(p, cx);
    rememberValue(p);
  }

  /**
   * A user's rename of a nano child that exists on the device is made on the device first; a
   * refusal throws and so fails the rename.
   */
  @Override
  public void checkRename(Property p, String newName, Context cx) {
    BValue child = get(p);
    if (isUserContext(cx) && child instanceof BNanoBaseComponent && ((BNanoBaseComponent) child).getGlobalIndex() >= 0) {
      getNe2DeviceExt().doHandleNanoComponentRename(new BNanoComponentRenameArg((BNanoBaseComponent) child, SlotPath.unescape(newName), cx));
      ((BNanoBaseComponent) child).setNanoName(SlotPath.unescape(newName));
    }
    super.checkRename(p, newName, cx);
  }
}
