package com.intellij.cdi.gutter;

import com.intellij.psi.PsiClass;
import com.intellij.psi.PsiMethod;
import com.intellij.psi.PsiMethodCallExpression;
import com.intellij.psi.util.PsiTreeUtil;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** How a method call (e.g. an {@code addBean()} call) is named in the CDI popups and diagrams. */
public final class CdiGutterUtilsKt {
  private CdiGutterUtilsKt() {
  }

  /** The call's text on one line. */
  @NotNull
  public static String getElementText(@NotNull PsiMethodCallExpression call) {
    // Collapses every run of whitespace, line breaks included, to one space. For example, "foo(\n
    // bar)" becomes "foo( bar)".
    return call.getText().replaceAll("\\s+", " ");
  }

  /** {@code (Class.method)} of the method that makes the call. */
  @Nullable
  public static String getContainerText(@NotNull PsiMethodCallExpression call) {
    PsiMethod method = PsiTreeUtil.getParentOfType(call, PsiMethod.class);
    // Null when no method encloses the call, e.g. a call in a field initializer.
    if (method == null) return null;
    PsiClass psiClass = method.getContainingClass();
    // With no containing class the result is just "(method)".
    return "(" + (psiClass == null ? "" : psiClass.getName() + ".") + method.getName() + ")";
  }
}
