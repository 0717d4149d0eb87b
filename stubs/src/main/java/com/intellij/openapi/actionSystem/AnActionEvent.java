// Stand-in of the IntelliJ Platform API (headless host for the CDI plug-in).
package com.intellij.openapi.actionSystem;

/** An invocation of an action: where from (the data context) and the presentation it updates. */
public class AnActionEvent {
  private final DataContext myDataContext;
  private final Presentation myPresentation;

  public AnActionEvent(DataContext dataContext, Presentation presentation) {
    myDataContext = dataContext;
    myPresentation = presentation;
  }

  public DataContext getDataContext() { return myDataContext; }

  public Presentation getPresentation() { return myPresentation; }

  public <T> T getData(DataKey<T> key) { return key.getData(myDataContext); }
}
