/*
 * Gates CDI gutter markers on the module: a batch of elements is dropped unless its module has CDI
 * installed, and otherwise each element goes to a subclass's per-element method together with that
 * module and the shared result collection.
 */
package com.intellij.cdi.gutter;

import com.intellij.cdi.utils.CdiCommonUtils;
import com.intellij.codeInsight.daemon.RelatedItemLineMarkerInfo;
import com.intellij.codeInsight.daemon.RelatedItemLineMarkerProvider;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleUtilCore;
import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;

import java.util.Collection;
import java.util.List;

/**
 * The CDI gutter providers: they look at the elements of a file only when its module has CDI, one element at a time.
 */
public abstract class CdiBaseLineMarkerProvider extends RelatedItemLineMarkerProvider {
  @Override
  public void collectNavigationMarkers(@NotNull List<? extends PsiElement> elements,
                                       @NotNull Collection<? super RelatedItemLineMarkerInfo<?>> result,
                                       boolean forNavigation) {
    // An empty batch has no first element to find the module from.
    if (elements.isEmpty()) return;
    // The module of the first element stands for the whole batch.
    Module module = ModuleUtilCore.findModuleForPsiElement(elements.get(0));
    // Elements outside any module, or in a module without CDI, get no markers at all.
    if (module == null || !CdiCommonUtils.isCdiInstalled(module)) return;
    for (PsiElement element : elements) {
      collectNavigationMarkers(element, module, result);
    }
  }

  /**
   * Subclasses add any markers for one element to result; the module they receive always has CDI
   * installed.
   */
  protected abstract void collectNavigationMarkers(@NotNull PsiElement element,
                                                   @NotNull Module module,
                                                   @NotNull Collection<? super RelatedItemLineMarkerInfo<?>> result);
}
