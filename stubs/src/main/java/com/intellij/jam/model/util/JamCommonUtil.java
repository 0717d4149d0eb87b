// Stand-in of the IntelliJ Platform API (headless host for the CDI plug-in).
package com.intellij.jam.model.util;

import com.intellij.psi.PsiAnnotation;
import com.intellij.psi.PsiAnnotationMemberValue;
import com.intellij.psi.PsiArrayInitializerMemberValue;
import com.intellij.psi.PsiClass;
import com.intellij.psi.PsiClassObjectAccessExpression;
import com.intellij.psi.PsiClassType;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiField;
import com.intellij.psi.PsiLiteralExpression;
import com.intellij.psi.PsiReference;
import com.intellij.psi.PsiType;
import com.intellij.psi.PsiTypeElement;
import com.intellij.psi.PsiVariable;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.List;

public final class JamCommonUtil {
  private JamCommonUtil() { }

  /**
   * The value of an annotation attribute as an object of {@code type}, or null if it has none of that type. Constants
   * give their value; a reference gives the constant value of the field it names, else (an enum constant) the field
   * itself, or its name when a String is asked for; {@code X.class} gives the class (the type when a PsiType is asked
   * for); an array gives an array of {@code type}'s component type (a List of values when Object is asked for); a
   * nested annotation gives itself.
   */
  @SuppressWarnings("unchecked")
  public static <T> T getObjectValue(PsiAnnotationMemberValue value, Class<T> type) {
    Object result = evaluate(value, type);
    return boxed(type).isInstance(result) ? (T)result : null;
  }

  private static Object evaluate(PsiAnnotationMemberValue value, Class<?> type) {
    if (value == null) return null;
    if (value instanceof PsiArrayInitializerMemberValue array) {
      PsiAnnotationMemberValue[] initializers = array.getInitializers();
      if (type.isArray()) {
        Object result = Array.newInstance(type.getComponentType(), initializers.length);
        for (int i = 0; i < initializers.length; i++) {
          Object item = getObjectValue(initializers[i], boxed(type.getComponentType()));
          if (item == null) return null;
          Array.set(result, i, item);
        }
        return result;
      }
      if (type == Object.class) {
        List<Object> result = new ArrayList<>();
        for (PsiAnnotationMemberValue initializer : initializers) {
          result.add(evaluate(initializer, Object.class));
        }
        return result;
      }
      return initializers.length == 1 ? evaluate(initializers[0], type) : null;
    }
    if (value instanceof PsiLiteralExpression literal) {
      return convert(literal.getValue(), type);
    }
    if (value instanceof PsiClassObjectAccessExpression classAccess) {
      PsiTypeElement operand = classAccess.getOperand();
      PsiType psiType = operand == null ? null : operand.getType();
      if (psiType == null || PsiType.class.isAssignableFrom(type)) return psiType;
      PsiClass psiClass = psiType instanceof PsiClassType classType ? classType.resolve() : null;
      if (psiClass != null) return type == String.class ? psiClass.getQualifiedName() : psiClass;
      return type == String.class || type == Object.class ? psiType.getCanonicalText() : null;
    }
    if (value instanceof PsiAnnotation) {
      return value;
    }
    if (value instanceof PsiReference reference) {
      PsiElement target = reference.resolve();
      if (target instanceof PsiVariable variable) {
        Object constant = variable.computeConstantValue();
        if (constant != null) return convert(constant, type);
        if (type == String.class && target instanceof PsiField field) return field.getName();
        if (type.isEnum() && target instanceof PsiField field) return enumConstant(type, field.getName());
      }
      return target;
    }
    return null;
  }

  private static Object convert(Object constant, Class<?> type) {
    if (constant == null || type.isInstance(constant)) return constant;
    if (type == String.class) return String.valueOf(constant);
    Class<?> boxed = boxed(type);
    if (constant instanceof Number number) {
      if (boxed == Integer.class) return number.intValue();
      if (boxed == Long.class) return number.longValue();
      if (boxed == Short.class) return number.shortValue();
      if (boxed == Byte.class) return number.byteValue();
      if (boxed == Double.class) return number.doubleValue();
      if (boxed == Float.class) return number.floatValue();
    }
    if (constant instanceof Character character && boxed == Integer.class) return (int)character;
    return boxed.isInstance(constant) ? constant : null;
  }

  @SuppressWarnings({"unchecked", "rawtypes"})
  private static Object enumConstant(Class<?> enumType, String name) {
    try {
      return Enum.valueOf((Class<? extends Enum>)enumType, name);
    }
    catch (IllegalArgumentException e) {
      return null;
    }
  }

  private static Class<?> boxed(Class<?> type) {
    if (!type.isPrimitive()) return type;
    if (type == int.class) return Integer.class;
    if (type == long.class) return Long.class;
    if (type == boolean.class) return Boolean.class;
    if (type == char.class) return Character.class;
    if (type == short.class) return Short.class;
    if (type == byte.class) return Byte.class;
    if (type == double.class) return Double.class;
    if (type == float.class) return Float.class;
    return Void.class;
  }
}
