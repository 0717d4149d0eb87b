// Stand-in of the IntelliJ Platform API (headless host for the CDI plug-in).
package com.intellij.framework.library;

import java.util.List;

/** A kind of library, recognised by the classes it holds. */
public abstract class DownloadableLibraryType {
  private final String myLibraryCategoryName;
  private final List<String> myDetectionClassNames;

  protected DownloadableLibraryType(String libraryCategoryName, String... detectionClassNames) {
    myLibraryCategoryName = libraryCategoryName;
    myDetectionClassNames = List.of(detectionClassNames);
  }

  public String getLibraryCategoryName() { return myLibraryCategoryName; }

  public List<String> getDetectionClassNames() { return myDetectionClassNames; }
}
