/*
 * Adds to the shared member-based logic a bean class as the annotated item, and lists what that
 * class contributes: its injected fields, its non-constructor Inject methods, and one producer
 * bean for each producer field and method the factory accepts. Every list is rebuilt from the
 * class on each call, so it follows the current code. Equality and hashing go by the wrapped class
 * and the exact runtime subclass.
 */
package com.intellij.cdi.beans;

import com.intellij.cdi.constants.CdiAnnoConstants;
import com.intellij.cdi.manager.CdiDescriptorsFactory;
import com.intellij.cdi.utils.CdiCommonUtils;
import com.intellij.cdi.utils.CdiInjectionUtils;
import com.intellij.psi.PsiClass;
import com.intellij.psi.PsiField;
import com.intellij.psi.PsiMember;
import com.intellij.psi.PsiMethod;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * A bean declared by a class.
 */
public abstract class CdiBeanPsiClassDescriptor extends AbstractCdiBeanDescriptor<PsiClass> {

  private final PsiClass myClass;

  protected CdiBeanPsiClassDescriptor(@NotNull PsiClass psiClass) {
    myClass = psiClass;
  }

  @Override
  @NotNull
  public PsiClass getAnnotatedItem() {
    return myClass;
  }

  /**
   * The fields of the class that are injection points.
   */
  @NotNull
  public List<PsiField> getInjectedFields() {
    List<PsiField> fields = new ArrayList<>();
    for (PsiField field : myClass.getFields()) {
      // The class is passed along with the field, so the injection test can depend on the class as
      // well as on the field.
      if (CdiInjectionUtils.isInjectedMember(myClass, field)) {
        fields.add(field);
      }
    }
    return fields;
  }

  /**
   * The initializer methods of the class: its {@code @Inject} methods that are not constructors.
   */
  @NotNull
  public List<PsiMethod> getInjectedMethods() {
    List<PsiMethod> methods = new ArrayList<>();
    for (PsiMethod method : myClass.getMethods()) {
      // Constructors are left out here; ManagedBeanDescriptor lists the Inject constructors
      // separately.
      if (!method.isConstructor() && CdiAnnoConstants.INJECT_ANNOTATION.isAnnotated(method, 0)) {
        methods.add(method);
      }
    }
    return methods;
  }

  /**
   * One producer bean per producer field and producer method of the class.
   */
  @NotNull
  public List<ProducerBeanDescriptor<? extends PsiMember>> getProducerDescriptors() {
    List<ProducerBeanDescriptor<? extends PsiMember>> descriptors = new ArrayList<>();
    // Fields are added before methods, so the list keeps that order.
    for (PsiMember producer : getProducerFields()) {
      addProducerDescriptor(descriptors, producer);
    }
    for (PsiMember producer : getProducerMethods()) {
      addProducerDescriptor(descriptors, producer);
    }
    return descriptors;
  }

  private static void addProducerDescriptor(@NotNull List<ProducerBeanDescriptor<? extends PsiMember>> descriptors,
                                            @NotNull PsiMember producer) {
    ProducerBeanDescriptor<? extends PsiMember> descriptor = CdiDescriptorsFactory.createProducerCdiBeanDescriptor(producer);
    // The factory may return null for a member it does not turn into a producer bean; such members
    // are skipped.
    if (descriptor != null) {
      descriptors.add(descriptor);
    }
  }

  @NotNull
  public List<PsiField> getProducerFields() {
    return CdiCommonUtils.getProducerFields(myClass);
  }

  @NotNull
  public List<PsiMethod> getProducerMethods() {
    return CdiCommonUtils.getProducerMethods(myClass);
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    // Comparing runtime classes keeps two subclasses wrapping the same class unequal; they still
    // share a hash, which is allowed.
    if (o == null || getClass() != o.getClass()) return false;
    return myClass.equals(((CdiBeanPsiClassDescriptor)o).myClass);
  }

  @Override
  public int hashCode() {
    return myClass.hashCode();
  }
}
