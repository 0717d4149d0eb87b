// Stand-in of the IntelliJ Platform API (headless host for the CDI plug-in).
package com.intellij.psi.codeStyle;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiClassType;
import com.intellij.psi.PsiExpression;
import com.intellij.psi.PsiType;

/** Names a variable after its type: the class name without package and type arguments, decapitalised. */
public final class JavaCodeStyleManager {
  private static final JavaCodeStyleManager INSTANCE = new JavaCodeStyleManager();

  public static JavaCodeStyleManager getInstance(Project project) { return INSTANCE; }

  public SuggestedNameInfo suggestVariableName(VariableKind kind, String propertyName, PsiExpression expr, PsiType type) {
    if (propertyName != null) return new SuggestedNameInfo(new String[]{propertyName});
    String text = type instanceof PsiClassType classType ? classType.rawType().getCanonicalText() : type.getCanonicalText();
    String name = StringUtil.getShortName(text.replace("[]", ""));
    return new SuggestedNameInfo(new String[]{type instanceof PsiClassType ? StringUtil.decapitalize(name) : name.substring(0, 1)});
  }
}
