/*
 * Feeds CDI named beans into the go-to-symbol popup. addNames offers the names of the beans found
 * in the module plus its libraries. addItems walks that same bean list and builds a bean-icon
 * navigation item for each element whose trimmed name equals the requested one. Only modules where
 * the CDI Instance class is found (javax or jakarta) are candidates, and acceptModule further
 * requires that CDI is installed.
 */
package com.intellij.cdi.providers;

import com.intellij.cdi.constants.CdiClassesConstants;
import com.intellij.cdi.jam.CdiJamModel;
import com.intellij.cdi.jam.CdiNamedBean;
import com.intellij.cdi.utils.CdiCommonUtils;
import com.intellij.navigation.NavigationItem;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiNamedElement;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.psi.util.FindClassUtil;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.xml.model.gotosymbol.GoToSymbolProvider;

import icons.JavaUltimateIcons;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * CDI GoTo Symbol Provider.
 */
public final class CdiGotoSymbolProvider extends GoToSymbolProvider {

    @Override
    protected void addNames(@NotNull final Module module, Set<String> result) {
        // Add CDI bean names
        List<CdiNamedBean<?>> beanCdis = CdiJamModel.getModel(module).getNamedBeans(GlobalSearchScope.moduleWithLibrariesScope(module));
        // mapNotNull drops beans without a name, and the set merges beans that share a name into
        // one entry.
        result.addAll(ContainerUtil.mapNotNull(beanCdis, CdiNamedBean::getName));
    }

    @Override
    protected void addItems(@NotNull final Module module, String name, final List<NavigationItem> result) {
        // Add CDI Beans items
        for (CdiNamedBean<?> cdiNamedBean : CdiJamModel.getModel(module)
            .getNamedBeans(GlobalSearchScope.moduleWithLibrariesScope(module))) {

            final PsiNamedElement element = cdiNamedBean.getIdentifyingPsiElement();
            final String elementName = element.getName();
            // A name with surrounding spaces still matches, but the item is shown under the
            // untrimmed name.
            if (elementName != null && elementName.trim().equals(name)) {
                NavigationItem navigationItem = createNavigationItem(element, elementName, JavaUltimateIcons.Cdi.Bean);
                // Skips an item already present, as judged by NavigationItem equality, so a bean
                // is listed once.
                if (!result.contains(navigationItem)) {
                    result.add(navigationItem);
                }
            }
        }
    }

    @Override
    @NotNull
    protected Collection<Module> calcAcceptableModules(@NotNull Project project) {
        Collection<Module> modules = new ArrayList<>();
        // Both namespaces are searched, so a module on either the javax or the jakarta API
        // qualifies.
        modules.addAll(FindClassUtil.findModulesWithClass(project, CdiClassesConstants.ENTERPRISE_INJECT_INSTANCE.javax()));
        modules.addAll(FindClassUtil.findModulesWithClass(project, CdiClassesConstants.ENTERPRISE_INJECT_INSTANCE.jakarta()));
        return modules;
    }

    @Override
    protected boolean acceptModule(Module module) {
        return CdiCommonUtils.isCdiInstalled(module);
    }
}
