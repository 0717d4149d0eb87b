/*
 * Builds the path that leads from the project down to a source element's enclosing class in the
 * CDI tree. It finds that class through UAST and classifies it by its annotations. For deployment,
 * scope and binding classes, it also picks the matching annotation class. It then joins project,
 * module, node type, annotation and class into one path, which ends early at the first null step.
 */
@file:JvmName("CdiViewPathUtils")

package com.intellij.cdi.toolWindow.tree

import com.intellij.cdi.constants.CdiAnnoConstants
import com.intellij.cdi.toolWindow.tree.nodes.CdiNodeTypes
import com.intellij.cdi.utils.CdiCommonUtils
import com.intellij.codeInsight.AnnotationUtil
import com.intellij.codeInsight.MetaAnnotationUtil
import com.intellij.openapi.module.Module
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiElement
import com.intellij.util.ArrayUtil
import com.intellij.util.concurrency.annotations.RequiresBackgroundThread
import org.jetbrains.uast.UClass
import org.jetbrains.uast.getParentOfType
import org.jetbrains.uast.toUElement

@RequiresBackgroundThread
fun getTreePath(psiElement: PsiElement, module: Module?, project: Project): Array<Any> {
    // Without a module, the path holds only the project.
    if (module == null) return arrayOf(project)
    // An element outside any class gives an empty path.
    val psiClass = psiElement.toUElement()?.getParentOfType(UClass::class.java)?.javaPsi ?: return ArrayUtil.EMPTY_OBJECT_ARRAY
    val nodeType = getCdiNodeType(psiClass, module)
    return when (nodeType) {
        CdiNodeTypes.BINDING -> createPath(project, module, nodeType, getBindingAnnotation(psiClass, module), psiClass)
        CdiNodeTypes.DEPLOYMENT -> createPath(project, module, nodeType, getDeploymentAnnotation(psiClass, module), psiClass)
        CdiNodeTypes.SCOPE -> createPath(project, module, nodeType, getScopeAnnotation(psiClass, module), psiClass)
        // Named classes get no annotation step, so their path is project, module, node type,
        // class.
        CdiNodeTypes.NAMED -> createPath(project, module, nodeType, psiClass)
        else -> ArrayUtil.EMPTY_OBJECT_ARRAY
    }
}

// The path stops at the first missing step.
private fun createPath(vararg steps: Any?): Array<Any> = steps.takeWhile { it != null }.let { ArrayUtil.toObjectArray(it) }

/**
 * The checks run in a fixed order. For example, a class that carries both a normal scope and the
 * named annotation is classified SCOPE. A class that matches no check gets null, and getTreePath
 * turns that into an empty path.
 */
private fun getCdiNodeType(psiClass: PsiClass, module: Module): CdiNodeTypes? {
    val metaAnnoQualifiedNames = setOf(CdiAnnoConstants.DEPLOYMENT_TYPE_ANNOTATION.fqn(module))
    if (MetaAnnotationUtil.isMetaAnnotated(psiClass, metaAnnoQualifiedNames)) return CdiNodeTypes.DEPLOYMENT

    // A flags value of 0 limits the check to annotations on the class itself, not its supertypes.
    if (AnnotationUtil.isAnnotated(psiClass, CdiCommonUtils.NORMAL_SCOPE_ANNOTATIONS, 0)) return CdiNodeTypes.SCOPE
    if (AnnotationUtil.isAnnotated(psiClass, CdiAnnoConstants.NAMED_ANNOTATION.fqn(module), 0)) return CdiNodeTypes.NAMED

    val qualifierClasses = setOf(CdiAnnoConstants.QUALIFIER_ANNOTATION.fqn(module))
    if (MetaAnnotationUtil.isMetaAnnotated(psiClass, qualifierClasses)) return CdiNodeTypes.BINDING

    return null
}

/**
 * This returns null when no qualifier class matches, which cuts the path off after the node type.
 */
private fun getBindingAnnotation(psiClass: PsiClass, module: Module): PsiClass? {
    return CdiCommonUtils.getQualifierClasses(module)
        .firstOrNull { isAnnotated(psiClass, it) }
}

private fun getScopeAnnotation(psiClass: PsiClass, module: Module): PsiClass? {
    return CdiCommonUtils.getNormalScopeTypesClasses(module)
        .firstOrNull { isAnnotated(psiClass, it) }
}

private fun getDeploymentAnnotation(psiClass: PsiClass, module: Module): PsiClass? {
    return CdiCommonUtils.getDeploymentTypesClasses(module)
        .firstOrNull { isAnnotated(psiClass, it) }
}

private fun isAnnotated(psiClass: PsiClass, annoClass: PsiClass): Boolean {
    // An annotation class without a qualified name never matches.
    val qualifiedName = annoClass.qualifiedName ?: return false
    return AnnotationUtil.isAnnotated(psiClass, qualifiedName, 0)
}
