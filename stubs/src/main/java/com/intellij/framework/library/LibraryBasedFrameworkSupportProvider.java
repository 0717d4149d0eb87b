// Stand-in of the IntelliJ Platform API (headless host for the CDI plug-in).
package com.intellij.framework.library;

import com.intellij.framework.addSupport.FrameworkSupportInModuleProvider;

/** Adds a library-based framework. */
public abstract class LibraryBasedFrameworkSupportProvider extends FrameworkSupportInModuleProvider {
  protected LibraryBasedFrameworkSupportProvider(LibraryBasedFrameworkType frameworkType, Class<? extends DownloadableLibraryType> libraryTypeClass) {
  }
}
