/*
 * Represents a CDI producer, either a method or a field, as a JAM element stored under SEM_KEY.
 * The Method and Field subclasses are left abstract so JAM can implement the connector and
 * validity methods. Callers read the produced type from getProductType and the qualifiers from
 * getQualifierAnnotations. Only a producer method can contribute injection points.
 */
package com.intellij.cdi.jam.producers;

import com.intellij.cdi.beans.InjectionPointDescriptor;
import com.intellij.cdi.utils.CdiCommonUtils;
import com.intellij.cdi.utils.CdiInjectionUtils;
import com.intellij.jam.JamElement;
import com.intellij.jam.annotations.JamPsiConnector;
import com.intellij.jam.annotations.JamPsiValidity;
import com.intellij.jam.reflect.JamFieldMeta;
import com.intellij.jam.reflect.JamMethodMeta;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleUtilCore;
import com.intellij.psi.PsiAnnotation;
import com.intellij.psi.PsiField;
import com.intellij.psi.PsiMember;
import com.intellij.psi.PsiMethod;
import com.intellij.psi.PsiType;
import com.intellij.semantic.SemKey;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@SuppressWarnings("UnusedDeclaration")
public abstract class CdiProduces<T extends PsiMember> implements JamElement {

  public static final SemKey<CdiProduces> SEM_KEY = SemKey.createKey("CdiProduces");

  /**
   * Methods and fields share SEM_KEY with a null first argument, so both kinds of producer are
   * found under one key.
   */
  public static final JamMethodMeta<CdiProduces> METHOD_META = new JamMethodMeta<CdiProduces>(null, Method.class, SEM_KEY);
  public static final JamFieldMeta<CdiProduces> FIELD_META = new JamFieldMeta<CdiProduces>(null, Field.class, SEM_KEY);

  @JamPsiConnector
  @NotNull
  public abstract T getPsiElement();

  @JamPsiValidity
  public abstract boolean isPsiValid();

  /**
   * Null is possible, for example when the method's return type cannot be given.
   */
  @Nullable
  public abstract PsiType getProductType();

  public abstract List<InjectionPointDescriptor> getInjectionPoints();

  @NotNull
  public PsiAnnotation[] getQualifierAnnotations() {
    final Module module = ModuleUtilCore.findModuleForPsiElement(getPsiElement());
    // With no owning module, the producer reports no qualifiers instead of querying
    // CdiCommonUtils.
    if (module == null) return PsiAnnotation.EMPTY_ARRAY;
    return CdiCommonUtils.getQualifierAnnotations(getPsiElement());
  }

  public abstract static class Method extends CdiProduces<PsiMethod> {
    public PsiType getProductType() {
      // PsiMethod.getReturnType returns null for a constructor, which the @Nullable contract
      // allows.
      return getPsiElement().getReturnType();
    }

    @Override
    public List<InjectionPointDescriptor> getInjectionPoints() {
      return CdiInjectionUtils.getInjectionPoints(getPsiElement());
    }
  }

  public abstract static class Field extends CdiProduces<PsiField> {
    @Override
    public PsiType getProductType() {
      return getPsiElement().getType();
    }

    @Override
    public List<InjectionPointDescriptor> getInjectionPoints() {
      // A producer field takes no injected arguments, so it always yields an empty, immutable
      // list.
      return Collections.emptyList();
    }
  }
}
