// Stand-in of the IntelliJ Platform API (headless host for the CDI plug-in).
package com.intellij.javaee.framework;

import com.intellij.framework.FrameworkGroup;

public final class JavaeeFrameworkGroup extends FrameworkGroup<Object> {
  public static final JavaeeFrameworkGroup INSTANCE = new JavaeeFrameworkGroup();

  private JavaeeFrameworkGroup() { super("javaee"); }

  @Override
  public String getPresentableName() { return "Java EE"; }
}
