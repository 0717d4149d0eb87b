package com.intellij.cdi.gutter;

import com.intellij.ide.util.PsiElementListCellRenderer;
import com.intellij.psi.PsiMethodCallExpression;

/** A method call (an event's {@code fire()}, an {@code addBean()}) in a list: the call, and the method making it. */
public class PsiMethodCallExpressionCellRenderer extends PsiElementListCellRenderer<PsiMethodCallExpression> {
  /**
   * Static, so the same text can be produced without a renderer instance.
   */
  public static String elementText(PsiMethodCallExpression element) {
    return CdiGutterUtilsKt.getElementText(element);
  }

  @Override
  public String getElementText(PsiMethodCallExpression element) {
    return elementText(element);
  }

  @Override
  protected String getContainerText(PsiMethodCallExpression element, String name) {
    return CdiGutterUtilsKt.getContainerText(element);
  }
}
