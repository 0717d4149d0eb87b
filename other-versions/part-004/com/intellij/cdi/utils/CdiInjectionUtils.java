/*
 * Resolves which CDI beans can satisfy an injection point in a module and gathers the injection
 * points declared in a module or class. Candidates come from the module's CdiManager type
 * resolution. They then pass through filterDescriptors, which applies the same fixed sequence each
 * time: alternative selection, then optional vetoed, discovery-mode and scan-exclude filters. The
 * vetoed, discovery-mode and scan-exclude filters read the module's single beans.xml through
 * getBeansXml, and the vetoed filter also checks @Vetoed and vetoed packages. The stateless static
 * methods share no state, so callers may use them in any order.
 */
package com.intellij.cdi.utils;

import com.intellij.cdi.beans.AbstractCdiBeanDescriptor;
import com.intellij.cdi.beans.CdiBeanDescriptor;
import com.intellij.cdi.beans.CdiBeanPsiClassDescriptor;
import com.intellij.cdi.beans.InjectionPointDescriptor;
import com.intellij.cdi.jam.CdiJamModel;
import com.intellij.cdi.jam.events.CdiObserves;
import com.intellij.cdi.jam.inject.CdiInject;
import com.intellij.cdi.jam.lifecycle.CdiDispose;
import com.intellij.cdi.jam.producers.CdiProduces;
import com.intellij.cdi.manager.CdiDescriptorsFactory;
import com.intellij.cdi.manager.CdiManager;
import com.intellij.cdi.model.CdiBeansXmlDomModelManager;
import com.intellij.cdi.model.CdiBeansXmlModel;
import com.intellij.cdi.model.xml.AlternativeClass;
import com.intellij.cdi.model.xml.Alternatives;
import com.intellij.cdi.model.xml.BeanDiscoveryMode;
import com.intellij.cdi.model.xml.Beans;
import com.intellij.cdi.model.xml.Exclude;
import com.intellij.cdi.model.xml.Scan;
import com.intellij.cdi.model.xml.StereotypeClass;
import com.intellij.codeInsight.AnnotationUtil;
import com.intellij.jam.JamService;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleUtilCore;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.JavaPsiFacade;
import com.intellij.psi.PsiClass;
import com.intellij.psi.PsiMember;
import com.intellij.psi.PsiMethod;
import com.intellij.psi.PsiModifierListOwner;
import com.intellij.psi.PsiPackage;
import com.intellij.psi.PsiParameter;
import com.intellij.psi.PsiType;
import com.intellij.util.containers.HashSet;
import com.intellij.util.xml.DomFileElement;
import com.intellij.util.xml.DomUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Static helper holder; the private constructor blocks instantiation.
 */
public class CdiInjectionUtils {
  private CdiInjectionUtils() {
  }

  /**
   * Keys each inject by one injection point whose declared type is a supertype of psiType, e.g. a
   * List<String> point matches an ArrayList<String> psiType. Because a map entry is overwritten,
   * an inject with several matching points keeps only the last one found. Injection points with a
   * null type never match.
   */
  public static Map<CdiInject, InjectionPointDescriptor> getInjects(@NotNull final PsiType psiType, @NotNull final List<CdiInject> injects) {
    final Map<CdiInject, InjectionPointDescriptor> result = new HashMap<CdiInject, InjectionPointDescriptor>();
    for (CdiInject inject : injects) {
      final List<InjectionPointDescriptor> injectionPoints = inject.getInjectionPoints();
      for (final InjectionPointDescriptor descriptor : injectionPoints) {
        PsiType injectionPointType = descriptor.getType();
        if (injectionPointType != null && injectionPointType.isAssignableFrom(psiType)) {
          result.put(inject, descriptor);
        }
      }
    }
    return result;
  }

  public static List<InjectionPointDescriptor> getInjectionPoints(@NotNull final PsiMethod method) {
    final List<InjectionPointDescriptor> ips = new ArrayList<InjectionPointDescriptor>();
    for (final PsiParameter psiParameter : method.getParameterList().getParameters()) {
      if (!AnnotationUtil.isAnnotated(psiParameter, Arrays.asList("javax.enterprise.event.Observes", "javax.enterprise.inject.Disposes", "javax.decorator.Delegate"))) {
        ips.add(new InjectionPointDescriptor(psiParameter));
      }
    }
    return ips;
  }

  /**
   * Unions the injection points of every inject, producer, observer and disposer known to the
   * module's JAM model. The HashSet removes descriptors that compare equal. Observers and
   * disposers whose PSI method is null contribute nothing.
   */
  public static Set<InjectionPointDescriptor> getInjectionPoints(@NotNull final Module module) {
    final Set<InjectionPointDescriptor> ips = new HashSet<InjectionPointDescriptor>();

    for (final CdiInject inject : CdiJamModel.getModel(module).getInjects()) {
      ips.addAll(inject.getInjectionPoints());
    }

    for (final CdiProduces produces : CdiJamModel.getModel(module).getProduces()) {
      ips.addAll(produces.getInjectionPoints());
    }

    for (final CdiObserves observes : CdiJamModel.getModel(module).getObserves()) {
      final PsiMethod method = observes.getPsiMethod();
      if (method != null) {
        ips.addAll(getInjectionPoints(method));
      }
    }

    for (final CdiDispose dispose : CdiJamModel.getModel(module).getDisposes()) {
      final PsiMethod method = dispose.getPsiMethod();
      if (method != null) {
        ips.addAll(getInjectionPoints(method));
      }
    }

    return ips;
  }

  /**
   * Same four sources as the module variant, but limited to the members of one class found through
   * JamService and CdiCommonUtils.
   */
  public static Set<InjectionPointDescriptor> getInjectionPoints(@NotNull final PsiClass psiClass) {
    final Set<InjectionPointDescriptor> ips = new HashSet<InjectionPointDescriptor>();
    final JamService service = JamService.getJamService(psiClass.getProject());

    for (final CdiInject inject : service.getAnnotatedMembersList(psiClass, CdiInject.SEM_KEY, true, true, true, true)) {
      ips.addAll(inject.getInjectionPoints());
    }

    for (final CdiProduces produces : service.getAnnotatedMembersList(psiClass, CdiProduces.SEM_KEY, true, true, true, true)) {
      ips.addAll(produces.getInjectionPoints());
    }

    for (final PsiMethod observesMethod : CdiCommonUtils.getObservesMethods(psiClass)) {
      ips.addAll(getInjectionPoints(observesMethod));
    }
    for (PsiMethod disposerMethod : CdiCommonUtils.getDisposerMethods(psiClass)) {
      ips.addAll(getInjectionPoints(disposerMethod));
    }
    return ips;
  }

  /**
   * Filters an existing set instead of rescanning, using the same supertype test as getInjects.
   * Points with a null type are dropped.
   */
  public static Set<InjectionPointDescriptor> getInjectionPoints(@NotNull final PsiType psiType, @NotNull final Set<InjectionPointDescriptor> ipd) {
    final Set<InjectionPointDescriptor> result = new HashSet<InjectionPointDescriptor>();
    for (InjectionPointDescriptor descriptor : ipd) {
      PsiType injectionPointType = descriptor.getType();
      if (injectionPointType != null && injectionPointType.isAssignableFrom(psiType)) {
        result.add(descriptor);
      }
    }
    return result;
  }

  /**
   * Runs with all three filters enabled: vetoed, discovery mode and scan excludes.
   */
  public static Set<CdiBeanDescriptor> getInjectedBeans(@NotNull InjectionPointDescriptor ipd) {
    return getInjectedBeans(ipd, true, true, true);
  }


  public static Set<CdiBeanDescriptor> getInjectedBeans(@NotNull InjectionPointDescriptor ipd, boolean checkVetoed, boolean checkDiscoveryMode, boolean checkExcludeFilters) {
    return getInjectedBeans(ipd.getOwner(), ipd.getType(), checkVetoed, checkDiscoveryMode, checkExcludeFilters);
  }


  /**
   * Keeps a bean only if its declaring class is known and not vetoed. A bean with no containing
   * class is dropped.
   */
  public static Set<CdiBeanDescriptor> filterVetoedBeans(@NotNull Set<CdiBeanDescriptor> allBeans, @NotNull Module module) {
    Set<CdiBeanDescriptor> filtered = new HashSet<CdiBeanDescriptor>();
    for (CdiBeanDescriptor beanDescriptor : allBeans) {
      PsiClass psiClass = getContainingClass(beanDescriptor);
      if (psiClass != null && !isVetoedClass(module, psiClass)) {
        filtered.add(beanDescriptor);
      }
    }
    return filtered;
  }

  @NotNull
  public static Set<CdiBeanDescriptor> filterBeanDiscoveryMode(@NotNull Set<CdiBeanDescriptor> allBeans, @NotNull Module module) {
    // NONE drops every bean and ALL keeps the input set unchanged. Any other mode keeps only beans
    // whose identifying member carries one of the module's bean-defining annotations, plus EJB
    // beans and JPA entities.
    BeanDiscoveryMode value = getBeanDiscoveryMode(module);
    if (value == BeanDiscoveryMode.NONE) {
      return Collections.emptySet();
    }
    if (value == BeanDiscoveryMode.ALL) {
      return allBeans;
    }
    Set<CdiBeanDescriptor> filtered = new com.intellij.util.containers.hash.HashSet<CdiBeanDescriptor>();
    Collection<String> qualifiedNames = CdiCommonUtils.collectCdiBeansAnnotations(module);
    for (CdiBeanDescriptor beanDescriptor : allBeans) {
      PsiMember psiMember = beanDescriptor.getIdentifyingElement();
      // The annotation check runs on the identifying member, so a producer method is judged by its
      // own annotations, not by its class.
      if (AnnotationUtil.findAnnotations(psiMember, qualifiedNames).length > 0) {
        filtered.add(beanDescriptor);
      } else if (psiMember instanceof PsiClass && (CdiManagedBeanValidationUtils.isEjbBean((PsiClass) psiMember) || CdiManagedBeanValidationUtils.isJpaEntity((PsiClass) psiMember))) {
        filtered.add(beanDescriptor);
      }
    }
    return filtered;
  }

  @NotNull
  public static BeanDiscoveryMode getBeanDiscoveryMode(@NotNull Module module) {
    // Without exactly one beans.xml, or with no bean-discovery-mode attribute, the result is ALL.
    // If the attribute is present but its value cannot be read, the result is ANNOTATED.
    Beans beans = getBeansXml(module);
    if (beans != null) {
      if (DomUtil.hasXml(beans.getBeanDiscoveryMode())) {
        BeanDiscoveryMode discoveryMode = beans.getBeanDiscoveryMode().getValue();
        return discoveryMode != null ? discoveryMode : BeanDiscoveryMode.ANNOTATED;
      }
    }
    return BeanDiscoveryMode.ALL;
  }

  @NotNull
  public static Set<CdiBeanDescriptor> filterScanExcludedBeans(@NotNull Set<CdiBeanDescriptor> allBeans, @NotNull Module module) {
    // Without a single beans.xml, no exclude filter applies and the input is returned as is.
    Beans beans = getBeansXml(module);
    if (beans != null) {
      Set<Pattern> patterns = new com.intellij.util.containers.hash.HashSet<Pattern>();
      for (Scan scan : beans.getScans()) {
        for (Exclude exclude : scan.getExcludes()) {
          // Each exclude name is an Ant-style pattern converted to a regular expression. Names
          // that do not compile are skipped silently, so a bad pattern excludes nothing.
          String text = exclude.getName().getRawText();
          if (text != null) {
            try {
              String regexp = FileUtil.convertAntToRegexp(text);
              patterns.add(Pattern.compile(regexp));
            }
            catch (PatternSyntaxException ignored) {
            }
          }
        }
      }
      // When no pattern is usable, the original set is returned unfiltered. In that case beans
      // without a containing class are also kept.
      if (patterns.size() == 0) {
        return allBeans;
      }
      Set<CdiBeanDescriptor> filtered = new com.intellij.util.containers.hash.HashSet<CdiBeanDescriptor>();
      for (CdiBeanDescriptor descriptor : allBeans) {
        PsiClass psiClass = getContainingClass(descriptor);
        // Once patterns exist, beans whose containing class cannot be found are dropped along with
        // excluded ones.
        if (psiClass != null && !isExcludeClass(patterns, psiClass)) {
          filtered.add(descriptor);
        }
      }
      return filtered;
    }
    return allBeans;
  }

  /**
   * Class beans identify themselves. Producer members resolve to their declaring class, which may
   * be null.
   */
  private static PsiClass getContainingClass(CdiBeanDescriptor descriptor) {
    final PsiMember identifyingElement = descriptor.getIdentifyingElement();
    return identifyingElement instanceof PsiClass ? (PsiClass) identifyingElement : identifyingElement.getContainingClass();
  }

  private static boolean isExcludeClass(Set<Pattern> patterns, PsiClass psiClass) {
    // Patterns must match the whole qualified name. Classes without a qualified name, such as
    // anonymous or local ones, are never excluded.
    String qualifiedName = psiClass.getQualifiedName();
    if (qualifiedName != null) {
      for (Pattern pattern : patterns) {
        if (pattern.matcher(qualifiedName).matches()) {
          return true;
        }
      }
    }
    return false;
  }

  /**
   * Checks the class the same way it would be checked as a candidate bean. It must be managed and
   * not vetoed, and a one-element descriptor set must survive the full filter chain. An
   * alternative not enabled in beans.xml therefore yields false, because chooseAlternatives falls
   * back to the empty non-alternative set.
   */
  public static boolean canBeInjected(@NotNull PsiClass psiClass, @NotNull Module module) {
    if (!isManagedBean(psiClass)) {
      return false;
    }
    if (isVetoedClass(module, psiClass)) {
      return false;
    }

    Set<CdiBeanDescriptor> descriptors = Collections.<CdiBeanDescriptor>singleton(CdiDescriptorsFactory.createCdiBeanDescriptor(psiClass));
    final Set<CdiBeanDescriptor> filtered = filterDescriptors(module, descriptors, true, true, true);
    return filtered.size() > 0;
  }

  /**
   * Managed only if it is not a parameterized type, is concrete or a decorator, and is not a
   * non-static inner class.
   */
  public static boolean isManagedBean(@NotNull final PsiClass psiClass) {
    return !(CdiManagedBeanValidationUtils.isParameterizedType(psiClass))
           && (CdiManagedBeanValidationUtils.isConcreteClass(psiClass) || CdiManagedBeanValidationUtils.isDecoratorClass(psiClass))
           && !(CdiManagedBeanValidationUtils.isNonStaticInner(psiClass));
  }

  @Nullable
  private static Beans getBeansXml(@NotNull Module module) {
    // Only an unambiguous configuration counts: exactly one beans.xml model with exactly one root.
    // Zero or several files give null, and callers then apply their no-beans.xml defaults.
    final List<CdiBeansXmlModel> models = CdiBeansXmlDomModelManager.getInstance(module.getProject()).getAllModels(module);
    if (models.size() == 1) {
      CdiBeansXmlModel beansXmlModel = models.iterator().next();
      List<DomFileElement<Beans>> roots = beansXmlModel.getRoots();
      if (roots.size() == 1) {
        return roots.get(0).getRootElement();
      }
    }
    return null;
  }

  public static boolean isVetoedClass(@NotNull Module module, @NotNull PsiClass psiClass) {
    // The true flag makes AnnotationUtil look for @Vetoed through the class hierarchy as well.
    if (AnnotationUtil.isAnnotated(psiClass, "javax.enterprise.inject.Vetoed", true)) {
      return true;
    }
    JavaPsiFacade facade = JavaPsiFacade.getInstance(module.getProject());
    // A class is also vetoed when it lies in any package that CdiCommonUtils reports as vetoed for
    // the module.
    for (PsiPackage vetoedPackage : CdiCommonUtils.getVetoedPackages(module)) {
      if (facade.isInPackage(psiClass, vetoedPackage)) {
        return true;
      }
    }
    return false;
  }

  @NotNull
  public static Set<CdiBeanDescriptor> getInjectedBeans(@NotNull PsiModifierListOwner owner, final PsiType type, boolean checkVetoed, boolean checkDiscoveryMode, boolean checkExcludeFilters) {
    // Elements outside any module resolve to no beans rather than failing.
    Module module = ModuleUtilCore.findModuleForPsiElement(owner);
    if (module == null) {
      return Collections.emptySet();
    }
    final Set<CdiBeanDescriptor> allBeans = getInjectedBeans(owner, module, type);
    return filterDescriptors(module, allBeans, checkVetoed, checkDiscoveryMode, checkExcludeFilters);
  }

  private static Set<CdiBeanDescriptor> filterDescriptors(Module module, Set<CdiBeanDescriptor> allBeans, boolean checkVetoed, boolean checkDiscoveryMode, boolean checkExcludeFilters) {
    // Alternatives are chosen from the unfiltered candidates before the other filters run. If a
    // selected alternative is later vetoed or excluded, the non-alternative beans are not brought
    // back, and the result can be empty.
    allBeans = chooseAlternatives(allBeans, module);
    if (checkVetoed) {
      allBeans = filterVetoedBeans(allBeans, module);
    }
    if (checkDiscoveryMode) {
      allBeans = filterBeanDiscoveryMode(allBeans, module);
    }
    if (checkExcludeFilters) {
      allBeans = filterScanExcludedBeans(allBeans, module);
    }
    return allBeans;
  }

  // Alternatives enabled in beans.xml win; otherwise only non-alternative beans are kept
  @NotNull
  private static Set<CdiBeanDescriptor> chooseAlternatives(@NotNull Set<CdiBeanDescriptor> allBeans, @NotNull Module module) {
    // Candidates are split in two: descriptors whose annotated item is an alternative, and
    // everything else. Only AbstractCdiBeanDescriptor instances can be classed as alternatives.
    Set<AbstractCdiBeanDescriptor> alternatives = new com.intellij.util.containers.hash.HashSet<AbstractCdiBeanDescriptor>();
    Set<CdiBeanDescriptor> nonAlternatives = new com.intellij.util.containers.hash.HashSet<CdiBeanDescriptor>();

    for (CdiBeanDescriptor descriptor : allBeans) {
      if (descriptor instanceof AbstractCdiBeanDescriptor) {
        PsiMember annotatedItem = ((AbstractCdiBeanDescriptor) descriptor).getAnnotatedItem();
        if (CdiCommonUtils.isAlternative(annotatedItem)) {
          alternatives.add((AbstractCdiBeanDescriptor) descriptor);
          continue;
        }
      }
      nonAlternatives.add(descriptor);
    }

    // Alternatives are only honoured through a single beans.xml. With none, every alternative is
    // discarded and the non-alternatives are returned.
    if (alternatives.size() > 0) {
      final Beans beans = getBeansXml(module);
      if (beans != null) {
        Set<CdiBeanDescriptor> result = new com.intellij.util.containers.hash.HashSet<CdiBeanDescriptor>();
        for (Alternatives definedAlternatives : beans.getAlternativeses()) {
          for (AlternativeClass alternativeClass : definedAlternatives.getClasses()) {
            // Blank class entries are ignored instead of being compared against class names.
            String alternativeClassFQN = alternativeClass.getStringValue();
            if (StringUtil.isEmptyOrSpaces(alternativeClassFQN)) {
              continue;
            }

            for (Iterator alternativeIterator = alternatives.iterator(); alternativeIterator.hasNext();) {
              final CdiBeanDescriptor beanDescriptor = (AbstractCdiBeanDescriptor) alternativeIterator.next();
              // A class bean is matched by its own class. Other descriptors, such as producers,
              // are matched by the class that declares their annotated member.
              final PsiClass psiClass = beanDescriptor instanceof CdiBeanPsiClassDescriptor ?
                                        ((CdiBeanPsiClassDescriptor) beanDescriptor).getAnnotatedItem() :
                                        ((AbstractCdiBeanDescriptor) beanDescriptor).getAnnotatedItem().getContainingClass();
              // Example: beans.xml lists com.example.MockService, and the candidates are
              // MockService (an alternative) and RealService. The result is just MockService.
              if (psiClass != null && alternativeClassFQN.equals(psiClass.getQualifiedName())) {
                result.add(beanDescriptor);
              }
            }
          }

          // An alternative is also enabled when its annotated item carries a stereotype listed in
          // beans.xml. The stereotype's string value is used directly as the annotation's
          // qualified name.
          for (StereotypeClass stereotypeClass : definedAlternatives.getStereotypes()) {
            String stereotypeClassvalue = stereotypeClass.getStringValue();
            if (stereotypeClassvalue != null) {
              for (AbstractCdiBeanDescriptor beanDescriptor : alternatives) {
                PsiMember psiMember = beanDescriptor.getAnnotatedItem();
                if (AnnotationUtil.isAnnotated(psiMember, Collections.singleton(stereotypeClassvalue))) {
                  result.add(beanDescriptor);
                }
              }
            }
          }
        }
        // If alternatives exist but none is enabled, this falls through to the non-alternative
        // beans.
        if (result.size() > 0) {
          return result;
        }
      }
    }
    return nonAlternatives;
  }

  /**
   * Raw type-based resolution from the module's CdiManager, with none of the alternative, veto,
   * discovery or exclude filtering applied.
   */
  public static Set<CdiBeanDescriptor> getInjectedBeans(@NotNull PsiModifierListOwner psiMember, @NotNull Module module, final PsiType type) {
    return CdiManager.getService(module).resolveBeanByType(psiMember, module, type);
  }
}
