/*
 * Feeds the go-to-symbol search with named CDI beans, only for modules that acceptModule passes
 * because CDI is installed. addNames collects bean names from the module's JAM model over the
 * module-with-libraries scope; addItems scans the same beans again and builds a navigation item
 * for each bean whose CDI name equals the queried name.
 */
package com.intellij.cdi.providers;

import com.intellij.cdi.jam.CdiJamModel;
import com.intellij.cdi.jam.CdiNamedBean;
import com.intellij.cdi.utils.CdiCommonUtils;
import com.intellij.navigation.NavigationItem;
import com.intellij.openapi.module.Module;
import com.intellij.psi.PsiNamedElement;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.xml.model.gotosymbol.GoToSymbolProvider;

import icons.CdiCoreIcons;

import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public class CdiGotoSymbolProvider extends GoToSymbolProvider {

  @Override
  protected void addNames(@NotNull Module module, Set<String> result) {
    final List<CdiNamedBean> beanCdis =
      CdiJamModel.getModel(module).getNamedBeans(GlobalSearchScope.moduleWithLibrariesScope(module));
    // Beans with no name are dropped by mapNotNull, so the name set never receives null.
    result.addAll(ContainerUtil.mapNotNull(beanCdis, cdiNamedBean -> cdiNamedBean.getName()));
  }

  @Override
  protected void addItems(@NotNull final Module module, final String name, final List<NavigationItem> result) {
    for (CdiNamedBean<?> cdiNamedBean : CdiJamModel.getModel(module).getNamedBeans(GlobalSearchScope.moduleWithLibrariesScope(module))) {
      final PsiNamedElement element = cdiNamedBean.getIdentifyingPsiElement();
      final String elementName = element.getName();
      // Matching uses the bean's CDI name, while the item is labelled with the PSI element's own
      // name; elements with no name are skipped.
      if (elementName != null && name.equals(cdiNamedBean.getName())) {
        final NavigationItem navigationItem = createNavigationItem(element, elementName, CdiCoreIcons.CdiBean);
        // The contains check keeps equal navigation items out of the list when several beans lead
        // to the same element.
        if (!result.contains(navigationItem)) {
          result.add(navigationItem);
        }
      }
    }
  }

  @Override
  protected boolean acceptModule(Module module) {
    return CdiCommonUtils.isCdiInstalled(module);
  }
}
