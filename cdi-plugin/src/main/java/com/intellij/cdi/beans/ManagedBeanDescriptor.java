package com.intellij.cdi.beans;

import com.intellij.cdi.constants.CdiAnnoConstants;
import com.intellij.psi.PsiClass;
import com.intellij.psi.PsiMethod;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * A managed bean: a bean class instantiated by the container.
 */
public class ManagedBeanDescriptor extends CdiBeanPsiClassDescriptor {

  public ManagedBeanDescriptor(@NotNull PsiClass psiClass) {
    super(psiClass);
  }

  /**
   * The bean constructors of the class: its {@code @Inject} constructors.
   */
  @NotNull
  public List<PsiMethod> getInjectedConstructors() {
    List<PsiMethod> constructors = new ArrayList<>();
    for (PsiMethod constructor : getAnnotatedItem().getConstructors()) {
      // Only constructors carrying the inject annotation count. A class without one yields an
      // empty list.
      if (CdiAnnoConstants.INJECT_ANNOTATION.isAnnotated(constructor, 0)) {
        constructors.add(constructor);
      }
    }
    return constructors;
  }
}
