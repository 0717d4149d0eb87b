// Stand-in of the IntelliJ Platform API (headless host for the CDI plug-in).
package com.intellij.codeInspection;

import com.intellij.psi.PsiElement;

import java.util.List;

public record ProblemDescriptor(PsiElement getPsiElement, String getDescriptionTemplate, List<LocalQuickFix> getFixes) {
}
