package com.intellij.cdi.model.xml;

import com.intellij.psi.PsiClass;
import com.intellij.util.xml.GenericDomValue;

/**
 * {@code <stereotype>} of {@code <alternatives>}: an alternative stereotype annotation.
 */
public interface StereotypeClass extends GenericDomValue<PsiClass> {
}
