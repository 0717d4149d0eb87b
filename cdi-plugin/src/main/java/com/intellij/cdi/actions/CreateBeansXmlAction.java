/*
 * Creates a beans.xml file from a CDI file template. The platform calls update, which uses
 * isAvailable to decide whether the action is shown. That is so only when the current module has
 * CDI and the selection holds a WEB-INF or META-INF directory without a beans.xml. When the action
 * is run, actionPerformed picks the CDI 1.1 or 1.0 template for the module and creates beans.xml
 * in the first selected directory. Any failure is shown in an error dialog.
 */
package com.intellij.cdi.actions;

import com.intellij.cdi.resources.CdiBundle;
import com.intellij.cdi.utils.CdiCommonUtils;
import com.intellij.cdi.utils.CdiVersion;
import com.intellij.ide.IdeView;
import com.intellij.ide.fileTemplates.FileTemplate;
import com.intellij.ide.fileTemplates.FileTemplateManager;
import com.intellij.ide.fileTemplates.FileTemplateUtil;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.actionSystem.LangDataKeys;
import com.intellij.openapi.actionSystem.Presentation;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.ui.Messages;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiFile;
import com.intellij.util.containers.hash.HashMap;

import icons.CdiCoreIcons;

import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class CreateBeansXmlAction extends AnAction {
  public CreateBeansXmlAction() {
    super(CdiBundle.message("new.beans.xml.file.action.name"), CdiBundle.message("new.beans.xml.file.action.description"), CdiCoreIcons.Cdi);
  }

  public void actionPerformed(AnActionEvent e) {
    PsiDirectory[] dirs = getSelectedDirectories(e.getDataContext());

    // No extra properties are passed, so the template gets only what FileTemplateUtil supplies by
    // itself.
    Map<String, Object> properties = new HashMap<String, Object>();

    // If there is no IDE view, the selection is an empty array and the action does nothing.
    if (dirs.length > 0) {
      FileTemplateManager fileTemplateManager = FileTemplateManager.getInstance(dirs[0].getProject());
      // The template name comes from chooseFileTemplate, so the template version follows the CDI
      // version found in the module.
      final FileTemplate fileTemplate = fileTemplateManager.getJ2eeTemplate(chooseTemplate(e.getDataContext()));
      try {
        FileTemplateUtil.createFromTemplate(fileTemplate, "beans.xml", properties, dirs[0], null);
      }
      catch (Exception ex) {
        // Any exception from template creation is caught and shown as a dialog, titled with the
        // action name, instead of being passed on.
        Messages.showErrorDialog(dirs[0].getProject(), ex.getMessage(), CdiBundle.message("new.beans.xml.file.action.name"));
      }
    }

  }

  private static String chooseTemplate(DataContext dataContext) {
    final Module module = LangDataKeys.MODULE.getData(dataContext);
    return CreateBeansXmlAction.chooseFileTemplate(module);
  }

  @NotNull
  public static String chooseFileTemplate(@Nullable Module module) {
    // Returns the 1.1 template when CDI 1.1 is found for the module, and the 1.0 template in every
    // other case. A null module is passed straight to isCdiInstalled.
    if (CdiCommonUtils.isCdiInstalled(module, CdiVersion.CDI_1_1)) {
      return "cdi.beans_1_1.xml";
    }
    return "cdi.beans_1_0.xml";
  }

  protected boolean isAvailable(DataContext dataContext) {
    final Module module = LangDataKeys.MODULE.getData(dataContext);
    if (module != null && CdiCommonUtils.isCdiInstalled(module)){
      PsiDirectory[] dirs = getSelectedDirectories(dataContext);
      boolean containWebInf = false;
      // A single WEB-INF or META-INF that already has beans.xml makes the result false, even if
      // another selected one lacks it. For example, WEB-INF without beans.xml plus META-INF with
      // it gives false. The result is true only when at least one such directory was seen and none
      // had the file.
      for (PsiDirectory dir : dirs) {
        if (dir != null && (dir.getName().equals("WEB-INF") || dir.getName().equals("META-INF"))) {
          PsiFile file = dir.findFile("beans.xml");
          if (file != null) {
            return false;
          }
          else{
           containWebInf = true;
          }
        }
      }
      return containWebInf;
    }
    return false;
  }

  @NotNull
  private static PsiDirectory[] getSelectedDirectories(@NotNull DataContext dataContext) {
    final IdeView view = LangDataKeys.IDE_VIEW.getData(dataContext);
    // Callers rely on this never being null, so a missing view gives zero directories.
    return view != null ? view.getDirectories() : PsiDirectory.EMPTY_ARRAY;
  }

  public void update(final AnActionEvent event) {
    final DataContext dataContext = event.getDataContext();
    final Presentation presentation = event.getPresentation();

    // The same flag sets both visibility and enabled state, so the action is hidden rather than
    // greyed out.
    final boolean available = isAvailable(dataContext);
    presentation.setVisible(available);
    presentation.setEnabled(available);
  }
}
