// Stand-in of the IntelliJ Platform API (headless host for the CDI plug-in).
package com.intellij.psi.util;

import com.intellij.psi.PsiMethod;
import com.intellij.psi.PsiParameter;
import com.intellij.psi.PsiSubstitutor;
import com.intellij.psi.PsiType;
import com.intellij.psi.PsiVariable;

import java.util.ArrayList;
import java.util.List;

/** A member as text: its name, the parameters, the type before or after (":Type"). */
public final class PsiFormatUtil {
  public static final int SHOW_NAME = 0x0001;
  public static final int SHOW_TYPE = 0x0002;
  public static final int TYPE_AFTER = 0x0004;
  public static final int SHOW_PARAMETERS = 0x0100;

  private PsiFormatUtil() {
  }

  public static String formatMethod(PsiMethod method, PsiSubstitutor substitutor, int options, int parameterOptions) {
    StringBuilder text = new StringBuilder();
    if ((options & SHOW_NAME) != 0) text.append(method.getName());
    if ((options & SHOW_PARAMETERS) != 0) {
      List<String> parameters = new ArrayList<>();
      for (PsiParameter parameter : method.getParameterList().getParameters()) {
        parameters.add(formatVariable(parameter, parameterOptions, substitutor));
      }
      text.append('(').append(String.join(", ", parameters)).append(')');
    }
    return withType(text.toString(), method.getReturnType(), options);
  }

  public static String formatVariable(PsiVariable variable, int options, PsiSubstitutor substitutor) {
    return withType((options & SHOW_NAME) != 0 ? variable.getName() : "", variable.getType(), options);
  }

  private static String withType(String text, PsiType type, int options) {
    if ((options & SHOW_TYPE) == 0 || type == null) return text;
    if ((options & TYPE_AFTER) != 0) return text.isEmpty() ? type.getPresentableText() : text + ":" + type.getPresentableText();
    return text.isEmpty() ? type.getPresentableText() : type.getPresentableText() + " " + text;
  }
}
