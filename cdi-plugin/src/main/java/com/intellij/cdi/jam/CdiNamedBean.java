/*
 * Models a bean that has an EL name in three mappings: class, producer method and producer field,
 * each built with the SEM contributor's named key. getName reads a non-blank value from a javax or
 * jakarta @Named on the member, and otherwise asks the mapping for its default name.
 * getIdentifyingPsiElement wraps the member under that name. Each mapping also gives the bean's
 * type: the class type, the method's return type or the field's type.
 */
package com.intellij.cdi.jam;

import com.intellij.jam.JamElement;
import com.intellij.jam.annotations.JamPsiConnector;
import com.intellij.jam.annotations.JamPsiValidity;
import com.intellij.jam.model.util.JamCommonUtil;
import com.intellij.jam.reflect.JamClassMeta;
import com.intellij.jam.reflect.JamFieldMeta;
import com.intellij.jam.reflect.JamMethodMeta;
import com.intellij.psi.JavaPsiFacade;
import com.intellij.psi.PsiAnnotation;
import com.intellij.psi.PsiClass;
import com.intellij.psi.PsiField;
import com.intellij.psi.PsiMember;
import com.intellij.psi.PsiMethod;
import com.intellij.psi.PsiNamedElement;
import com.intellij.psi.PsiType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A bean with an EL name: a class, producer method or producer field annotated {@code @Named} (or with a stereotype that is).
 */
@SuppressWarnings("UnusedDeclaration")
public abstract class CdiNamedBean<T extends PsiMember> implements JamElement {

  /**
   * getName tries these names in this order, and the SEM contributor uses the same list to decide
   * which members are named.
   */
  public static final String[] NAMED_ANNOTATIONS = {"javax.inject.Named", "jakarta.inject.Named"};

  /**
   * All three metas are built with NAMED_JAM_KEY, one per member kind.
   */
  public static final JamClassMeta<CdiNamedBean> CLASS_META = new JamClassMeta<CdiNamedBean>(null, ClassMapping.class, CdiSemContributor.NAMED_JAM_KEY);
  public static final JamMethodMeta<CdiNamedBean> METHOD_META = new JamMethodMeta<CdiNamedBean>(null, MethodMapping.class, CdiSemContributor.NAMED_JAM_KEY);
  public static final JamFieldMeta<CdiNamedBean> FIELD_META = new JamFieldMeta<CdiNamedBean>(null, FieldMapping.class, CdiSemContributor.NAMED_JAM_KEY);

  @JamPsiConnector
  @NotNull
  public abstract T getPsiElement();

  @JamPsiValidity
  public abstract boolean isPsiValid();

  @Nullable
  public abstract PsiType getType();

  /**
   * The name given by {@code @Named("...")}, else the default name of the member.
   */
  @Nullable
  public String getName() {
    for (String annotationName : NAMED_ANNOTATIONS) {
      // Only @Named on the member itself is read; a name that comes only through a stereotype
      // falls to the default name.
      final PsiAnnotation named = getPsiElement().getAnnotation(annotationName);
      if (named != null) {
        final String value = JamCommonUtil.getObjectValue(named.findAttributeValue("value"), String.class);
        // A null or blank value is skipped, and the next annotation name is tried, then the
        // default name.
        if (value != null && !value.trim().isEmpty()) return value;
      }
    }
    return getDefaultName();
  }

  @Nullable
  protected abstract String getDefaultName();

  @NotNull
  public PsiNamedElement getIdentifyingPsiElement() {
    final String name = getName();
    // With no name, the member itself is returned as a named element; otherwise a wrapper that
    // carries the name is returned.
    return name == null ? (PsiNamedElement)getPsiElement() : new CdiBeanNameElement(getPsiElement(), name);
  }

  @Nullable
  private static String decapitalize(@Nullable String name) {
    // Null and empty strings come back unchanged.
    if (name == null || name.isEmpty()) return name;
    // Two leading capitals keep the name as it is, e.g. URL stays URL, while Active becomes
    // active.
    if (name.length() > 1 && Character.isUpperCase(name.charAt(0)) && Character.isUpperCase(name.charAt(1))) return name;
    return Character.toLowerCase(name.charAt(0)) + name.substring(1);
  }

  public abstract static class ClassMapping extends CdiNamedBean<PsiClass> {
    @Override
    public PsiType getType() {
      return JavaPsiFacade.getElementFactory(getPsiElement().getProject()).createType(getPsiElement());
    }

    /**
     * The simple name of the class, its first character in lower case.
     */
    @Override
    protected String getDefaultName() {
      final String name = getPsiElement().getName();
      // Only the first character is lowered: OrderService gives orderService.
      return name == null || name.isEmpty() ? name : Character.toLowerCase(name.charAt(0)) + name.substring(1);
    }
  }

  public abstract static class MethodMapping extends CdiNamedBean<PsiMethod> {
    @Override
    public PsiType getType() {
      return getPsiElement().getReturnType();
    }

    /**
     * The property name of a getter, else the method name.
     */
    @Override
    protected String getDefaultName() {
      final String name = getPsiElement().getName();
      // Methods with parameters are not treated as getters and keep their own name.
      if (name == null || !getPsiElement().getParameterList().isEmpty()) return name;
      for (String prefix : new String[]{"get", "is"}) {
        // A prefix counts only when more characters follow it and the next one is upper case:
        // getCustomer gives customer, isActive gives active, getURL gives URL, and getaway and get
        // stay as they are.
        if (name.length() > prefix.length() && name.startsWith(prefix) && Character.isUpperCase(name.charAt(prefix.length()))) {
          return decapitalize(name.substring(prefix.length()));
        }
      }
      return name;
    }
  }

  public abstract static class FieldMapping extends CdiNamedBean<PsiField> {
    @Override
    public PsiType getType() {
      return getPsiElement().getType();
    }

    @Override
    protected String getDefaultName() {
      // A field's default name is its own name.
      return getPsiElement().getName();
    }
  }
}
