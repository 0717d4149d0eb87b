// Stand-in of the IntelliJ Platform API (headless host for the CDI plug-in).
package com.intellij.psi.util;

import com.intellij.psi.PsiMethod;
import com.intellij.psi.PsiParameter;
import com.intellij.psi.PsiSubstitutor;
import com.intellij.psi.PsiType;
import com.intellij.psi.PsiVariable;

/** Texts of methods and variables; the options are sums of the flags below. */
public final class PsiFormatUtil {
  public static final int SHOW_NAME = 0x1;
  public static final int SHOW_TYPE = 0x2;
  public static final int TYPE_AFTER = 0x4;
  public static final int SHOW_PARAMETERS = 0x100;

  private PsiFormatUtil() {
  }

  /** E.g. "String greeting()" for SHOW_TYPE|SHOW_NAME|SHOW_PARAMETERS, "greeting():String" with TYPE_AFTER. */
  public static String formatMethod(PsiMethod method, PsiSubstitutor substitutor, int options, int parameterOptions) {
    StringBuilder text = new StringBuilder();
    if ((options & SHOW_NAME) != 0) text.append(method.getName());
    if ((options & SHOW_PARAMETERS) != 0) {
      text.append('(');
      PsiParameter[] parameters = method.getParameterList().getParameters();
      for (int i = 0; i < parameters.length; i++) {
        if (i > 0) text.append(", ");
        text.append(formatVariable(parameters[i], parameterOptions, substitutor));
      }
      text.append(')');
    }
    return withType(text.toString(), (options & SHOW_TYPE) != 0 ? method.getReturnType() : null, options);
  }

  /** E.g. "String name" for SHOW_TYPE|SHOW_NAME, "name:String" with TYPE_AFTER. */
  public static String formatVariable(PsiVariable variable, int options, PsiSubstitutor substitutor) {
    return withType((options & SHOW_NAME) != 0 ? variable.getName() : "", (options & SHOW_TYPE) != 0 ? variable.getType() : null, options);
  }

  private static String withType(String text, PsiType type, int options) {
    if (type == null) return text;
    if (text.isEmpty()) return type.getPresentableText();
    return (options & TYPE_AFTER) != 0 ? text + ":" + type.getPresentableText() : type.getPresentableText() + " " + text;
  }
}
