/*
 * Verifies @Typed usage on a class and on its methods and fields. checkClass checks the class
 * against its own type, then each method against its return type and each field against its
 * declared type. A @Typed member that is not a producer is reported outright. Otherwise, as for
 * the class, checkTypeCorrespondToBeanType requires every class listed in @Typed to be assignable
 * from the bean type, and registers at most one problem per annotation.
 */
package com.intellij.cdi.highlighting;

import com.intellij.cdi.resources.CdiInspectionBundle;
import com.intellij.codeHighlighting.HighlightDisplayLevel;
import com.intellij.codeInsight.AnnotationUtil;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.javaee.model.annotations.AnnotationGenericValue;
import com.intellij.javaee.model.annotations.AnnotationModelUtil;
import com.intellij.openapi.module.Module;
import com.intellij.psi.JavaPsiFacade;
import com.intellij.psi.PsiAnnotation;
import com.intellij.psi.PsiClass;
import com.intellij.psi.PsiClassType;
import com.intellij.psi.PsiField;
import com.intellij.psi.PsiMember;
import com.intellij.psi.PsiMethod;
import com.intellij.psi.PsiType;

import java.util.List;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;

public class CdiTypedAnnotationInspection extends CdiBaseInspection {

  @Override
protected void checkClass(PsiClass aClass, ProblemsHolder holder, @NotNull Module module) {
    // The bean type of a class is the type built from the class itself, so @Typed on the class is
    // compared with the class's own type.
    checkPsiClassTypes(aClass, JavaPsiFacade.getElementFactory(aClass.getProject()).createType(aClass), holder);
    for (PsiMethod psiMethod : aClass.getMethods()) {
      checkProducerMembers(psiMethod, psiMethod.getReturnType(), holder);
    }
    for (PsiField field : aClass.getFields()) {
      checkProducerMembers(field, field.getType(), holder);
    }
  }

  private static void checkPsiClassTypes(PsiClass psiClass, PsiType classType, ProblemsHolder holder) {
      PsiAnnotation annotation = AnnotationUtil.findAnnotation(psiClass, "javax.enterprise.inject.Typed");
      if (annotation != null) {
        checkTypeCorrespondToBeanType(classType, holder, annotation);
      }
  }

  private static void checkProducerMembers(PsiMember psiMember, PsiType beanType, ProblemsHolder holder) {
      PsiAnnotation annotation = AnnotationUtil.findAnnotation(psiMember, "javax.enterprise.inject.Typed");
      if (annotation != null) {
          // CHECK_HIERARCHY also counts @Produces found on the member's super declarations, not
          // just on the member itself.
          if (AnnotationUtil.isAnnotated(psiMember, "javax.enterprise.inject.Produces", AnnotationUtil.CHECK_HIERARCHY)) {
              checkTypeCorrespondToBeanType(beanType, holder, annotation);
          }
          else {
              // @Typed on a method or field without @Produces is reported without looking at the
              // listed types.
              holder.registerProblem(annotation, CdiInspectionBundle.message("CdiTypedAnnotationInspection.non.producer"));
          }

      }

  }

  private static void checkTypeCorrespondToBeanType(PsiType beanType, ProblemsHolder holder, PsiAnnotation annotation) {
      boolean correspond = true;
    // An empty @Typed() yields no values, so the loop is skipped, correspond stays true and
    // nothing is reported.
    final List<AnnotationGenericValue<PsiClass>> values = AnnotationModelUtil.getPsiClassArrayValue(annotation, "value");
    for (AnnotationGenericValue<PsiClass> genericValue : values) {
        final PsiClass typedClass = genericValue.getValue();
        // Entries that do not resolve to a class are ignored rather than counted as mismatches.
        if (typedClass == null) continue;
        final PsiClassType classType = JavaPsiFacade.getElementFactory(typedClass.getProject()).createType(typedClass);
        // For example, @Typed(Number.class) on a producer field of type Integer passes because
        // Number is assignable from Integer, while @Typed(String.class) on the same field fails.
        if (!classType.isAssignableFrom(beanType)) {
            correspond = false;
            // Stopping at the first mismatch keeps the report to one problem per annotation,
            // however many listed classes fail.
            break;
        }
    }
    if (!correspond) {
        holder.registerProblem(annotation, CdiInspectionBundle.message("CdiTypedAnnotationInspection.incorrect.bean.type"));
    }
  }

  @NotNull
  public HighlightDisplayLevel getDefaultLevel() {
    return HighlightDisplayLevel.ERROR;
  }

  @Nls
  @NotNull
  public String getDisplayName() {
    return CdiInspectionBundle.message("inspection.name.typed.annotation");
  }

  @NotNull
  public String getShortName() {
    return "CdiTypedAnnotationInspection";
  }
}
