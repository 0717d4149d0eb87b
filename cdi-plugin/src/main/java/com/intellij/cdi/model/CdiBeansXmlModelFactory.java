/*
 * Builds beans.xml models on top of the DOM model factory for the Beans root element. For a module
 * it asks the DOM service for candidate files in the module's content roots, turns each into PSI,
 * and builds a model per file. Each model wraps one file's DOM root together with the module that
 * owns it. A file with no module or no Beans DOM root yields no model.
 */
package com.intellij.cdi.model;

import com.intellij.cdi.model.impl.CdiBeansXmlModelImpl;
import com.intellij.cdi.model.xml.Beans;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleUtilCore;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.xml.XmlFile;
import com.intellij.util.xml.DomFileElement;
import com.intellij.util.xml.DomService;
import com.intellij.util.xml.ModuleContentRootSearchScope;
import com.intellij.util.xml.model.impl.DomModelFactory;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class CdiBeansXmlModelFactory
  extends DomModelFactory<Beans, CdiBeansXmlModel, PsiElement>
{
  public CdiBeansXmlModelFactory(Project project)
  {
    super(Beans.class, project, "beans");
  }
  

  /**
   * Result order follows the order in which the DOM service returns candidate files; files that
   * give no model are left out, so an empty list is possible.
   */
  protected List<CdiBeansXmlModel> computeAllModels(@NotNull Module module)
  {
    List<CdiBeansXmlModel> models = new ArrayList();
    
    // Restricting the scope to the module's content roots keeps files of other modules out of this
    // module's list.
    ModuleContentRootSearchScope moduleContentScope = new ModuleContentRootSearchScope(module);
    
    DomService domService = DomService.getInstance();
    Collection<VirtualFile> files = domService.getDomFileCandidates(Beans.class, 
      moduleContentScope.getProject(), moduleContentScope);
    for (VirtualFile beansXmlCandidate : files) {
      PsiManager psiManager = PsiManager.getInstance(module.getProject());
      PsiFile file = psiManager.findFile(beansXmlCandidate);
      // A candidate with no PSI file, or with a PSI file that is not XML, is skipped rather than
      // failing the loop.
      if ((file instanceof XmlFile)) {
        CdiBeansXmlModel model = computeModel((XmlFile)file, module);
        if (model != null) {
          models.add(model);
        }
      }
    }
    
    return models;
  }
  
  @Nullable
  public CdiBeansXmlModel getModelByConfigFile(@Nullable XmlFile psiFile) {
    if (psiFile == null) {
      return null;
    }
    return computeModel(psiFile, ModuleUtilCore.findModuleForPsiElement(psiFile));
  }
  
  protected CdiBeansXmlModel computeModel(@NotNull XmlFile psiFile, @Nullable Module module)
  {
    // A model needs a module, so a file without one gives null.
    if (module == null) return null;
    return createSingleModel(psiFile, module);
  }
  
  @Nullable
  private CdiBeansXmlModel createSingleModel(XmlFile psiFile, Module module)
  {
    DomFileElement<Beans> domRoot = getDomRoot(psiFile);
    if (domRoot == null) return null;
    Set<XmlFile> files = new HashSet();
    files.add(psiFile);
    DomFileElement<Beans> fileElement = files.size() > 1 ? 
      createMergedModelRoot(files) : domRoot;
    return fileElement != null ? new CdiBeansXmlModelImpl(module, fileElement, files) : null;
  }
  
  protected CdiBeansXmlModel createCombinedModel(@NotNull Set<XmlFile> configFiles, @NotNull DomFileElement<Beans> mergedModel, CdiBeansXmlModel firstModel, Module module)
  {
    throw new UnsupportedOperationException();
  }
}
