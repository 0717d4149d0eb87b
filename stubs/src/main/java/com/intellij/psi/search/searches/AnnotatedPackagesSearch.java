// Stand-in of the IntelliJ Platform API (headless host for the CDI plug-in).
package com.intellij.psi.search.searches;

import com.intellij.headless.Searches;
import com.intellij.psi.PsiClass;
import com.intellij.psi.PsiPackage;
import com.intellij.psi.search.SearchScope;
import com.intellij.util.Query;

public final class AnnotatedPackagesSearch {
  public static Query<PsiPackage> search(PsiClass annotationClass, SearchScope scope) {
    return new Query<>(() -> Searches.annotatedPackages(annotationClass, scope));
  }
}
