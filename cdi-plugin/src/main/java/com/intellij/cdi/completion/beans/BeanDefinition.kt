package com.intellij.cdi.completion.beans

import com.intellij.psi.PsiClass
import com.intellij.psi.PsiFile

/** A bean offered by the completion: the name it is injected by, its class, and the file that declares it. */
data class BeanDefinition(val beanName: String, val beanClass: PsiClass, val containingFile: PsiFile)
