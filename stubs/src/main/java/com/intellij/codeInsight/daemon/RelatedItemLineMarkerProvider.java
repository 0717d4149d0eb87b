// Stand-in of the IntelliJ Platform API (headless host for the CDI plug-in).
package com.intellij.codeInsight.daemon;

import com.intellij.psi.PsiElement;

import javax.swing.Icon;
import java.util.Collection;
import java.util.List;

/** A gutter provider: the IDE hands it the leaf elements of a file and shows the markers it adds. */
public abstract class RelatedItemLineMarkerProvider {
  public abstract void collectNavigationMarkers(List<? extends PsiElement> elements,
                                                Collection<? super RelatedItemLineMarkerInfo<?>> result,
                                                boolean forNavigation);

  public String getName() { return null; }

  public String getId() { return getClass().getName(); }

  public Icon getIcon() { return null; }
}
