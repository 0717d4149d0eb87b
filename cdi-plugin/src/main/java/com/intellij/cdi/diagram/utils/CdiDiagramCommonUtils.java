/*
 * Builds a short display name for a bean descriptor from its identifying PSI element. A class
 * gives its simple name, a field or method gives its containing class's name, and a method call
 * expression gives its rendered text. Anything else gives an empty string.
 */
package com.intellij.cdi.diagram.utils;

import com.intellij.cdi.beans.CdiBeanDescriptor;
import com.intellij.cdi.gutter.PsiMethodCallExpressionCellRenderer;
import com.intellij.psi.PsiClass;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiMember;
import com.intellij.psi.PsiMethodCallExpression;

import org.jetbrains.annotations.NotNull;

public class CdiDiagramCommonUtils {
    public static String getNodeName(@NotNull CdiBeanDescriptor descriptor) {
        PsiElement identifyingElement = descriptor.getIdentifyingElement();
        if (identifyingElement instanceof PsiClass) {
            return ((PsiClass)identifyingElement).getName();
        }

        // A field or method bean shows its declaring class's name, not the member's own name.
        if (identifyingElement instanceof PsiMember) {
            PsiClass aClass = ((PsiMember)identifyingElement).getContainingClass();
            if (aClass != null) {
                return aClass.getName();
            }

        }

        if (identifyingElement instanceof PsiMethodCallExpression) {
            return PsiMethodCallExpressionCellRenderer.elementText(((PsiMethodCallExpression)identifyingElement));
        }

        // Returning an empty string rather than null gives callers such as the node tooltip a
        // non-null value here.
        return "";
    }
}
