/*
 * Describes a bean added by an addBean() call by reading the configurator chain built on that call
 * each time a property is asked for, with nothing cached. readConfiguration climbs from the call
 * to each enclosing call made on the previous one, recording beanClass and the type-declaring
 * methods by name, and getType and getSupportedTypes then choose between the bean class and the
 * collected types. Scope, deployment type and the default and mock flags are not read from the
 * chain and stay null or false. Identity is the call's place: the same element, or the same file
 * and text range.
 */
package com.intellij.cdi.beans;

import com.intellij.psi.PsiClass;
import com.intellij.psi.PsiClassType;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiExpression;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiMember;
import com.intellij.psi.PsiMethod;
import com.intellij.psi.PsiMethodCallExpression;
import com.intellij.psi.PsiType;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A bean added by a portable extension: {@code afterBeanDiscovery.addBean()} followed by calls of the returned
 * {@code BeanConfigurator} that declare the bean class and types, e.g.
 * {@code abd.addBean().beanClass(Foo.class).types(Foo.class, Bar.class).addType(Baz.class)}.
 */
public final class CdiExtensionBeanDescriptor implements CdiBeanDescriptor<PsiMethodCallExpression> {

  /**
   * Configurator method names, compared with the resolved or textually read name of each call in
   * the chain.
   */
  private static final String BEAN_CLASS = "beanClass";
  private static final String TYPES = "types";
  private static final String ADD_TYPE = "addType";
  private static final String ADD_TYPES = "addTypes";
  private static final String ADD_TRANSITIVE_TYPE_CLOSURE = "addTransitiveTypeClosure";

  private final PsiMethodCallExpression myAddBeanCall;

  private CdiExtensionBeanDescriptor(@NotNull PsiMethodCallExpression addBeanCall) {
    myAddBeanCall = addBeanCall;
  }

  @NotNull
  public static CdiExtensionBeanDescriptor create(@NotNull PsiMethodCallExpression addBeanCall) {
    return new CdiExtensionBeanDescriptor(addBeanCall);
  }

  @Override
  @NotNull
  public PsiMethodCallExpression getIdentifyingElement() {
    return myAddBeanCall;
  }

  /**
   * The bean class given to {@code beanClass(..)}, else the first declared bean type.
   */
  @Override
  @Nullable
  public PsiType getType() {
    Configuration configuration = readConfiguration();
    if (configuration.beanClass != null) {
      return configuration.beanClass;
    }
    // Example: addBean().types(Foo.class, Bar.class) with no beanClass call gives Foo.
    return configuration.types.isEmpty() ? null : configuration.types.get(0);
  }

  /**
   * The bean types the configurator declares ({@code types}, {@code addType}, {@code addTypes},
   * {@code addTransitiveTypeClosure}); the bean class when it declares none.
   */
  @NotNull
  public Iterable<PsiType> getSupportedTypes() {
    Configuration configuration = readConfiguration();
    // A bean class alone stands for the only bean type; once any type is declared, the bean class
    // is not added to the list.
    if (configuration.types.isEmpty() && configuration.beanClass != null) {
      return List.of(configuration.beanClass);
    }
    return configuration.types;
  }

  @Override
  @Nullable
  public PsiClass getScopeType() {
    return null;
  }

  @Override
  public boolean isDefault() {
    return false;
  }

  @Override
  public boolean isMock() {
    return false;
  }

  @Override
  @Nullable
  public PsiClass getDeploymentType() {
    return null;
  }

  private static final class Configuration {
    private PsiType beanClass;
    private final List<PsiType> types = new ArrayList<>();
  }

  /**
   * Walks the call chain that starts with the {@code addBean()} call, from the inside out.
   */
  @NotNull
  private Configuration readConfiguration() {
    Configuration configuration = new Configuration();
    PsiExpression current = myAddBeanCall;
    PsiMethodCallExpression call;
    while ((call = getCallOn(current)) != null) {
      String name = getMethodName(call, current);
      PsiExpression[] arguments = call.getArguments();
      if (BEAN_CLASS.equals(name)) {
        // A later beanClass call replaces an earlier one; a call with other than one argument, or
        // whose argument is not of type Class<X>, clears it.
        configuration.beanClass = arguments.length == 1 ? getClassLiteralType(arguments[0]) : null;
      }
      else if (TYPES.equals(name) || ADD_TYPE.equals(name) || ADD_TYPES.equals(name) || ADD_TRANSITIVE_TYPE_CLOSURE.equals(name)) {
        if (TYPES.equals(name)) {
          // types replaces the list while the add methods append: types(A.class).addType(B.class)
          // gives [A, B], but addType(B.class).types(A.class) leaves [A].
          configuration.types.clear();
        }
        for (PsiExpression argument : arguments) {
          PsiType type = getClassLiteralType(argument);
          // Arguments whose type is not Class<X>, such as a raw Class variable, are dropped
          // without ending the walk.
          if (type != null) {
            configuration.types.add(type);
          }
        }
      }
      // The call just read becomes the qualifier to look for next, so the walk ends at the last
      // call of the chain, on which nothing else is called.
      current = call;
    }
    return configuration;
  }

  /**
   * The call whose qualifier is the given expression ({@code expression.name(..)}), if any.
   */
  @Nullable
  private static PsiMethodCallExpression getCallOn(@NotNull PsiExpression expression) {
    // Climbs through the reference expression between qualifier and call, but stops at the
    // enclosing member or file so no call outside the expression is picked up.
    for (PsiElement parent = expression.getParent();
         parent != null && !(parent instanceof PsiMember) && !(parent instanceof PsiFile);
         parent = parent.getParent()) {
      if (parent instanceof PsiMethodCallExpression call) {
        PsiExpression qualifier = call.getQualifierExpression();
        // Only the nearest enclosing call is checked: when the expression is its argument rather
        // than its qualifier, the chain ends there.
        return qualifier != null && isSame(qualifier, expression) ? call : null;
      }
    }
    return null;
  }

  /**
   * The name of the called method: resolved, else read from the call's text after its qualifier.
   */
  @Nullable
  private static String getMethodName(@NotNull PsiMethodCallExpression call, @NotNull PsiExpression qualifier) {
    // The resolved name is used when resolution succeeds; otherwise the name is cut out of the
    // call's text.
    PsiMethod method = call.resolveMethod();
    if (method != null) {
      return method.getName();
    }
    String text = call.getText();
    String qualifierText = qualifier.getText();
    if (text == null || qualifierText == null || !text.startsWith(qualifierText)) {
      return null;
    }
    // Example: call text "abd.addBean() .beanClass(Foo.class)" with qualifier text "abd.addBean()"
    // leaves ".beanClass(Foo.class)", which gives "beanClass".
    String rest = text.substring(qualifierText.length()).trim();
    int parenthesis = rest.indexOf('(');
    if (!rest.startsWith(".") || parenthesis < 0) {
      return null;
    }
    return rest.substring(1, parenthesis).trim();
  }

  /**
   * {@code X.class} has the type {@code Class<X>}: the type is X.
   */
  @Nullable
  private static PsiType getClassLiteralType(@NotNull PsiExpression argument) {
    PsiType type = argument.getType();
    // The raw type is checked by its canonical text, and exactly one type argument is required, so
    // Class<Foo> yields Foo and a raw Class yields null.
    if (type instanceof PsiClassType classType
        && "java.lang.Class".equals(classType.rawType().getCanonicalText())
        && classType.getParameters().length == 1) {
      return classType.getParameters()[0];
    }
    return null;
  }

  private static boolean isSame(@NotNull PsiElement e1, @NotNull PsiElement e2) {
    // When element equality fails, two elements in the same file with the same text range still
    // count as the same call.
    return e1.equals(e2)
           || Objects.equals(e1.getContainingFile(), e2.getContainingFile()) && Objects.equals(e1.getTextRange(), e2.getTextRange());
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (!(o instanceof CdiExtensionBeanDescriptor)) return false;
    return isSame(myAddBeanCall, ((CdiExtensionBeanDescriptor)o).myAddBeanCall);
  }

  @Override
  public int hashCode() {
    PsiFile file = myAddBeanCall.getContainingFile();
    // Hashes the file's name and the range, both equal for descriptors that equals matches by file
    // and range.
    return Objects.hash(file == null ? null : file.getName(), myAddBeanCall.getTextRange());
  }
}
