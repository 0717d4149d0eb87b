/*
 * Models specialization of a class or a method as a JAM element that is generic in the member
 * type. Both metas share SEM_KEY but map to different subclasses: ClassMapping for classes and
 * MethodMapping for methods. Each subclass finds the specialized member from its own PSI element.
 */
package com.intellij.cdi.jam.specialization;

import com.intellij.jam.JamElement;
import com.intellij.jam.annotations.JamPsiConnector;
import com.intellij.jam.annotations.JamPsiValidity;
import com.intellij.jam.reflect.JamClassMeta;
import com.intellij.jam.reflect.JamMethodMeta;
import com.intellij.psi.PsiClass;
import com.intellij.psi.PsiMember;
import com.intellij.psi.PsiMethod;
import com.intellij.semantic.SemKey;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@SuppressWarnings("UnusedDeclaration")
public abstract class CdiSpecializes<T extends PsiMember> implements JamElement {

  public static final SemKey<CdiSpecializes> SEM_KEY = SemKey.createKey("CdiSpecializes");

  /**
   * The raw CdiSpecializes type lets both metas share SEM_KEY. The second argument picks the
   * subclass that JAM instantiates.
   */
  public static final JamClassMeta<CdiSpecializes> CLASS_META = new JamClassMeta<CdiSpecializes>(null, ClassMapping.class, SEM_KEY);
  public static final JamMethodMeta<CdiSpecializes> METHOD_META = new JamMethodMeta<CdiSpecializes>(null, MethodMapping.class, SEM_KEY);

  @JamPsiConnector
  @NotNull
  public abstract T getPsiElement();

  @JamPsiValidity
  public abstract boolean isPsiValid();

  /**
   * The member that this one specializes: the direct superclass of a class, the overridden method of a producer method.
   */
  @Nullable
  public abstract T getSpecializedMember();

  public abstract static class ClassMapping extends CdiSpecializes<PsiClass> {
    @Override
    public PsiClass getSpecializedMember() {
      // Returns whatever the PSI reports as the superclass, which may be null.
      return getPsiElement().getSuperClass();
    }
  }

  public abstract static class MethodMapping extends CdiSpecializes<PsiMethod> {
    @Override
    public PsiMethod getSpecializedMember() {
      final PsiMethod[] superMethods = getPsiElement().findSuperMethods();
      // Only the first super method is kept, in the order findSuperMethods returns them. A method
      // that overrides nothing gives null.
      return superMethods.length > 0 ? superMethods[0] : null;
    }
  }
}
