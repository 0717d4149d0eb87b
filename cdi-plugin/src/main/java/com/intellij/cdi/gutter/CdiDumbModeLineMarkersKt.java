/*
 * Builds the gutter markers shown while indexes are unavailable, from a leaf element, an icon and
 * a lazily computed tooltip.
 */
package com.intellij.cdi.gutter;

import com.intellij.codeInsight.daemon.RelatedItemLineMarkerInfo;
import com.intellij.openapi.project.DumbModeBlockedFunctionality;
import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;

import javax.swing.Icon;
import java.util.Collections;
import java.util.function.Supplier;

/** The markers shown while the indexes are built: the icon and tooltip only, no navigation until indexing ends. */
public final class CdiDumbModeLineMarkersKt {
  /**
   * Holds static helpers only, so no instances are made.
   */
  private CdiDumbModeLineMarkersKt() {
  }

  @NotNull
  public static RelatedItemLineMarkerInfo<PsiElement> createDumbLineMarker(@NotNull PsiElement anchorLeaf,
                                                                           @NotNull Icon icon,
                                                                           @NotNull DumbModeBlockedFunctionality functionality,
                                                                           @NotNull Supplier<String> tooltip) {
    // The related-items supplier yields an empty list and the navigation handler is null, so the
    // icon shows its tooltip but leads nowhere.
    return new RelatedItemLineMarkerInfo<>(anchorLeaf, icon, tooltip, Collections::emptyList, null);
  }
}
