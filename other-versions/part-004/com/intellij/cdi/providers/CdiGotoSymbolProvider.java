/*
 * Feeds CDI named beans into go-to-symbol navigation for modules where CDI is installed. addNames
 * lists the names of a module's named beans, and addItems turns each bean whose name matches the
 * query into a navigation item. Both read the module's named beans from the JAM model.
 */
package com.intellij.cdi.providers;

import com.intellij.cdi.jam.CdiJamModel;
import com.intellij.cdi.jam.CdiNamedBean;
import com.intellij.cdi.utils.CdiCommonUtils;
import com.intellij.navigation.NavigationItem;
import com.intellij.openapi.module.Module;
import com.intellij.psi.PsiNamedElement;
import com.intellij.util.Function;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.xml.model.gotosymbol.GoToSymbolProvider;

import icons.CdiCoreIcons;

import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public class CdiGotoSymbolProvider
  extends GoToSymbolProvider
{
  protected void addNames(@NotNull Module module, Set<String> result)
  {
    List<CdiNamedBean> beanCdis = CdiJamModel.getModel(module).getNamedBeans();
    // mapNotNull drops beans whose name is null, so only real names reach the result set.
    result.addAll(ContainerUtil.mapNotNull(beanCdis, new Function<CdiNamedBean, String>()
    {
      public String fun(CdiNamedBean cdiNamedBean)
      {
        return cdiNamedBean.getName();
      }
    }));
  }
  
  /**
   * The match is on the bean's CDI name, but the item is labelled with the PSI element's own name,
   * so a bean named "cart" on class ShoppingCart shows as ShoppingCart.
   */
  protected void addItems(@NotNull Module module, String name, List<NavigationItem> result)
  {
    for (CdiNamedBean<?> cdiNamedBean : CdiJamModel.getModel(module).getNamedBeans()) {
      PsiNamedElement element = cdiNamedBean.getIdentifyingPsiElement();
      String elementName = element.getName();
      if ((elementName != null) && (name.equals(cdiNamedBean.getName()))) {
        NavigationItem navigationItem = createNavigationItem(element, elementName, CdiCoreIcons.CdiBean);
        // Items that are already equal to one in the list are not added again.
        if (!result.contains(navigationItem)) {
          result.add(navigationItem);
        }
      }
    }
  }
  
  /**
   * Modules without CDI are not searched at all.
   */
  protected boolean acceptModule(Module module)
  {
    return CdiCommonUtils.isCdiInstalled(module);
  }
}
