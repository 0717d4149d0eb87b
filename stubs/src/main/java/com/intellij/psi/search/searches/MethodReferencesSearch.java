// Stand-in of the IntelliJ Platform API (headless host for the CDI plug-in).
package com.intellij.psi.search.searches;

import com.intellij.headless.Searches;
import com.intellij.psi.PsiMethod;
import com.intellij.psi.PsiReference;
import com.intellij.psi.search.SearchScope;
import com.intellij.util.Query;

public final class MethodReferencesSearch {
  public static Query<PsiReference> search(PsiMethod method, SearchScope scope, boolean strictSignatureSearch) {
    return new Query<>(() -> Searches.methodReferences(method, scope));
  }
}
