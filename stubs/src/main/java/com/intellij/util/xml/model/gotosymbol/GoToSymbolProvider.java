// Stand-in of the IntelliJ Platform API (headless host for the CDI plug-in).
package com.intellij.util.xml.model.gotosymbol;

import com.intellij.headless.HeadlessProject;
import com.intellij.navigation.NavigationItem;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;

import javax.swing.Icon;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

/** A "go to symbol" contributor over the modules that accept it: the names it knows, and the items of a name. */
public abstract class GoToSymbolProvider {
  protected abstract void addNames(Module module, Set<String> result);

  protected abstract void addItems(Module module, String name, List<NavigationItem> result);

  protected abstract boolean acceptModule(Module module);

  /**
   * This stub offers only the single module of the headless project, unlike the IntelliJ Platform
   * class, which looks through all modules of the project.
   */
  protected Collection<Module> calcAcceptableModules(Project project) { return List.of(HeadlessProject.of(project).getModule()); }

  private List<Module> modules(Project project) {
    List<Module> result = new ArrayList<>();
    for (Module module : calcAcceptableModules(project)) {
      if (acceptModule(module) && !result.contains(module)) result.add(module);
    }
    return result;
  }

  public String[] getNames(Project project, boolean includeNonProjectItems) {
    Set<String> result = new LinkedHashSet<>();
    for (Module module : modules(project)) addNames(module, result);
    return result.toArray(String[]::new);
  }

  public NavigationItem[] getItemsByName(String name, String pattern, Project project, boolean includeNonProjectItems) {
    List<NavigationItem> result = new ArrayList<>();
    for (Module module : modules(project)) addItems(module, name, result);
    return result.toArray(NavigationItem[]::new);
  }

  protected static NavigationItem createNavigationItem(PsiElement element, String name, Icon icon) {
    return new BaseNavigationItem(element, name, icon);
  }

  /** An item that goes to a PSI element. */
  public static final class BaseNavigationItem implements NavigationItem {
    private final PsiElement myElement;
    private final String myName;
    private final Icon myIcon;

    BaseNavigationItem(PsiElement element, String name, Icon icon) {
      myElement = element;
      myName = name;
      myIcon = icon;
    }

    @Override
    public String getName() { return myName; }

    public PsiElement getNavigationElement() { return myElement.getNavigationElement(); }

    public Icon getIcon() { return myIcon; }

    @Override
    public boolean equals(Object o) {
      return o instanceof BaseNavigationItem other && myElement.equals(other.myElement) && Objects.equals(myName, other.myName);
    }

    @Override
    public int hashCode() { return myElement.hashCode(); }
  }
}
