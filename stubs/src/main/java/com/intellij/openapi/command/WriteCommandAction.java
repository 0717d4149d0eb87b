// Stand-in of the IntelliJ Platform API (headless host for the CDI plug-in).
package com.intellij.openapi.command;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.ThrowableComputable;

/** A command that edits files: run at once, the edits go into the files' text. */
public final class WriteCommandAction {
  private WriteCommandAction() {
  }

  public static Builder writeCommandAction(Project project) { return new Builder(); }

  public static final class Builder {
    /**
     * Unlike the platform, there is no write lock and no undoable command, and the project is
     * ignored.
     */
    public <R, E extends Throwable> R compute(ThrowableComputable<R, E> action) throws E { return action.compute(); }
  }

  /** A write command: headless it runs at once. */
  public abstract static class Simple {
    protected Simple(Project project) {
    }

    protected abstract void run();

    public void execute() { run(); }
  }
}
