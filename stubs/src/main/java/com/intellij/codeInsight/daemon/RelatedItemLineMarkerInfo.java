// Stand-in of the IntelliJ Platform API (headless host for the CDI plug-in).
package com.intellij.codeInsight.daemon;

import com.intellij.psi.PsiElement;

import javax.swing.Icon;
import java.util.Collection;
import java.util.Collections;
import java.util.function.Supplier;

/** A gutter marker: a plain holder of what its builder was handed, read by the host to print it. */
public class RelatedItemLineMarkerInfo<T extends PsiElement> {
  private final T myElement;
  private final Icon myIcon;
  private final Supplier<String> myTooltip;
  private final Supplier<? extends Collection<? extends PsiElement>> myTargets;
  private final String myEmptyText;

  public RelatedItemLineMarkerInfo(T element, Icon icon, Supplier<String> tooltip,
                                   Supplier<? extends Collection<? extends PsiElement>> targets, String emptyText) {
    myElement = element;
    myIcon = icon;
    myTooltip = tooltip;
    myTargets = targets != null ? targets : Collections::emptyList;
    myEmptyText = emptyText;
  }

  public T getElement() { return myElement; }

  public Icon getIcon() { return myIcon; }

  public String getLineMarkerTooltip() { return myTooltip == null ? null : myTooltip.get(); }

  /** The navigation targets, computed when asked (a click in the IDE). */
  public Collection<? extends PsiElement> getTargets() { return myTargets.get(); }

  /** The text the popup shows when there are no targets. */
  public String getEmptyText() { return myEmptyText; }
}
