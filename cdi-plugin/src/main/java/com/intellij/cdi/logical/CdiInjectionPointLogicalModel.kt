/*
 * Wraps an injection point so the logical structure view can show it and navigate to it. Validity
 * and navigation both go to the descriptor's owner element, and equality rests on the descriptor
 * alone. The provider named in @Presentation builds the display text from that owner.
 */
package com.intellij.cdi.logical

import com.intellij.cdi.beans.InjectionPointDescriptor
import com.intellij.ide.presentation.Presentation
import com.intellij.ide.structureView.logical.model.LogicalModelPresentationProvider
import com.intellij.ide.util.treeView.PresentableNodeDescriptor
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiMember
import com.intellij.psi.PsiParameter
import com.intellij.psi.PsiTarget
import com.intellij.ui.SimpleTextAttributes

/**
 * An injection point in the logical structure of a bean ("Injected in").
 */
@Presentation(provider = CdiInjectionPointLogicalModelPresentationProvider::class)
class CdiInjectionPointLogicalModel(val injectionPoint: InjectionPointDescriptor) : PsiTarget {

  /**
   * Follows the owner PSI element, so the model becomes invalid when its owner does.
   */
  override fun isValid(): Boolean = injectionPoint.owner.isValid

  override fun getNavigationElement(): PsiElement = injectionPoint.owner

  /**
   * Models built for equal descriptors are equal, and hashCode follows the same descriptor, so the
   * two stay consistent.
   */
  override fun equals(other: Any?): Boolean = other is CdiInjectionPointLogicalModel && injectionPoint == other.injectionPoint

  override fun hashCode(): Int = injectionPoint.hashCode()
}

/**
 * "Owner.field", or "Owner.method(parameter)" for a parameter, then the type in grey.
 */
class CdiInjectionPointLogicalModelPresentationProvider : LogicalModelPresentationProvider<CdiInjectionPointLogicalModel>() {

  override fun getName(t: CdiInjectionPointLogicalModel): String {
    return when (val owner = t.injectionPoint.owner) {
      is PsiMember -> "${owner.containingClass?.name}.${owner.name}"
      is PsiParameter -> {
        // A parameter's parent is its parameter list, and that list's parent is the method. When
        // the grandparent is no member, Kotlin prints the nulls, giving text like null.null(name).
        val method = owner.parent?.parent as? PsiMember
        "${method?.containingClass?.name}.${method?.name}(${owner.name})"
      }
      else -> owner.text
    }
  }

  override fun getColoredText(t: CdiInjectionPointLogicalModel): MutableList<PresentableNodeDescriptor.ColoredFragment> {
    // Example: field repo in class Service with type Repo gives "Service.repo" followed by a grey
    // " (Repo)". An unknown type prints " (null)".
    return mutableListOf(PresentableNodeDescriptor.ColoredFragment(getName(t), SimpleTextAttributes.REGULAR_ATTRIBUTES),
                         PresentableNodeDescriptor.ColoredFragment(" (${t.injectionPoint.type?.presentableText})",
                                                                   SimpleTextAttributes.GRAYED_SMALL_ATTRIBUTES))
  }
}
