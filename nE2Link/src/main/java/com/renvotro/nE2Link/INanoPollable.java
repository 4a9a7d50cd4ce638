package com.renvotro.nE2Link;

import javax.baja.driver.util.BIPollable;

/**
 * A device the nano poll scheduler polls.
 */
public interface INanoPollable extends BIPollable {

  void poll();

  boolean isConnected();
}
