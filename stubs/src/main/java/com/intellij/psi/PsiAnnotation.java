// Stand-in of the IntelliJ Platform API (headless host for the CDI plug-in).
package com.intellij.psi;

public interface PsiAnnotation extends PsiAnnotationMemberValue {
  PsiAnnotation[] EMPTY_ARRAY = new PsiAnnotation[0];

  String DEFAULT_REFERENCED_METHOD_NAME = "value";

  String getQualifiedName();

  PsiJavaCodeReferenceElement getNameReferenceElement();

  PsiAnnotationMemberValue findAttributeValue(String attributeName);

  PsiAnnotationMemberValue findDeclaredAttributeValue(String attributeName);

  PsiAnnotationOwner getOwner();

  PsiAnnotationParameterList getParameterList();

  default PsiClass resolveAnnotationType() {
    PsiJavaCodeReferenceElement reference = getNameReferenceElement();
    // The cast is unchecked here, unlike the platform, which returns null unless it resolves to an
    // annotation type.
    return reference == null ? null : (PsiClass)reference.resolve();
  }
}
