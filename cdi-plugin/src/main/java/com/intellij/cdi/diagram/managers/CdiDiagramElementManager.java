/*
 * Finds where a CDI diagram starts from an action's data context: the selected PSI element is
 * taken, its enclosing class is found, and a bean descriptor is made for that class.
 */
package com.intellij.cdi.diagram.managers;

import com.intellij.cdi.beans.CdiBeanDescriptor;
import com.intellij.cdi.manager.CdiDescriptorsFactory;
import com.intellij.diagram.DiagramElementManager;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.psi.PsiClass;
import com.intellij.psi.util.PsiTreeUtil;

import org.jetbrains.annotations.Nullable;

/**
 * The CDI diagram starts from the bean of the class that holds the selected element.
 */
public class CdiDiagramElementManager implements DiagramElementManager<CdiBeanDescriptor<?>> {
  @Override
  @Nullable
  public CdiBeanDescriptor<?> findInDataContext(DataContext context) {
    // The search is not strict, so a selected class is used itself, while a selected method or
    // field leads to the class around it.
    PsiClass psiClass = PsiTreeUtil.getParentOfType(CommonDataKeys.PSI_ELEMENT.getData(context), PsiClass.class, false);
    // With no enclosing class there is nothing to start from, so null is returned.
    return psiClass == null ? null : CdiDescriptorsFactory.createCdiBeanDescriptor(psiClass);
  }
}
