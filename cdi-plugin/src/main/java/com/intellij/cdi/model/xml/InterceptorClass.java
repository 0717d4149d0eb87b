package com.intellij.cdi.model.xml;

import com.intellij.psi.PsiClass;
import com.intellij.util.xml.GenericDomValue;

/**
 * {@code <class>} of {@code <interceptors>}: an interceptor class.
 */
public interface InterceptorClass extends GenericDomValue<PsiClass> {
}
