/*
 * Static helpers that wrap PSI elements in CDI bean descriptors: any class becomes a managed-bean
 * descriptor, while a method or field becomes a producer descriptor only when it carries the
 * Produces annotation. The private constructor leaves only the static methods in use.
 */
package com.intellij.cdi.manager;

import com.intellij.cdi.beans.CdiBeanPsiClassDescriptor;
import com.intellij.cdi.beans.FieldProducerBeanDescriptor;
import com.intellij.cdi.beans.ManagedBeanDescriptor;
import com.intellij.cdi.beans.MethodProducerBeanDescriptor;
import com.intellij.cdi.beans.ProducerBeanDescriptor;
import com.intellij.codeInsight.AnnotationUtil;
import com.intellij.psi.PsiClass;
import com.intellij.psi.PsiField;
import com.intellij.psi.PsiMember;
import com.intellij.psi.PsiMethod;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class CdiDescriptorsFactory {

  private CdiDescriptorsFactory() {
  }

  @NotNull
  public static CdiBeanPsiClassDescriptor createCdiBeanDescriptor(PsiClass psiClass) {
    return new ManagedBeanDescriptor(psiClass);
  }

  @Nullable
  public static ProducerBeanDescriptor<? extends PsiMember> createProducerCdiBeanDescriptor(@NotNull PsiMember member) {
    if (AnnotationUtil.isAnnotated(member, "javax.enterprise.inject.Produces", true)) {
      if (member instanceof PsiMethod) {
        return new MethodProducerBeanDescriptor((PsiMethod) member);
      }
      if (member instanceof PsiField) {
        return new FieldProducerBeanDescriptor((PsiField) member);
      }
    }
    // Also returned for a Produces-annotated member that is neither a method nor a field; the
    // manager's mapNotNull calls drop these nulls.
    return null;
  }


}
