/*
 * Wraps a CDI bean descriptor and an optional PSI element as a navigable logical-structure node,
 * keeping the element through a smart pointer rather than a direct reference. Equality and hash
 * use only the descriptor, so two nodes for the same bean are equal whatever element or internal
 * flag they carry.
 */
package com.intellij.cdi.logical

import com.intellij.cdi.beans.CdiBeanDescriptor
import com.intellij.cdi.logical.presentation.CdiBeanLogicalModelPresentationProvider
import com.intellij.ide.presentation.Presentation
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiTarget
import com.intellij.psi.createSmartPointer

@Presentation(provider = CdiBeanLogicalModelPresentationProvider::class)
class CdiBeanLogicalModel(
    psiMember: PsiElement?,
    val cdiBean: CdiBeanDescriptor<*>,
    val internal: Boolean = false
) : PsiTarget {

    private val pointer = psiMember?.createSmartPointer()

    override fun isValid(): Boolean = pointer?.element?.isValid ?: false

    /**
     * Throws when there is no pointer or the pointer no longer resolves, so callers should check
     * isValid first.
     */
    override fun getNavigationElement(): PsiElement = pointer?.element!!

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as CdiBeanLogicalModel
        if (cdiBean != other.cdiBean) return false
        return true
    }

    override fun hashCode(): Int = cdiBean.hashCode()
}
