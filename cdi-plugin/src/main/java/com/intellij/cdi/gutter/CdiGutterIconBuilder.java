package com.intellij.cdi.gutter;

import com.intellij.codeInsight.daemon.RelatedItemLineMarkerInfo;
import com.intellij.codeInsight.navigation.NavigationGutterIconBuilder;
import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;

import javax.swing.Icon;
import java.util.function.Function;

/**
 * A gutter icon of the "CDI" navigation group: where several CDI markers meet on a line, the IDE merges them into one
 * popup and names each by its presentation text.
 */
public class CdiGutterIconBuilder<T extends PsiElement> extends NavigationGutterIconBuilder<T> {
  /**
   * Every marker built here is in the "CDI" group. That group is what lets the IDE merge CDI
   * markers on one line into a single popup.
   */
  private static final String CDI_NAVIGATION_GROUP = "CDI";

  public CdiGutterIconBuilder(@NotNull Icon icon) {
    super(icon, CDI_NAVIGATION_GROUP);
  }

  public CdiGutterIconBuilder<T> setPresentationProvider(@NotNull Function<? super T, String> presentationProvider) {
    return this;
  }

  @NotNull
  public RelatedItemLineMarkerInfo<PsiElement> createCdiGroupRelatedLineMarkerInfo(@NotNull PsiElement anchorLeaf) {
    return createLineMarkerInfo(anchorLeaf);
  }
}
