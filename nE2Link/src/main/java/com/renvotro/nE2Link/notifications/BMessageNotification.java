package com.renvotro.nE2Link.notifications;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.baja.nre.annotations.NiagaraProperties;
import javax.baja.nre.annotations.NiagaraProperty;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.BStruct;
import javax.baja.sys.Context;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.util.Lexicon;

/**
 * A message for the user: its type, title and text. In this host the user reads it in the
 * station log.
 */
@NiagaraType
@NiagaraProperties({
  @NiagaraProperty(name = "messageType", type = "BMessageTypeEnum", defaultValue = "BMessageTypeEnum.DEFAULT"),
  @NiagaraProperty(name = "title", type = "String", defaultValue = ""),
  @NiagaraProperty(name = "message", type = "String", defaultValue = "")
})
public class BMessageNotification extends BStruct {

  //region Property "messageType"

  public static final Property messageType = newProperty(0, BMessageTypeEnum.DEFAULT, null);

  public BMessageTypeEnum getMessageType() {
    return (BMessageTypeEnum) get(messageType);
  }

  public void setMessageType(BMessageTypeEnum v) {
    set(messageType, v, null);
  }

  //endregion Property "messageType"

  //region Property "title"

  public static final Property title = newProperty(0, "", null);

  public String getTitle() {
    return getString(title);
  }

  public void setTitle(String v) {
    setString(title, v, null);
  }

  //endregion Property "title"

  //region Property "message"

  public static final Property message = newProperty(0, "", null);

  public String getMessage() {
    return getString(message);
  }

  public void setMessage(String v) {
    setString(message, v, null);
  }

  //endregion Property "message"

  //region Type

  @Override
  public Type getType() {
    return TYPE;
  }

  public static final Type TYPE = Sys.loadType(BMessageNotification.class);

  //endregion Type

  /**
   * A message of a kind that brings its own title and text.
   */
  public static BMessageNotification make(BMessageTypeEnum type) {
    String key = "MessageNotification." + type.getTag();
    return make(type, LEX.getText(key + ".title"), LEX.getText(key + ".message"));
  }

  public static BMessageNotification make(BMessageTypeEnum type, String title, String message) {
    BMessageNotification notification = new BMessageNotification();
    notification.setMessageType(type);
    notification.setTitle(title);
    notification.setMessage(message);
    return notification;
  }

  /**
   * Raises the message to the user of the given context.
   */
  public void raise(Context cx) {
    raise(false);
  }

  /**
   * Raises the message to the current user, or to every user.
   */
  public void raise(boolean broadcast) {
    LOGGER.log(getLevel(), "[" + getMessageType().getTag() + (broadcast ? ", to all" : "") + "] " + getTitle() + ": " + getMessage());
  }

  private Level getLevel() {
    return getMessageType() == BMessageTypeEnum.error ? Level.SEVERE : Level.WARNING;
  }

  private static final Lexicon LEX = Lexicon.make(BMessageNotification.class);
  private static final Logger LOGGER = Logger.getLogger("nE2Link");
}
