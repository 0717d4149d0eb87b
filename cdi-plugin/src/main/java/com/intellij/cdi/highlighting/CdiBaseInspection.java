/*
 * Runs CDI checks class by class. The visitor filters classes, finds each class's module, and
 * calls checkClass, then calls checkManagedBean for managed beans with a descriptor made for them.
 * Subclasses override one or both hooks. They report through registerProblem, which keeps findings
 * inside the inspected file, and use getIdentifyingElement to narrow the highlight to a name.
 */
package com.intellij.cdi.highlighting;

import com.intellij.cdi.beans.ManagedBeanDescriptor;
import com.intellij.cdi.manager.CdiDescriptorsFactory;
import com.intellij.cdi.utils.CdiCommonUtils;
import com.intellij.codeInspection.LocalInspectionTool;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleUtilCore;
import com.intellij.psi.JavaElementVisitor;
import com.intellij.psi.PsiClass;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.PsiNameIdentifierOwner;
import com.intellij.psi.PsiTypeParameter;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Base of the CDI inspections: visits each class of the file that belongs to a module and hands it to
 * {@link #checkClass}, and each managed bean to {@link #checkManagedBean}.
 */
public abstract class CdiBaseInspection extends LocalInspectionTool {

  @NotNull
  @Override
  public PsiElementVisitor buildVisitor(@NotNull final ProblemsHolder holder, boolean isOnTheFly) {
    return new JavaElementVisitor() {
      @Override
      public void visitClass(@NotNull PsiClass aClass) {
        // Type parameters are skipped, as are classes with no qualified name, such as anonymous
        // and local classes.
        if (aClass instanceof PsiTypeParameter || aClass.getQualifiedName() == null) return;
        Module module = ModuleUtilCore.findModuleForPsiElement(aClass);
        // The checks need the module, so classes outside any module are not checked.
        if (module == null) return;

        checkClass(aClass, holder, module);
        if (CdiCommonUtils.isManagedBean(aClass)) {
          // Runs after checkClass for the same class; the factory's descriptor is cast to a
          // managed-bean descriptor before it is handed on.
          checkManagedBean((ManagedBeanDescriptor)CdiDescriptorsFactory.createCdiBeanDescriptor(aClass), holder);
        }
      }
    };
  }

  /**
   * Empty by default; called for every class that passes the filters above.
   */
  protected void checkClass(@NotNull PsiClass aClass, @NotNull ProblemsHolder holder, @NotNull Module module) {
  }

  protected void checkManagedBean(@NotNull ManagedBeanDescriptor descriptor, @NotNull ProblemsHolder holder) {
  }

  protected static void registerProblem(@NotNull ProblemsHolder holder, @Nullable PsiElement element, @NotNull String message) {
    // A null element is ignored, and elements in other files, such as a superclass in a library,
    // are not reported.
    if (element != null && holder.getFile().equals(element.getContainingFile())) {
      holder.registerProblem(element, message);
    }
  }

  @Nullable
  protected static PsiElement getIdentifyingElement(@Nullable PsiElement element) {
    // A named element such as a method is highlighted at its name identifier only; any other
    // element, or a named one without an identifier, is highlighted whole.
    if (element instanceof PsiNameIdentifierOwner) {
      PsiElement identifier = ((PsiNameIdentifierOwner)element).getNameIdentifier();
      if (identifier != null) return identifier;
    }
    return element;
  }
}
