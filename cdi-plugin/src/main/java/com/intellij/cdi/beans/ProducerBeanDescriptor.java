/*
 * Base for bean descriptors built around a PsiMember. Identity is that member alone: equals
 * accepts any ProducerBeanDescriptor subclass and compares only the stored members, and hashCode
 * agrees with it. The default deployment type is taken from the bean of the declaring class.
 */
package com.intellij.cdi.beans;

import com.intellij.cdi.manager.CdiManager;
import com.intellij.psi.PsiClass;
import com.intellij.psi.PsiMember;

import java.util.Set;

public abstract class ProducerBeanDescriptor<T extends PsiMember> extends AbstractCdiBeanDescriptor<T> {

  /**
   * This member is the only field used by equals and hashCode. It may be null, and two null
   * members count as equal.
   */
  private final PsiMember myMember;

  protected ProducerBeanDescriptor(PsiMember psiMember) {
    myMember = psiMember;
  }

  /**
   * Uses the deployment type of the declaring class's bean when exactly one such bean resolves,
   * otherwise the Production deployment type.
   */
  @Override
  public PsiClass getDefaultDeploymentType() {
    final PsiClass declaringClass = getAnnotatedItem().getContainingClass();
    if (declaringClass != null) {
      final Set<CdiBeanDescriptor<?>> declaringBeans = CdiManager.resolveBeanByClass(getModule(), declaringClass);
      // Zero beans or several beans for the declaring class, for example two, count as ambiguous,
      // and the method falls through to Production.
      if (declaringBeans.size() == 1) {
        return declaringBeans.iterator().next().getDeploymentType();
      }
    }
    return getAnnotationClass("javax.enterprise.inject.deployment.Production");
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (!(o instanceof ProducerBeanDescriptor)) return false;

    ProducerBeanDescriptor that = (ProducerBeanDescriptor)o;

    if (myMember != null ? !myMember.equals(that.myMember) : that.myMember != null) return false;

    return true;
  }

  @Override
  public int hashCode() {
    return myMember != null ? myMember.hashCode() : 0;
  }
}
