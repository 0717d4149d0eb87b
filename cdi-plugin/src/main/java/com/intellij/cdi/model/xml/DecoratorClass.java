package com.intellij.cdi.model.xml;

import com.intellij.psi.PsiClass;
import com.intellij.util.xml.GenericDomValue;

/**
 * {@code <class>} of {@code <decorators>}: a decorator class.
 */
public interface DecoratorClass extends GenericDomValue<PsiClass> {
}
