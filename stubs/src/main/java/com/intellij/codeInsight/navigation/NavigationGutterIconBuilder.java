// Stand-in of the IntelliJ Platform API (headless host for the CDI plug-in).
package com.intellij.codeInsight.navigation;

import com.intellij.codeInsight.daemon.RelatedItemLineMarkerInfo;
import com.intellij.codeInsight.navigation.impl.PsiTargetPresentationRenderer;
import com.intellij.ide.util.PsiElementListCellRenderer;
import com.intellij.openapi.util.NotNullLazyValue;
import com.intellij.psi.PsiElement;

import javax.swing.Icon;
import java.util.Collection;
import java.util.List;
import java.util.function.Supplier;

/** Collects what a navigation gutter icon shows and creates its marker. */
public class NavigationGutterIconBuilder<T> {
  protected final Icon myIcon;
  private Supplier<? extends Collection<? extends T>> myTargets = List::of;
  private String myTooltipText;
  private String myEmptyText;

  protected NavigationGutterIconBuilder(Icon icon, String navigationGroup) {
    myIcon = icon;
  }

  public static NavigationGutterIconBuilder<PsiElement> create(Icon icon) { return new NavigationGutterIconBuilder<>(icon, null); }

  public static NavigationGutterIconBuilder<PsiElement> create(Icon icon, String navigationGroup) {
    return new NavigationGutterIconBuilder<>(icon, navigationGroup);
  }

  public NavigationGutterIconBuilder<T> setTargets(Collection<? extends T> targets) {
    myTargets = () -> targets;
    return this;
  }

  public NavigationGutterIconBuilder<T> setTargets(NotNullLazyValue<? extends Collection<? extends T>> targets) {
    myTargets = targets::getValue;
    return this;
  }

  /**
   * The popup title here and the cell and target renderers below are ignored in this stub, whereas
   * the platform builder uses them to show its navigation popup.
   */
  public NavigationGutterIconBuilder<T> setPopupTitle(String popupTitle) {
    return this;
  }

  public NavigationGutterIconBuilder<T> setTooltipText(String tooltipText) {
    myTooltipText = tooltipText;
    return this;
  }

  public NavigationGutterIconBuilder<T> setEmptyPopupText(String emptyText) {
    myEmptyText = emptyText;
    return this;
  }

  public NavigationGutterIconBuilder<T> setCellRenderer(PsiElementListCellRenderer<?> cellRenderer) {
    return this;
  }

  public NavigationGutterIconBuilder<T> setTargetRenderer(Supplier<? extends PsiTargetPresentationRenderer<?>> targetRenderer) {
    return this;
  }

  @SuppressWarnings("unchecked")
  public RelatedItemLineMarkerInfo<PsiElement> createLineMarkerInfo(PsiElement element) {
    String tooltip = myTooltipText;
    return new RelatedItemLineMarkerInfo<>(element, myIcon, () -> tooltip,
                                           () -> (Collection<? extends PsiElement>)myTargets.get(), myEmptyText);
  }
}
