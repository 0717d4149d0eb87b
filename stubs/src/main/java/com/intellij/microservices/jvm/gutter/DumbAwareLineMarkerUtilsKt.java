// Stand-in of the IntelliJ Platform API (headless host for the CDI plug-in).
package com.intellij.microservices.jvm.gutter;

import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiAnnotation;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiIdentifier;
import org.jetbrains.uast.UAnnotation;
import org.jetbrains.uast.UDeclaration;
import org.jetbrains.uast.UElement;
import org.jetbrains.uast.UIdentifier;
import org.jetbrains.uast.UastContextKt;

import java.util.List;

/** The file facade of the microservices' Kotlin file DumbAwareLineMarkerUtils.kt, called from Java. */
public final class DumbAwareLineMarkerUtilsKt {
  private DumbAwareLineMarkerUtilsKt() {
  }

  /** For the identifier leaf of a declaration or of a call's name: that declaration or call; otherwise null. */
  public static UElement getUParentForIdentifierDumbAware(PsiElement leaf, boolean isDumb) {
    if (!(leaf instanceof PsiIdentifier)) return null;
    UIdentifier identifier = UastContextKt.toUElement(leaf, UIdentifier.class);
    return identifier == null ? null : identifier.getUastParent();
  }

  /** Whether an annotation of the declaration is written with one of the short names; the names are not resolved. */
  public static boolean isAnnotatedInDumbMode(UDeclaration declaration, List<String> shortNames) {
    for (UAnnotation annotation : declaration.getUAnnotations()) {
      if (shortNames.contains(writtenShortName(annotation.getJavaPsi()))) return true;
    }
    return false;
  }

  private static String writtenShortName(PsiAnnotation annotation) {
    String text = annotation.getText();
    if (text == null || !text.startsWith("@")) return StringUtil.getShortName(annotation.getQualifiedName());
    int end = 1;
    while (end < text.length() && (Character.isJavaIdentifierPart(text.charAt(end)) || text.charAt(end) == '.')) end++;
    return StringUtil.getShortName(text.substring(1, end));
  }
}
