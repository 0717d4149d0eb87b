// Stand-in of the IntelliJ Platform API (headless host for the CDI plug-in).
package com.intellij.ide.fileTemplates;

import com.intellij.openapi.project.Project;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;

/** The file templates that plug-ins ship on the class path: J2EE ones as {@code fileTemplates/j2ee/<name>.ft}. */
public final class FileTemplateManager {
  private static final FileTemplateManager INSTANCE = new FileTemplateManager();

  public static FileTemplateManager getInstance() { return INSTANCE; }

  public static FileTemplateManager getInstance(Project project) { return INSTANCE; }

  /** The J2EE template of that name, or null if no plug-in ships it. */
  public FileTemplate getJ2eeTemplate(String templateName) {
    try (InputStream in = FileTemplateManager.class.getClassLoader().getResourceAsStream("fileTemplates/j2ee/" + templateName + ".ft")) {
      return in == null ? null : new FileTemplate(templateName, new String(in.readAllBytes(), StandardCharsets.UTF_8));
    }
    catch (IOException e) {
      throw new UncheckedIOException(e);
    }
  }
}
