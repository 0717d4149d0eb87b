// Stand-in of the IntelliJ Platform API (headless host for the CDI plug-in).
package com.intellij.util.xml.model.impl;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.xml.XmlFile;
import com.intellij.util.xml.DomElement;
import com.intellij.util.xml.DomFileElement;
import com.intellij.util.xml.DomManager;
import com.intellij.util.xml.model.DomModel;

import java.util.List;
import java.util.Set;

/** Computes the models of a module's XML files of one root class; the subclass says how. */
public abstract class DomModelFactory<T extends DomElement, M extends DomModel<T>, C extends PsiElement> {
  private final Class<T> myClass;
  private final Project myProject;

  protected DomModelFactory(Class<T> aClass, Project project, String name) {
    myClass = aClass;
    myProject = project;
  }

  public List<M> getAllModels(Module module) { return computeAllModels(module); }

  protected abstract List<M> computeAllModels(Module module);

  protected abstract M computeModel(XmlFile psiFile, Module module);

  protected abstract M createCombinedModel(Set<XmlFile> configFiles, DomFileElement<T> mergedModel, M firstModel, Module module);

  /** The file's DOM root of the factory's class, or null. */
  protected DomFileElement<T> getDomRoot(XmlFile file) { return DomManager.getDomManager(myProject).getFileElement(file, myClass); }

  /** The root of one file; merging several files is not supported by the stand-in. */
  protected DomFileElement<T> createMergedModelRoot(Set<XmlFile> configFiles) {
    if (configFiles.size() != 1) throw new UnsupportedOperationException("merged models of " + configFiles.size() + " files");
    return getDomRoot(configFiles.iterator().next());
  }
}
