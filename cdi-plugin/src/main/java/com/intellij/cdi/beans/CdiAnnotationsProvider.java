package com.intellij.cdi.beans;

import com.intellij.psi.PsiClass;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Annotations that a framework adds to CDI (extension point {@code com.intellij.cdi.annotationsProvider}), read through
 * {@link CdiCustomizationManager}. Every member answers "none" unless a provider overrides it.
 */
public interface CdiAnnotationsProvider {

  /**
   * Annotations (FQNs) that make a class a bean.
   */
  @NotNull
  default Collection<String> getCustomBeanAnnotations() {
    // Empty rather than null: the manager streams these collections without a null check.
    return Collections.emptyList();
  }

  /**
   * An annotation (FQN) that marks an alternative.
   */
  @Nullable
  default String getCustomAlternativeAnnotation() {
    // Null means none; the manager drops null answers.
    return null;
  }

  /**
   * Custom annotation FQN to the CDI qualifier FQN it stands for.
   */
  @NotNull
  default Map<String, String> getCustomQualifierMappings() {
    // The manager merges all providers' maps into one, so on a key clash the provider that comes
    // later replaces the earlier one.
    return Collections.emptyMap();
  }

  /**
   * Annotations (FQNs) of methods that an outside listener calls (so the methods are used).
   */
  @NotNull
  default Collection<String> getExternalListenerAnnotations() {
    return Collections.emptyList();
  }

  /**
   * Annotations (FQNs) that mark an injection point besides {@code @Inject}.
   */
  @NotNull
  default Collection<String> getExtendedInjectionQualifiers() {
    return Collections.emptyList();
  }

  /**
   * Annotations (FQNs) that are qualifiers besides those meta-annotated {@code @Qualifier}.
   */
  @NotNull
  default List<String> getCustomQualifiers() {
    return Collections.emptyList();
  }

  /**
   * The annotation (FQN) of "default" beans, which other beans of the same type override.
   */
  @Nullable
  default String getDefaultAnnotation() {
    return null;
  }

  /**
   * The annotation (FQN) of mock beans, which other beans of the same type win over.
   */
  @Nullable
  default String getMockAnnotation() {
    return null;
  }

  /**
   * Whether the class is a bean that is never injected.
   */
  default boolean isNonInjectableBean(@NotNull PsiClass psiClass) {
    // A class counts as non-injectable as soon as any one provider says so.
    return false;
  }
}
