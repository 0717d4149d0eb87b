// Stand-in of the IntelliJ Platform API (headless host for the CDI plug-in).
package com.intellij.openapi.roots.ui.configuration.libraries;

import com.intellij.framework.library.DownloadableLibraryType;

/** The library a framework offers to set up: of one downloadable kind. */
public final class CustomLibraryDescription {
  private final DownloadableLibraryType myLibraryType;

  public CustomLibraryDescription(DownloadableLibraryType libraryType) { myLibraryType = libraryType; }

  public DownloadableLibraryType getDownloadableLibraryType() { return myLibraryType; }
}
