/*
 * Suggests CDI beans to inject into a class and describes how to inject the chosen one.
 * findMatchingBeans collects members that carry bean-defining, custom bean or producer
 * annotations, plus implicit producers, and scores them against a prefix by camel-hump matching.
 * It wraps each hit with a display name and the requests for its NAMED_ANNOTATION annotations.
 * getBeanDescriptor turns a chosen wrapper into an InjectionDescriptor. findMatchingBeans also
 * refreshes javaeeType, which getBeanDescriptor and getConstructorHandler read later, so a search
 * should come before either of them.
 */
package com.intellij.cdi.highlighting

import com.intellij.cdi.beans.AbstractCdiBeanDescriptor
import com.intellij.cdi.beans.CdiBeanDescriptor
import com.intellij.cdi.beans.CdiCustomizationManager
import com.intellij.cdi.highlighting.CdiInjectionGeneratorHelper.CdiBeanDescriptorWrapper
import com.intellij.cdi.constants.CdiAnnoConstants
import com.intellij.cdi.manager.CdiDescriptorsFactory
import com.intellij.cdi.manager.CdiManager
import com.intellij.cdi.utils.CdiCommonUtils
import com.intellij.cdi.utils.CdiInjectionUtils
import com.intellij.codeInsight.AnnotationUtil
import com.intellij.codeInsight.completion.impl.CamelHumpMatcher
import com.intellij.javaee.utils.JavaeeType
import com.intellij.lang.jvm.actions.AnnotationRequest
import com.intellij.lang.jvm.actions.annotationRequest
import com.intellij.microservices.jvm.inject.FieldInjectionGenerator
import com.intellij.microservices.jvm.inject.InjectionConstructorHandler
import com.intellij.microservices.jvm.inject.InjectionDescriptor
import com.intellij.microservices.jvm.inject.InjectionGenerator
import com.intellij.microservices.jvm.inject.InjectionGeneratorContext
import com.intellij.microservices.jvm.inject.InjectionGeneratorHelper
import com.intellij.microservices.jvm.inject.InjectionType
import com.intellij.openapi.module.Module
import com.intellij.openapi.util.text.StringUtil
import com.intellij.psi.JavaPsiFacade
import com.intellij.psi.PsiAnnotation
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiMember
import com.intellij.psi.PsiNameHelper
import com.intellij.psi.SmartPsiElementPointer
import com.intellij.psi.search.searches.AnnotatedMembersSearch
import com.intellij.psi.util.PsiTypesUtil
import com.intellij.util.Processor
import com.intellij.util.SmartList
import icons.JavaUltimateIcons
import javax.swing.Icon
import org.jetbrains.uast.UAnnotated
import org.jetbrains.uast.UClass
import org.jetbrains.uast.UField
import org.jetbrains.uast.UMethod
import org.jetbrains.uast.UParameter
import org.jetbrains.uast.getContainingUMethod
import org.jetbrains.uast.toUElement

internal abstract class CdiInjectionGeneratorHelper(elementPointer: SmartPsiElementPointer<PsiElement>,
                                                    name: String,
                                                    context: InjectionGeneratorContext,
                                                    private val module: Module)
  : InjectionGeneratorHelper<CdiBeanDescriptorWrapper>(elementPointer, name, context) {

  /**
   * Pairs a bean descriptor with its display name and qualifier requests; location is computed
   * once, when the wrapper is built, from the descriptor and that name.
   */
  data class CdiBeanDescriptorWrapper internal constructor(val descriptor: CdiBeanDescriptor<*>,
                                                           val name: String,
                                                           val qualifiers: List<AnnotationRequest>) {
    val location: String? = getBeanLocation(descriptor, name)
  }

  /**
   * Stays JAKARTA until checkType runs; it picks the namespace of the inject annotation that
   * getBeanDescriptor and the constructor handler emit.
   */
  private var javaeeType = JavaeeType.JAKARTA

  override fun getBeanName(bean: CdiBeanDescriptorWrapper) = bean.name

  override fun getBeanLocation(bean: CdiBeanDescriptorWrapper) = bean.location

  override fun getBeanIdentifyingPsiElement(bean: CdiBeanDescriptorWrapper) = bean.descriptor.identifyingElement

  override fun getBeanType(bean: CdiBeanDescriptorWrapper) = bean.descriptor.type

  /**
   * Only field injection is customized, with the module's configured access modifier; other
   * injection types use the base generator.
   */
  override fun injectionGenerator(type: InjectionType): InjectionGenerator? {
    return if (type == InjectionType.FIELD) {
      FieldInjectionGenerator(CdiCustomizationManager.getFieldInjectionAccessModifier(module))
    }
    else {
      super.injectionGenerator(type)
    }
  }

  /**
   * Returns the value of the first NAMED_ANNOTATION on the member, or the element's own name when
   * that annotation has no value attribute; for example, a bare annotation on field paymentService
   * gives "paymentService". Returns null when the annotation is absent or the member has no UAST
   * form.
   */
  private fun getAlias(descriptor: AbstractCdiBeanDescriptor<out PsiMember>): String? {
    val uMember = descriptor.annotatedItem.toUElement(UAnnotated::class.java) ?: return null
    for (uAnnotation in uMember.uAnnotations) {
      val psiAnno = uAnnotation.javaPsi ?: continue
      if (CdiAnnoConstants.NAMED_ANNOTATION.isFqn(psiAnno.qualifiedName)) {
        val nameValue = psiAnno.findDeclaredAttributeValue(PsiAnnotation.DEFAULT_REFERENCED_METHOD_NAME)
        return if (nameValue == null) descriptor.annotatedItem.getElementName()
        else AnnotationUtil.getStringAttributeValue(nameValue)
      }
    }
    return null
  }

  /**
   * Tries class, then method, then field, and returns null for any other kind of element.
   */
  private fun PsiElement.getElementName(): String? {
    val uClass: UClass? = toUElement(UClass::class.java)
    if (uClass != null) return uClass.javaPsi.name
    val uMethod: UMethod? = toUElement(UMethod::class.java)
    if (uMethod != null) return uMethod.name
    val uField: UField? = toUElement(UField::class.java)
    if (uField != null) return uField.name
    return null
  }

  override fun getBeanIcon(bean: CdiBeanDescriptorWrapper): Icon {
    return JavaUltimateIcons.Cdi.Bean
  }

  /**
   * True as soon as one injection point of the class is owned by a field.
   */
  override fun hasFieldInjection(uClass: UClass): Boolean {
    for (ip in CdiInjectionUtils.getInjectionPoints(uClass.javaPsi)) {
      if (ip.owner.toUElement() is UField) return true
    }
    return false
  }

  /**
   * A parameter counts as setter injection only when its method is not a constructor, so
   * constructor parameters are skipped.
   */
  override fun hasSetterInjection(uClass: UClass): Boolean {
    for (ip in CdiInjectionUtils.getInjectionPoints(uClass.javaPsi)) {
      val param = ip.owner.toUElement() as? UParameter ?: continue
      val containingUMethod = param.getContainingUMethod()
      if (containingUMethod != null && !containingUMethod.isConstructor) return true
    }
    return false
  }

  override fun findMatchingBeans(prefix: String): List<CdiBeanDescriptorWrapper> {
    this.checkType()

    // The matcher both filters the candidates (prefixMatches) and ranks them (matchingDegree).
    val matcher = CamelHumpMatcher(prefix, true)

    // Maps each descriptor to its display name and matching degree; compareCandidates later sorts
    // by these.
    val candidates = HashMap<AbstractCdiBeanDescriptor<out PsiMember>, Pair<String, Int>>()

    // An exact match by type name or alias replaces all candidates and stops the search
    val collectCandidatesProcessor = Processor<PsiMember> {
      // Members with no descriptor are skipped, and the search goes on.
      val descriptor = getDescriptor(it) ?: return@Processor true
      val typeName = getBeanName(descriptor)
      if (typeName == prefix) {
        candidates.clear()
        candidates[descriptor] = Pair(typeName, 1)
        return@Processor false
      }

      val alias = getAlias(descriptor)
      if (alias == prefix) {
        candidates.clear()
        candidates[descriptor] = Pair(alias, 1)
        return@Processor false
      }

      // The alias is preferred as the display name even when only the type name matched: alias
      // "orders" with type OrderService and prefix "Ord" still shows "orders".
      val name = alias ?: typeName
      if (alias != null && matcher.prefixMatches(alias)) {
        candidates[descriptor] = Pair(name, matcher.matchingDegree(alias))
      }
      else if (matcher.prefixMatches(typeName)) {
        candidates[descriptor] = Pair(name, matcher.matchingDegree(typeName))
      }

      true
    }

    val facade = JavaPsiFacade.getInstance(module.project)

    // Without a live element there is no scope to search, so nothing is suggested.
    val searchScope = elementPointer.element?.resolveScope ?: return emptyList()

    // Bean-defining, custom bean and producer annotations are searched in that order.
    val annoHolders = (CdiCommonUtils.getBeanDefiningAnnotations(module) +
                       CdiCustomizationManager.getCustomBeanAnnotations(module) +
                       CdiAnnoConstants.PRODUCES_ANNOTATION.fqn(module))

    for (anno in annoHolders) {
      val pc = facade.findClass(anno, searchScope) ?: continue
      for (psiMember in AnnotatedMembersSearch.search(pc, searchScope).findAll()) {
        // False means an exact match was found; the map then holds only that one entry, so it is
        // returned without sorting.
        if (!collectCandidatesProcessor.process(psiMember)) {
          return candidates.map { (key, value) ->
            CdiBeanDescriptorWrapper(key, value.first, getQualifiers(key))
          }
        }
      }
    }

    // Implicit producers are checked after all annotated members, so an exact match among the
    // annotated members stops the search before any implicit producer is checked.
    for (psiMember in CdiManager.collectImplicitProduces(module)) {
      if (!collectCandidatesProcessor.process(psiMember)) {
        return candidates.map { (key, value) ->
          CdiBeanDescriptorWrapper(key, value.first, getQualifiers(key))
        }
      }
    }

    // Candidates are sorted by descending matching degree, with ties ordered by name.
    return candidates.entries.sortedWith(Comparator { t1, t2 -> compareCandidates(t1, t2) }).map {
      CdiBeanDescriptorWrapper(it.key, it.value.first, getQualifiers(it.key))
    }
  }

  /**
   * Detects from the module which namespace its inject annotation uses, and stores it for later
   * calls.
   */
  private fun checkType() {
    javaeeType = JavaeeType.discover<PsiAnnotation>(module, CdiAnnoConstants.INJECT_ANNOTATION)
  }

  /**
   * Classes become bean descriptors; any other member is treated as a producer. Either factory may
   * return null.
   */
  private fun getDescriptor(member: PsiMember): AbstractCdiBeanDescriptor<out PsiMember>? {
    return if (member is PsiClass) {
      CdiDescriptorsFactory.createCdiBeanDescriptor(member)
    }
    else {
      CdiDescriptorsFactory.createProducerCdiBeanDescriptor(member)
    }
  }

  /**
   * Despite its name, this copies only NAMED_ANNOTATION annotations from the bean into requests;
   * other qualifier annotations are not carried over.
   */
  private fun getQualifiers(descriptor: AbstractCdiBeanDescriptor<out PsiMember>): List<AnnotationRequest> {
    val uMember = descriptor.annotatedItem.toUElement(UAnnotated::class.java) ?: return emptyList()
    val qualifiers = ArrayList<AnnotationRequest>()
    for (uAnnotation in uMember.uAnnotations) {
      val javaPsi = uAnnotation.javaPsi ?: continue
      if (!CdiAnnoConstants.NAMED_ANNOTATION.isFqn(javaPsi.qualifiedName)) continue
      qualifiers.add(annotationRequest(javaPsi))
    }
    return qualifiers
  }

  override fun getBeanDescriptor(bean: CdiBeanDescriptorWrapper, type: InjectionType): InjectionDescriptor? {
    // An alias that is not a Java identifier, such as "my-bean", cannot name a field or parameter,
    // so the descriptor's bean name is used instead.
    val isValid = PsiNameHelper.getInstance(context.project).isIdentifier(bean.name)
    val name = if (isValid) bean.name else getBeanName(bean.descriptor)
    // A bean type that does not resolve to a class yields no descriptor.
    val psiClass = PsiTypesUtil.getPsiClass(bean.descriptor.type) ?: return null
    val requests = SmartList<AnnotationRequest>()
    // For constructor injection the inject annotation goes on the constructor, added by
    // CdiConstructorHandler, not on each parameter.
    if (type != InjectionType.CONSTRUCTOR) {
      requests.add(annotationRequest(CdiAnnoConstants.INJECT_ANNOTATION.fqn(javaeeType)))
    }
    requests.addAll(bean.qualifiers)
    val classType = PsiTypesUtil.getClassType(psiClass)
    return InjectionDescriptor(name, classType, requests)
  }

  override fun getConstructorHandler(): InjectionConstructorHandler = CdiConstructorHandler(javaeeType)

  private fun compareCandidates(t1: MutableMap.MutableEntry<AbstractCdiBeanDescriptor<out PsiMember>, Pair<String, Int>>,
                                t2: MutableMap.MutableEntry<AbstractCdiBeanDescriptor<out PsiMember>, Pair<String, Int>>): Int {
    // Reversed subtraction puts higher degrees first: degrees 5 and 3 give 3 - 5 = -2, so the
    // entry with 5 sorts first.
    val matchingDegree: Int = t2.value.second - t1.value.second

    if (matchingDegree == 0) {
      // Equal degrees fall back to a case-sensitive comparison of display names.
      return StringUtil.compare(t1.value.first, t2.value.first, false)
    }

    return matchingDegree
  }

  private class CdiConstructorHandler(private val javaeeType: JavaeeType) : InjectionConstructorHandler {

    /**
     * A class with one constructor uses it whether or not it is annotated. With several
     * constructors, the first one carrying the inject annotation is used, and null is returned if
     * none carries it.
     */
    override fun findConstructor(uClass: UClass): UMethod? {
      val l = uClass.methods.filter { u -> u.isConstructor }
      if (l.size == 1) return l.first()
      for (method in l) {
        if (CdiAnnoConstants.INJECT_ANNOTATION.isAnnotated(method.javaPsi, 0)) {
          return method
        }
      }
      return null
    }

    /**
     * Returns a single inject annotation request in the namespace detected by the last search.
     */
    override fun getAnnotationRequests(uClass: UClass) =
      listOf(annotationRequest(CdiAnnoConstants.INJECT_ANNOTATION.fqn(javaeeType)))
  }
}
