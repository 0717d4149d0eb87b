// Stand-in of the IntelliJ Platform API (headless host for the CDI plug-in).
package com.intellij.javaee.utils;

import com.intellij.openapi.module.Module;
import com.intellij.psi.JavaPsiFacade;
import com.intellij.psi.PsiElement;
import com.intellij.psi.search.GlobalSearchScope;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** The namespace of the Java EE API a module uses. */
public enum JavaeeType {
  JAVAX,
  JAKARTA;

  /** The module's libraries decide: JAKARTA if the module's scope holds the jakarta class, else JAVAX. */
  public static <T> @NotNull JavaeeType discover(@Nullable Module module, @NotNull JavaeeClass javaeeClass) {
    if (module == null || module.isDisposed()) return JAVAX;
    return discover(JavaPsiFacade.getInstance(module.getProject()), javaeeClass,
                    GlobalSearchScope.moduleWithDependenciesAndLibrariesScope(module));
  }

  static @NotNull JavaeeType discover(@NotNull PsiElement element, @NotNull JavaeeClass javaeeClass) {
    GlobalSearchScope scope = element.getResolveScope();
    return discover(JavaPsiFacade.getInstance(element.getProject()), javaeeClass,
                    scope != null ? scope : GlobalSearchScope.allScope(element.getProject()));
  }

  private static @NotNull JavaeeType discover(@NotNull JavaPsiFacade facade, @NotNull JavaeeClass javaeeClass,
                                              @NotNull GlobalSearchScope scope) {
    return facade.findClass(javaeeClass.jakarta(), scope) != null ? JAKARTA : JAVAX;
  }
}
