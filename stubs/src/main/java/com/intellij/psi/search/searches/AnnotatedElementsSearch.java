// Stand-in of the IntelliJ Platform API (headless host for the CDI plug-in).
package com.intellij.psi.search.searches;

import com.intellij.headless.Searches;
import com.intellij.psi.*;
import com.intellij.psi.search.SearchScope;
import com.intellij.util.Query;

public final class AnnotatedElementsSearch {
  public static Query<PsiClass> searchPsiClasses(PsiClass annotationClass, SearchScope scope) {
    return new Query<>(() -> Searches.annotated(annotationClass, scope, PsiClass.class));
  }

  public static Query<PsiMethod> searchPsiMethods(PsiClass annotationClass, SearchScope scope) {
    return new Query<>(() -> Searches.annotated(annotationClass, scope, PsiMethod.class));
  }

  public static Query<PsiField> searchPsiFields(PsiClass annotationClass, SearchScope scope) {
    return new Query<>(() -> Searches.annotated(annotationClass, scope, PsiField.class));
  }

  public static Query<PsiParameter> searchPsiParameters(PsiClass annotationClass, SearchScope scope) {
    return new Query<>(() -> Searches.annotated(annotationClass, scope, PsiParameter.class));
  }
}
