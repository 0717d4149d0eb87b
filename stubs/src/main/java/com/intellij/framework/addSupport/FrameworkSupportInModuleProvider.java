// Stand-in of the IntelliJ Platform API (headless host for the CDI plug-in).
package com.intellij.framework.addSupport;

import com.intellij.ide.util.frameworkSupport.FrameworkSupportModel;

import java.util.List;

/** Adds a framework to a module: its configurable, and the frameworks it depends on. */
public abstract class FrameworkSupportInModuleProvider {
  public abstract FrameworkSupportInModuleConfigurable createConfigurable(FrameworkSupportModel model);

  public List<FrameworkDependency> getDependenciesFrameworkIds() { return List.of(); }

  /** A framework this one needs, or may use. */
  public static final class FrameworkDependency {
    private final String myFrameworkId;
    private final boolean myOptional;

    private FrameworkDependency(String frameworkId, boolean optional) {
      myFrameworkId = frameworkId;
      myOptional = optional;
    }

    public static FrameworkDependency optional(String frameworkId) { return new FrameworkDependency(frameworkId, true); }

    public String getFrameworkId() { return myFrameworkId; }

    public boolean isOptional() { return myOptional; }
  }
}
