/*
 * Supplies the name, coloured tree text and icon for a CDI bean node, choosing each by whether the
 * descriptor is a managed bean, a producer bean or something else. Managed beans show their class
 * name and producers show a formatted method signature or field. Any other descriptor falls back
 * to its type's canonical text, or "??" when it has no type. The node's internal flag decides
 * whether a greyed package or declaring-class suffix follows the main text.
 */
package com.intellij.cdi.logical.presentation

import com.intellij.cdi.beans.ManagedBeanDescriptor
import com.intellij.cdi.beans.ProducerBeanDescriptor
import com.intellij.cdi.logical.CdiBeanLogicalModel
import com.intellij.ide.structureView.logical.model.LogicalModelPresentationProvider
import com.intellij.ide.util.treeView.PresentableNodeDescriptor
import com.intellij.openapi.util.Iconable
import com.intellij.openapi.util.text.StringUtil
import com.intellij.psi.PsiField
import com.intellij.psi.PsiMember
import com.intellij.psi.PsiMethod
import com.intellij.psi.PsiSubstitutor
import com.intellij.psi.util.PsiFormatUtil
import com.intellij.ui.SimpleTextAttributes
import icons.JavaUltimateIcons
import javax.swing.Icon

class CdiBeanLogicalModelPresentationProvider : LogicalModelPresentationProvider<CdiBeanLogicalModel>() {

    override fun getName(t: CdiBeanLogicalModel): String {
      // A node whose pointed element is missing or no longer valid is named by an empty string
      // before the descriptor is read.
      if (!t.isValid) return ""
      // For a producer method, TYPE_AFTER puts the return type after the name and parameters, and
      // parameters show only their types. A producer that is neither a method nor a field uses the
      // bean type, like the final branch.
      return when (t.cdiBean) {
        is ManagedBeanDescriptor ->
          t.cdiBean.identifyingElement.name ?: ""

        is ProducerBeanDescriptor ->
          when (val member = t.cdiBean.identifyingElement) {
            is PsiMethod -> PsiFormatUtil.formatMethod(member, PsiSubstitutor.EMPTY, PsiFormatUtil.SHOW_NAME or PsiFormatUtil.TYPE_AFTER or PsiFormatUtil.SHOW_PARAMETERS, PsiFormatUtil.SHOW_TYPE)
            is PsiField -> PsiFormatUtil.formatVariable(member, PsiFormatUtil.SHOW_NAME or PsiFormatUtil.SHOW_TYPE, PsiSubstitutor.EMPTY)
            else -> t.cdiBean.type?.canonicalText ?: "??"
          }

        else -> t.cdiBean.type?.canonicalText ?: "??"
      }
    }

    /**
     * Builds a new list on each call. For example, a non-internal managed bean for class a.b.Foo
     * yields "Foo" in regular style followed by a greyed " (a.b)".
     */
    override fun getColoredText(t: CdiBeanLogicalModel): MutableList<PresentableNodeDescriptor.ColoredFragment> {
      val result = mutableListOf<PresentableNodeDescriptor.ColoredFragment>()

      when (t.cdiBean) {
        is ManagedBeanDescriptor -> {
          val psiClass = t.cdiBean.identifyingElement
          result.add(PresentableNodeDescriptor.ColoredFragment(psiClass.name, SimpleTextAttributes.REGULAR_ATTRIBUTES))
          if (!t.internal) {
            // A class with no qualified name, such as a local or anonymous class, gets no package
            // suffix.
            psiClass.qualifiedName?.let {
              result.add(PresentableNodeDescriptor.ColoredFragment(" (${StringUtil.getPackageName(it)})",
                                                                   SimpleTextAttributes.GRAYED_SMALL_ATTRIBUTES))
            }
          }
        }

        is ProducerBeanDescriptor -> {
          // Without TYPE_AFTER, the method text here puts the return type before the name, unlike
          // the text built in getName.
          when (val member = t.cdiBean.identifyingElement) {
              is PsiMethod -> addFragments(member, t.internal, result,
                        PsiFormatUtil.formatMethod(member, PsiSubstitutor.EMPTY, PsiFormatUtil.SHOW_NAME or PsiFormatUtil.SHOW_TYPE or PsiFormatUtil.SHOW_PARAMETERS, PsiFormatUtil.SHOW_TYPE))
              is PsiField -> addFragments(member, t.internal, result,
                        PsiFormatUtil.formatVariable(member, PsiFormatUtil.SHOW_NAME or PsiFormatUtil.SHOW_TYPE, PsiSubstitutor.EMPTY))
              else ->
                result.add(PresentableNodeDescriptor.ColoredFragment(t.cdiBean.type?.canonicalText ?: "??",
                                                                     SimpleTextAttributes.REGULAR_ATTRIBUTES))
          }
        }

        else ->
          result.add(PresentableNodeDescriptor.ColoredFragment(t.cdiBean.type?.canonicalText ?: "??",
                                                               SimpleTextAttributes.REGULAR_ATTRIBUTES))
      }

      return result
    }

    /**
     * Always appends the main text in regular style. For a non-internal node whose member has a
     * containing class, it also appends that class's qualified name, greyed and in parentheses
     * with no leading space. It returns the same list it was given.
     */
    private fun addFragments(member: PsiMember,
                     isInternal: Boolean,
                     result: MutableList<PresentableNodeDescriptor.ColoredFragment>,
                     text: String
    ): MutableList<PresentableNodeDescriptor.ColoredFragment> {

      if (!isInternal) {
        result.add(PresentableNodeDescriptor.ColoredFragment(text, SimpleTextAttributes.REGULAR_ATTRIBUTES))
        member.containingClass?.let {
          result.add(
            PresentableNodeDescriptor.ColoredFragment("(${it.qualifiedName})", SimpleTextAttributes.GRAYED_SMALL_ATTRIBUTES))
        }
      }
      else {
        result.add(PresentableNodeDescriptor.ColoredFragment(text, SimpleTextAttributes.REGULAR_ATTRIBUTES))
      }

      return result
    }

    /**
     * Managed and producer beans get fixed CDI icons. Any other descriptor asks its identifying
     * element for an icon, which requires that element to be Iconable and to return a non-null
     * icon.
     */
    override fun getIcon(t: CdiBeanLogicalModel): Icon {
      return when (t.cdiBean) {
        is ManagedBeanDescriptor -> JavaUltimateIcons.Cdi.Bean
        is ProducerBeanDescriptor -> JavaUltimateIcons.Cdi.BeanFactory
        else -> (t.cdiBean.identifyingElement as Iconable).getIcon(0)!!
      }
    }
}
