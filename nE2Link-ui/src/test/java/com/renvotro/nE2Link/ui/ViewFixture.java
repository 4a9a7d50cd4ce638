package com.renvotro.nE2Link.ui;

import com.renvotro.nE2Link.ConnectedFixture;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import javax.baja.sys.BObject;
import javax.baja.ui.BButton;
import javax.baja.ui.BDialog;
import javax.baja.ui.BLabel;
import javax.baja.ui.BWidget;
import javax.baja.ui.Command;
import javax.baja.workbench.view.BWbView;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;

/** The device stand-in and a started station whose extension is connected to it, as Workbench finds them. */
abstract class ViewFixture extends ConnectedFixture {
  @BeforeEach
  void connectForViews() throws Exception {
    connect();
    // The software manager's device fields are filled on a thread of their own after the tree loads.
    await(() -> !ext.getSoftwareManager().getOSVersion().isEmpty());
  }

  @AfterEach
  void clearAnswers() {
    BDialog.clearAnswers();
  }

  /** Loads the view on value as Workbench does and waits for the events that follow. */
  protected static <V extends BWbView> V load(V view, BObject value) throws Exception {
    view.loadValue(value, null);
    BWbView.flushEvents();
    return view;
  }

  /** Waits up to 10 s for the condition, letting the Workbench thread handle its events. */
  protected static void await(BooleanSupplier condition) throws InterruptedException {
    for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
      Thread.sleep(50);
      BWbView.flushEvents();
    }
    if (!condition.getAsBoolean()) throw new AssertionError("timed out");
  }

  /** The label texts a user reads in the widget, in order. */
  protected static List<String> labels(BWidget widget) {
    List<String> texts = new ArrayList<>();
    if (widget instanceof BLabel) texts.add(((BLabel) widget).getText());
    for (BWidget kid : widget.getChildren(BWidget.class)) texts.addAll(labels(kid));
    return texts;
  }

  /** The command of the button with that label. */
  protected static Command command(BWidget widget, String label) {
    if (widget instanceof BButton && ((BButton) widget).getCommand() != null && label.equals(((BButton) widget).getCommand().getLabel()))
      return ((BButton) widget).getCommand();
    for (BWidget kid : widget.getChildren(BWidget.class)) {
      Command c = command(kid, label);
      if (c != null) return c;
    }
    return null;
  }
}
