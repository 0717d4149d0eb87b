package com.intellij.cdi.config;

import com.intellij.cdi.constants.CdiClassesConstants;
import com.intellij.framework.library.DownloadableLibraryType;

/**
 * The CDI API library, recognised by {@code javax.enterprise.inject.Instance} or {@code jakarta.enterprise.inject.Instance}.
 */
public class CdiLibraryType extends DownloadableLibraryType {
  public CdiLibraryType() {
    // Passes both the javax and the jakarta class name, so either API namespace identifies the
    // library.
    super("CDI", CdiClassesConstants.ENTERPRISE_INJECT_INSTANCE.javax(), CdiClassesConstants.ENTERPRISE_INJECT_INSTANCE.jakarta());
  }
}
