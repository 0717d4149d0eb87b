/*
 * Declares the three content categories of the CDI diagram, each a display name with an icon, and
 * hands them to the diagram framework as one fixed array.
 */
package com.intellij.cdi.diagram.managers;

import com.intellij.diagram.AbstractDiagramNodeContentManager;
import com.intellij.diagram.DiagramCategory;

import icons.CdiCoreIcons;

/**
 * The categories that the CDI diagram's toolbar switches: injections, productions and decorators.
 */
public class CdiDiagramCategoryManager extends AbstractDiagramNodeContentManager {
  public static final DiagramCategory INJECTION_POINTS = new DiagramCategory("Injection Points", CdiCoreIcons.Inject);
  public static final DiagramCategory PRODUCERS = new DiagramCategory("Producers", CdiCoreIcons.Produces);
  public static final DiagramCategory DECORATORS = new DiagramCategory("Decorators", CdiCoreIcons.Decorator);

  /**
   * Built once from the three public constants, in the order injection points, producers,
   * decorators.
   */
  private static final DiagramCategory[] CATEGORIES = {INJECTION_POINTS, PRODUCERS, DECORATORS};

  @Override
  public DiagramCategory[] getContentCategories() {
    // The same array instance is returned on every call; it is never rebuilt.
    return CATEGORIES;
  }
}
