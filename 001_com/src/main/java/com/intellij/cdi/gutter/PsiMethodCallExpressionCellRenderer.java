package com.intellij.cdi.gutter;

import com.intellij.psi.PsiMethodCallExpression;

import org.jetbrains.annotations.NotNull;

/**
 * The texts of a method call (an extension's {@code addBean()}) in lists and as a diagram node's name.
 */
public class PsiMethodCallExpressionCellRenderer {
  /**
   * The call's text up to its arguments, e.g. {@code abd.addBean()}.
   */
  @NotNull
  public static String elementText(@NotNull PsiMethodCallExpression call) {
    String text = call.getText();
    int parenthesis = text.lastIndexOf('(');
    return (parenthesis < 0 ? text : text.substring(0, parenthesis)).replaceAll("\\s+", "") + "()";
  }
}
