// Stand-in of the IntelliJ Platform API (headless host for the CDI plug-in).
package com.intellij.microservices.jvm.gutter;

import com.intellij.codeInsight.navigation.impl.PsiTargetPresentationRenderer;
import com.intellij.psi.PsiElement;

/** Shows an injection point (a field or a parameter) in a navigation popup. */
public class BeanInjectionTargetPresentationRenderer extends PsiTargetPresentationRenderer<PsiElement> {
}
