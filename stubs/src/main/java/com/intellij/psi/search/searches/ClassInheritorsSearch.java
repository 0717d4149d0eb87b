// Stand-in of the IntelliJ Platform API (headless host for the CDI plug-in).
package com.intellij.psi.search.searches;

import com.intellij.headless.Searches;
import com.intellij.psi.PsiClass;
import com.intellij.psi.search.SearchScope;
import com.intellij.util.Query;

public final class ClassInheritorsSearch {
  public static Query<PsiClass> search(PsiClass aClass, SearchScope scope, boolean checkDeep) {
    return new Query<>(() -> Searches.inheritors(aClass, scope, checkDeep));
  }
}
