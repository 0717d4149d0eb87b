package com.intellij.cdi.beans;

import com.intellij.cdi.utils.CdiCommonUtils;
import com.intellij.psi.PsiAnnotation;
import com.intellij.psi.PsiMethod;
import com.intellij.psi.PsiModifierListOwner;
import com.intellij.psi.PsiParameter;
import com.intellij.psi.PsiType;
import com.intellij.psi.PsiVariable;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * An injection point: an injected field, a parameter of a bean constructor, initializer, producer, observer or
 * disposer method, or an injected method with a single parameter. Two descriptors are equal when their owners are.
 */
public class InjectionPointDescriptor {

  private final PsiModifierListOwner myOwner;

  public InjectionPointDescriptor(@NotNull PsiModifierListOwner owner) {
    myOwner = owner;
  }

  /**
   * The injection point of the field, parameter or method, or {@code null} when no injected type can be determined.
   */
  @Nullable
  public static InjectionPointDescriptor of(@NotNull PsiModifierListOwner owner) {
    // Gives null for a method without exactly one parameter, and for an owner that is neither a
    // variable nor a method. The constructor makes no such check, so getType() on a directly
    // constructed descriptor may still return null.
    return getType(owner) == null ? null : new InjectionPointDescriptor(owner);
  }

  @NotNull
  public PsiModifierListOwner getOwner() {
    return myOwner;
  }

  /**
   * The injected type: the type of the field or parameter; for a method, the type of its single parameter.
   */
  @Nullable
  public PsiType getType() {
    return getType(myOwner);
  }

  @Nullable
  private static PsiType getType(@NotNull PsiModifierListOwner owner) {
    if (owner instanceof PsiVariable) {
      return ((PsiVariable)owner).getType();
    }
    if (owner instanceof PsiMethod) {
      PsiParameter[] parameters = ((PsiMethod)owner).getParameterList().getParameters();
      // Zero parameters, or two or more, give null.
      return parameters.length == 1 ? parameters[0].getType() : null;
    }
    return null;
  }

  @NotNull
  public PsiAnnotation[] getQualifierAnnotations() {
    return CdiCommonUtils.getQualifierAnnotations(myOwner);
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (!(o instanceof InjectionPointDescriptor)) return false;
    // Only the owner is compared, so qualifier annotations play no part in equality or hashing.
    return myOwner.equals(((InjectionPointDescriptor)o).myOwner);
  }

  @Override
  public int hashCode() {
    return myOwner.hashCode();
  }
}
