// Stand-in of the IntelliJ Platform API (headless host for the CDI plug-in).
package com.intellij.diagram;

/** The categories of a diagram and which of them are shown. */
public interface DiagramNodeContentManager {
  DiagramCategory[] getContentCategories();

  boolean isCategoryEnabled(DiagramCategory category);

  void setCategoryEnabled(DiagramCategory category, boolean enabled);
}
