// Stand-in of the IntelliJ Platform API (headless host for the CDI plug-in).
package com.intellij.openapi.command;

import com.intellij.openapi.project.Project;

public final class WriteCommandAction {
  private WriteCommandAction() {
  }

  /** A write command: headless it runs at once. */
  public abstract static class Simple {
    protected Simple(Project project) {
    }

    protected abstract void run();

    public void execute() { run(); }
  }
}
