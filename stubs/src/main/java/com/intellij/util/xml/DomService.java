// Stand-in of the IntelliJ Platform API (headless host for the CDI plug-in).
package com.intellij.util.xml;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.search.FilenameIndex;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.psi.xml.XmlFile;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;

public class DomService {
  private static final DomService INSTANCE = new DomService();

  public static DomService getInstance() { return INSTANCE; }

  /** The DOM of every *.xml file in the scope whose root tag is the one of {@code rootElementClass}. */
  public <T extends DomElement> List<DomFileElement<T>> getFileElements(Class<T> rootElementClass, Project project,
                                                                        GlobalSearchScope scope) {
    List<DomFileElement<T>> result = new ArrayList<>();
    DomManager domManager = DomManager.getDomManager(project);
    PsiManager psiManager = PsiManager.getInstance(project);
    for (VirtualFile file : sorted(FilenameIndex.getAllFilesByExt(project, "xml", scope))) {
      PsiFile psiFile = psiManager.findFile(file);
      if (psiFile instanceof XmlFile xmlFile) {
        DomFileElement<T> element = domManager.getFileElement(xmlFile, rootElementClass);
        if (element != null) result.add(element);
      }
    }
    return result;
  }

  /** The *.xml files in the scope whose root tag is the one of {@code rootElementClass}. */
  public Collection<VirtualFile> getDomFileCandidates(Class<? extends DomElement> rootElementClass, Project project,
                                                      GlobalSearchScope scope) {
    List<VirtualFile> result = new ArrayList<>();
    for (DomFileElement<? extends DomElement> element : getFileElements(rootElementClass, project, scope)) {
      result.add(element.getFile().getVirtualFile());
    }
    return result;
  }

  private static List<VirtualFile> sorted(Collection<VirtualFile> files) {
    List<VirtualFile> list = new ArrayList<>(files);
    list.sort(Comparator.comparing(VirtualFile::getPath));
    return list;
  }
}
