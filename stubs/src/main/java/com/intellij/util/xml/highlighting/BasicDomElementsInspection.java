// Stand-in of the IntelliJ Platform API (headless host for the CDI plug-in).
package com.intellij.util.xml.highlighting;

import com.intellij.codeInspection.LocalInspectionTool;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.util.UserDataHolderBase;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.PsiFile;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.psi.xml.XmlFile;
import com.intellij.util.xml.DomElement;
import com.intellij.util.xml.DomFileElement;
import com.intellij.util.xml.DomManager;
import com.intellij.util.xml.GenericDomValue;
import com.intellij.util.xml.impl.DomInvocationHandler;

import java.lang.reflect.Method;
import java.util.List;

/**
 * Checks the XML files whose root is the DOM class: the subclass's own checks, and (here) that each value written
 * in the file resolves.
 */
public abstract class BasicDomElementsInspection<T extends DomElement> extends LocalInspectionTool {
  private final Class<T> myDomClass;

  protected BasicDomElementsInspection(Class<T> domClass) { myDomClass = domClass; }

  @Override
  public PsiElementVisitor buildVisitor(ProblemsHolder holder, boolean isOnTheFly) {
    return new PsiElementVisitor() {
      @Override
      public void visitFile(PsiFile file) {
        if (!(file instanceof XmlFile xmlFile)) return;
        DomFileElement<T> fileElement = DomManager.getDomManager(file.getProject()).getFileElement(xmlFile, myDomClass);
        if (fileElement != null) {
          checkFileElement(fileElement, (element, message, fixes) -> holder.registerProblem(new Target(element), message, fixes));
        }
      }
    };
  }

  /**
   * This stub reports only values that fail to resolve, unlike the IntelliJ Platform class, which
   * also checks for missing required values and duplicate names through its DOM highlighting
   * helper.
   */
  public void checkFileElement(DomFileElement<T> domFileElement, DomElementAnnotationHolder holder) {
    checkValues(domFileElement.getRootElement(), holder);
  }

  private static void checkValues(DomElement element, DomElementAnnotationHolder holder) {
    DomInvocationHandler handler = DomInvocationHandler.getHandler(element);
    if (handler == null || !handler.exists()) return;
    if (element instanceof GenericDomValue<?> value && value.getStringValue() != null && !value.getStringValue().isBlank()
        && value.getValue() == null) {
      holder.createProblem(element, "Cannot resolve symbol '" + value.getStringValue().trim() + "'");
    }
    for (Class<?> domInterface : element.getClass().getInterfaces()) {
      for (Method getter : domInterface.getMethods()) {
        if (getter.getParameterCount() != 0 || !getter.getName().startsWith("get") || getter.getDeclaringClass().getPackageName().equals("com.intellij.util.xml")) {
          continue;
        }
        Object child;
        try {
          child = getter.invoke(element);
        }
        catch (ReflectiveOperationException e) {
          continue;
        }
        if (child instanceof DomElement domChild) checkValues(domChild, holder);
        if (child instanceof List<?> list) {
          for (Object item : list) {
            if (item instanceof DomElement domItem) checkValues(domItem, holder);
          }
        }
      }
    }
  }

  /** Where a problem of a DOM element stands: its tag or attribute value in the XML file. */
  private static final class Target extends UserDataHolderBase implements PsiElement {
    private final DomInvocationHandler myHandler;

    Target(DomElement element) { myHandler = DomInvocationHandler.getHandler(element); }

    @Override
    public Project getProject() { return myHandler.getFile().getProject(); }

    @Override
    public PsiFile getContainingFile() { return myHandler.getFile(); }

    @Override
    public GlobalSearchScope getResolveScope() { return GlobalSearchScope.allScope(getProject()); }

    @Override
    public boolean isValid() { return myHandler.exists(); }

    @Override
    public PsiElement getParent() { return getContainingFile(); }

    @Override
    public String getText() {
      TextRange range = getTextRange();
      return getContainingFile().getText().substring(range.getStartOffset(), range.getEndOffset());
    }

    @Override
    public TextRange getTextRange() { return myHandler.getTextRange(); }
  }
}
