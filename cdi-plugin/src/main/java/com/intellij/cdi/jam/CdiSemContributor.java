/*
 * Tells the semantic framework which members become CDI JAM elements. Each meta is registered with
 * a predicate over the member, mostly whether it carries one of a pair of annotation names. Named
 * beans use a wider test that also looks one level into the member's annotations. NAMED_JAM_KEY,
 * defined here, is the key the named-bean metas are built with.
 */
package com.intellij.cdi.jam;

import com.intellij.cdi.jam.events.CdiEventObserves;
import com.intellij.cdi.jam.events.CdiEventObservesAsync;
import com.intellij.cdi.jam.inject.CdiInject;
import com.intellij.cdi.jam.lifecycle.CdiDispose;
import com.intellij.cdi.jam.priority.Priority;
import com.intellij.cdi.jam.producers.CdiProduces;
import com.intellij.cdi.jam.specialization.CdiSpecializes;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiAnnotation;
import com.intellij.psi.PsiClass;
import com.intellij.psi.PsiModifierListOwner;
import com.intellij.semantic.SemContributor;
import com.intellij.semantic.SemKey;
import com.intellij.semantic.SemRegistrar;

import java.util.function.Predicate;

import org.jetbrains.annotations.NotNull;

/**
 * Registers the CDI JAM elements: for each meta, the members it makes elements for (javax and jakarta annotations).
 */
public class CdiSemContributor extends SemContributor {

  /**
   * Shared by the class, method and field metas of named beans.
   */
  public static final SemKey<CdiNamedBean> NAMED_JAM_KEY = SemKey.createKey("CdiNamedBean");

  /**
   * Each pair lists the javax name and then the jakarta name of one annotation, so both namespaces
   * are matched.
   */
  private static final String[] INJECT = {"javax.inject.Inject", "jakarta.inject.Inject"};
  private static final String[] PRODUCES = {"javax.enterprise.inject.Produces", "jakarta.enterprise.inject.Produces"};
  private static final String[] OBSERVES = {"javax.enterprise.event.Observes", "jakarta.enterprise.event.Observes"};
  private static final String[] OBSERVES_ASYNC = {"javax.enterprise.event.ObservesAsync", "jakarta.enterprise.event.ObservesAsync"};
  private static final String[] DISPOSES = {"javax.enterprise.inject.Disposes", "jakarta.enterprise.inject.Disposes"};
  private static final String[] SPECIALIZES = {"javax.enterprise.inject.Specializes", "jakarta.enterprise.inject.Specializes"};

  @Override
  public void registerSemProviders(@NotNull SemRegistrar registrar, @NotNull Project project) {
    // Inject and produce are registered for methods and fields; specializes, further down, is
    // registered for classes and methods.
    CdiInject.METHOD_META.register(registrar, annotatedWith(INJECT));
    CdiInject.FIELD_META.register(registrar, annotatedWith(INJECT));

    CdiProduces.METHOD_META.register(registrar, annotatedWith(PRODUCES));
    CdiProduces.FIELD_META.register(registrar, annotatedWith(PRODUCES));

    CdiEventObserves.META.register(registrar, annotatedWith(OBSERVES));
    CdiEventObservesAsync.META.register(registrar, annotatedWith(OBSERVES_ASYNC));

    CdiDispose.META.register(registrar, annotatedWith(DISPOSES));

    CdiSpecializes.CLASS_META.register(registrar, annotatedWith(SPECIALIZES));
    CdiSpecializes.METHOD_META.register(registrar, annotatedWith(SPECIALIZES));

    // Named beans use isNamed instead of a plain annotation test, for classes, methods and fields
    // alike.
    CdiNamedBean.CLASS_META.register(registrar, CdiSemContributor::isNamed);
    CdiNamedBean.METHOD_META.register(registrar, CdiSemContributor::isNamed);
    CdiNamedBean.FIELD_META.register(registrar, CdiSemContributor::isNamed);

    // The priority annotation names come from Priority itself and cover classes, methods and
    // fields.
    Priority.CLASS_META.register(registrar, annotatedWith(Priority.PRIORITY_ANNOTATIONS));
    Priority.METHOD_META.register(registrar, annotatedWith(Priority.PRIORITY_ANNOTATIONS));
    Priority.FIELD_META.register(registrar, annotatedWith(Priority.PRIORITY_ANNOTATIONS));
  }

  @NotNull
  private static Predicate<PsiModifierListOwner> annotatedWith(@NotNull final String... annotationNames) {
    // Returns true as soon as one name is present; an empty list never matches.
    return owner -> {
      for (String annotationName : annotationNames) {
        if (owner.hasAnnotation(annotationName)) return true;
      }
      return false;
    };
  }

  /**
   * {@code @Named} on the member itself or on one of its annotations (a stereotype).
   */
  private static boolean isNamed(@NotNull PsiModifierListOwner owner) {
    // Looks one level deep only: an annotation type that reaches @Named only through another
    // stereotype does not count.
    final Predicate<PsiModifierListOwner> named = annotatedWith(CdiNamedBean.NAMED_ANNOTATIONS);
    if (named.test(owner)) return true;
    for (PsiAnnotation annotation : owner.getAnnotations()) {
      // Annotations whose type does not resolve are skipped. Example: a class annotated
      // @MyStereotype, where MyStereotype is annotated @Named, counts as named.
      final PsiClass annotationClass = annotation.resolveAnnotationType();
      if (annotationClass != null && named.test(annotationClass)) return true;
    }
    return false;
  }
}
