/*
 * Adds a gutter icon to a method parameter marked with the CDI disposes annotation, so the user
 * can navigate to the producers of the bean being disposed. collectNavigationMarkers narrows the
 * given PSI element through UAST to a Java PsiParameter and checks it for the annotation. It then
 * asks CdiUnknownProducersForDisposerMethodInspection for the matching producer descriptors and
 * passes them to addProducesBeanGutterIcon. getTargets wraps the descriptor-to-element mapping in
 * a lazy value, so the mapping runs on first request and not when the marker is built. getName,
 * getId and getIcon describe the provider itself.
 */
package com.intellij.cdi.gutter;

import com.intellij.cdi.beans.AbstractCdiBeanDescriptor;
import com.intellij.cdi.beans.CdiBeanDescriptor;
import com.intellij.cdi.constants.CdiAnnoConstants;
import com.intellij.cdi.highlighting.CdiUnknownProducersForDisposerMethodInspection;
import com.intellij.cdi.resources.CdiBundle;
import com.intellij.codeInsight.AnnotationUtil;
import com.intellij.codeInsight.daemon.RelatedItemLineMarkerInfo;
import com.intellij.codeInsight.navigation.NavigationGutterIconBuilder;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.util.NotNullLazyValue;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiParameter;
import com.intellij.util.containers.ContainerUtil;

import icons.JavaUltimateIcons;

import java.util.Collection;
import java.util.Set;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.uast.UElement;
import org.jetbrains.uast.UIdentifier;
import org.jetbrains.uast.UParameter;
import org.jetbrains.uast.UastContextKt;

public final class CdiDisposerMethodsClassAnnotator extends CdiBaseLineMarkerProvider {

  @Override
  protected void collectNavigationMarkers(@NotNull PsiElement psiElement,
                                          @NotNull Module module,
                                          @NotNull Collection<? super RelatedItemLineMarkerInfo<?>> result) {

    // Only identifier elements whose UAST parent is a parameter go further, so the marker is tied
    // to the parameter's name and not to every element inside the parameter.
    final UIdentifier uIdentifier = UastContextKt.toUElement(psiElement, UIdentifier.class);
    if (uIdentifier == null) return;
    final UElement uElement = uIdentifier.getUastParent();
    if (!(uElement instanceof UParameter)) return;
    final UParameter uParam = (UParameter)uElement;
    // The Java PSI view is needed because the annotation check and the producer lookup below both
    // take a PsiParameter; any other result ends the method.
    PsiElement psiParameter = uParam.getJavaPsi();
    if (!(psiParameter instanceof PsiParameter)) return;

    // The annotation's qualified name is resolved for the module, and CHECK_HIERARCHY also accepts
    // the annotation when it is inherited from the matching parameter of an overridden method.
    if (!AnnotationUtil.isAnnotated((PsiParameter)psiParameter, CdiAnnoConstants.DISPOSES_ANNOTATION.fqn(module), AnnotationUtil.CHECK_HIERARCHY)) return;
    final Set<CdiBeanDescriptor<?>> descriptors =
      CdiUnknownProducersForDisposerMethodInspection.getProducerDescriptors((PsiParameter)psiParameter);
    // With no producer descriptors there is nothing to navigate to, so no icon is added.
    if (descriptors.isEmpty()) return;

    addProducesBeanGutterIcon(result, uParam, getTargets(descriptors));
  }

  /**
   * Keeps the annotated item of each AbstractCdiBeanDescriptor and drops other descriptor kinds
   * and null items. For example, three descriptors of which one is another kind give at most two
   * targets.
   */
  @NotNull
  private static NotNullLazyValue<Collection<? extends PsiElement>> getTargets(@NotNull Set<CdiBeanDescriptor<?>> beanDescriptors) {
    return NotNullLazyValue.lazy(() -> {
      return ContainerUtil.mapNotNull(beanDescriptors, descriptor ->
        descriptor instanceof AbstractCdiBeanDescriptor ? ((AbstractCdiBeanDescriptor)descriptor).getAnnotatedItem() : null);
    });
  }

  private static void addProducesBeanGutterIcon(@NotNull Collection<? super RelatedItemLineMarkerInfo<?>> result,
                                                @NotNull UParameter uParam,
                                                @NotNull NotNullLazyValue<Collection<? extends PsiElement>> targets) {
    // The marker is anchored to the source PSI of the parameter's UAST anchor. When there is no
    // anchor, nothing is added to the result.
    PsiElement identifyingElement = getIdentifyingElement(uParam);
    if (identifyingElement != null) {
      NavigationGutterIconBuilder<PsiElement> builder =
        NavigationGutterIconBuilder.create(JavaUltimateIcons.Cdi.Gutter.BeanFactory, "CDI")
          .setTargets(targets)
          .setPopupTitle(CdiBundle.message("gutter.choose.bean"))
          .setTooltipText(CdiBundle.message("gutter.navigate.to.producers"));
      result.add(builder.createLineMarkerInfo(identifyingElement));
    }
  }

  @Nullable
  private static PsiElement getIdentifyingElement(@NotNull UParameter uParameter) {
    // Returns null when the parameter has no UAST anchor, and the caller then skips the marker.
    if (uParameter.getUastAnchor() != null) {
      return uParameter.getUastAnchor().getSourcePsi();
    }
    return null;
  }

  @Nullable
  public String getName() {
    return CdiBundle.message("gutter.producers.and.disposers");
  }


  public String getId() {
    return "CdiDisposerMethodsClassAnnotator";
  }

  @Override
  @Nullable
  public Icon getIcon() {
    return JavaUltimateIcons.Cdi.Bean;
  }
}
