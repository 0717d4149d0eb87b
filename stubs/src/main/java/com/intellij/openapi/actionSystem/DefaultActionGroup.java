// Stand-in of the IntelliJ Platform API (headless host for the CDI plug-in).
package com.intellij.openapi.actionSystem;

import java.util.ArrayList;
import java.util.List;

/** A plain list of actions. */
public class DefaultActionGroup {
  private final List<AnAction> myActions = new ArrayList<>();

  public void add(AnAction action) { myActions.add(action); }

  public void remove(AnAction action) { myActions.remove(action); }

  public AnAction[] getChildActionsOrStubs() { return myActions.toArray(new AnAction[0]); }
}
