// Stand-in of the IntelliJ Platform API (headless host for the CDI plug-in).
package com.intellij.microservices.jvm.inject;

import com.intellij.lang.jvm.JvmModifier;
import com.intellij.psi.PsiClass;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiType;
import com.intellij.psi.SmartPsiElementPointer;
import org.jetbrains.uast.UClass;
import org.jetbrains.uast.UastContextKt;

import javax.swing.Icon;
import java.util.List;

/**
 * A framework's part of generating an injection: the beans that match a name, and what to inject for one of them. The
 * generation itself ({@link #generate}) picks the best bean and injects it into a field.
 */
public abstract class InjectionGeneratorHelper<T> {
  private final SmartPsiElementPointer<PsiElement> myElementPointer;
  private final String myName;
  private final InjectionGeneratorContext myContext;

  protected InjectionGeneratorHelper(SmartPsiElementPointer<PsiElement> elementPointer, String name, InjectionGeneratorContext context) {
    myElementPointer = elementPointer;
    myName = name;
    myContext = context;
  }

  public SmartPsiElementPointer<PsiElement> getElementPointer() { return myElementPointer; }

  public InjectionGeneratorContext getContext() { return myContext; }

  public abstract String getBeanName(T bean);

  public abstract String getBeanLocation(T bean);

  public abstract PsiElement getBeanIdentifyingPsiElement(T bean);

  public abstract PsiType getBeanType(T bean);

  public abstract Icon getBeanIcon(T bean);

  public abstract boolean hasFieldInjection(UClass uClass);

  public abstract boolean hasSetterInjection(UClass uClass);

  /** The beans whose names match the prefix, the best first. */
  public abstract List<T> findMatchingBeans(String prefix);

  public abstract InjectionDescriptor getBeanDescriptor(T bean, InjectionType type);

  public abstract InjectionConstructorHandler getConstructorHandler();

  /** The name written at the element, if the framework knows it. */
  public String getElementIdentifier(PsiElement psiElement) { return null; }

  public InjectionGenerator injectionGenerator(InjectionType type) {
    return type == InjectionType.FIELD ? new FieldInjectionGenerator(JvmModifier.PRIVATE) : null;
  }

  /** Injects the best bean matching the name into the class, as a field (this stand-in generates field injections only). */
  public void generate(PsiClass targetClass) {
    List<T> beans = findMatchingBeans(myName);
    UClass uClass = UastContextKt.toUElement(targetClass, UClass.class);
    if (beans.isEmpty() || uClass == null) return;
    InjectionDescriptor descriptor = getBeanDescriptor(beans.get(0), InjectionType.FIELD);
    InjectionGenerator generator = injectionGenerator(InjectionType.FIELD);
    if (descriptor != null && generator != null) generator.generate(uClass, descriptor);
  }
}
