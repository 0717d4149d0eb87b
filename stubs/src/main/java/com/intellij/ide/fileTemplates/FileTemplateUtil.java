// Stand-in of the IntelliJ Platform API (headless host for the CDI plug-in).
package com.intellij.ide.fileTemplates;

import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiManager;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

public final class FileTemplateUtil {
  private FileTemplateUtil() {
  }

  /** Writes a new file of the template's text, each {@code ${NAME}} replaced by its property, into the directory. */
  public static PsiElement createFromTemplate(FileTemplate template, String fileName, Map<String, Object> props, PsiDirectory directory,
                                             ClassLoader classLoader) throws Exception {
    String text = template.getText();
    for (Map.Entry<String, Object> property : props.entrySet()) text = text.replace("${" + property.getKey() + "}", String.valueOf(property.getValue()));
    Path file = directory.getVirtualFile().toNioPath().resolve(fileName);
    if (Files.exists(file)) throw new IOException(fileName + " already exists in " + directory.getName());
    Files.writeString(file, text);
    return PsiManager.getInstance(directory.getProject()).findFile(directory.getVirtualFile().findChild(fileName));
  }
}
