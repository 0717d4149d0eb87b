// Stand-in of the IntelliJ Platform API (headless host for the CDI plug-in).
package com.intellij.diagram;

import java.util.HashSet;
import java.util.Set;

/** Every category is shown until it is switched off. */
public abstract class AbstractDiagramNodeContentManager implements DiagramNodeContentManager {
  private final Set<DiagramCategory> myDisabled = new HashSet<>();

  @Override
  public boolean isCategoryEnabled(DiagramCategory category) { return !myDisabled.contains(category); }

  @Override
  public void setCategoryEnabled(DiagramCategory category, boolean enabled) {
    if (enabled) myDisabled.remove(category);
    else myDisabled.add(category);
  }
}
