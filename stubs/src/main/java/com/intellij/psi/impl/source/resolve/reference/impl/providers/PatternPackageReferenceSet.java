// Stand-in of the IntelliJ Platform API (headless host for the CDI plug-in).
package com.intellij.psi.impl.source.resolve.reference.impl.providers;

import com.intellij.psi.JavaPsiFacade;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;

import java.util.ArrayList;
import java.util.List;

/** References to the packages of a dotted package pattern ({@code com.acme.*}): one per name before a wildcard. */
public class PatternPackageReferenceSet {
  private final String myText;
  private final PsiElement myElement;

  /**
   * startInElement is ignored here, while the platform offsets each reference's range in the
   * element by it.
   */
  public PatternPackageReferenceSet(String packageName, PsiElement element, int startInElement) {
    myText = packageName;
    myElement = element;
  }

  public PsiReference[] getPsiReferences() {
    List<PsiReference> references = new ArrayList<>();
    int start = 0;
    while (start <= myText.length()) {
      int dot = myText.indexOf('.', start);
      int end = dot < 0 ? myText.length() : dot;
      String segment = myText.substring(start, end).trim();
      if (segment.isEmpty() || segment.contains("*") || segment.contains("?")) break;
      String packageName = myText.substring(0, end).trim();
      references.add(new PsiReference() {
        @Override
        public PsiElement getElement() { return myElement; }

        @Override
        public PsiElement resolve() { return JavaPsiFacade.getInstance(myElement.getProject()).findPackage(packageName); }

        @Override
        public String toString() { return "PsiPackageReference:" + packageName; }
      });
      if (dot < 0) break;
      start = dot + 1;
    }
    return references.toArray(PsiReference.EMPTY_ARRAY);
  }
}
