// Stand-in of the IntelliJ Platform API (headless host for the CDI plug-in).
package com.intellij.framework.library;

import com.intellij.framework.FrameworkGroup;
import com.intellij.framework.addSupport.FrameworkSupportInModuleProvider;

/** A framework of the project wizard that comes with a library of one kind. */
public abstract class LibraryBasedFrameworkType {
  private final String myId;
  private final Class<? extends DownloadableLibraryType> myLibraryTypeClass;

  protected LibraryBasedFrameworkType(String id, Class<? extends DownloadableLibraryType> libraryTypeClass) {
    myId = id;
    myLibraryTypeClass = libraryTypeClass;
  }

  public String getId() { return myId; }

  public abstract String getPresentableName();

  public FrameworkGroup<?> getParentGroup() { return null; }

  public abstract FrameworkSupportInModuleProvider createProvider();

  public Class<? extends DownloadableLibraryType> getLibraryTypeClass() { return myLibraryTypeClass; }
}
