package com.intellij.cdi.model.xml;

import com.intellij.psi.PsiClass;
import com.intellij.util.xml.GenericDomValue;

/**
 * {@code <class>} of {@code <alternatives>}: an alternative bean class.
 */
public interface AlternativeClass extends GenericDomValue<PsiClass> {
}
