/*
 * Loads the local IO folder manager on the Application component and checks that the first table
 * column lists its five children in this order.
 */
package com.renvotro.nE2Link.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

class LocalIoFolderManagerTest extends ViewFixture {
  @Test
  void listsTheChildrenOfANanoComponent() throws Exception {
    BLocalIoFolderManager view = load(new BLocalIoFolderManager(), nanoComponent("Application"));
    assertEquals(List.of("Points", "Counter1", "Add1", "Calendar1", "Schedule1"), List.of(view.getTable().getModel().getColumnValues(0)));
  }
}
