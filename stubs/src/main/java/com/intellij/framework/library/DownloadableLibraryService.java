// Stand-in of the IntelliJ Platform API (headless host for the CDI plug-in).
package com.intellij.framework.library;

import com.intellij.openapi.roots.ui.configuration.libraries.CustomLibraryDescription;

import java.lang.reflect.Constructor;

public final class DownloadableLibraryService {
  private static final DownloadableLibraryService INSTANCE = new DownloadableLibraryService();

  public static DownloadableLibraryService getInstance() { return INSTANCE; }

  public CustomLibraryDescription createDescriptionForType(Class<? extends DownloadableLibraryType> typeClass) {
    try {
      Constructor<? extends DownloadableLibraryType> constructor = typeClass.getDeclaredConstructor();
      constructor.setAccessible(true);
      return new CustomLibraryDescription(constructor.newInstance());
    }
    catch (ReflectiveOperationException e) {
      throw new IllegalStateException("cannot create " + typeClass.getName(), e);
    }
  }
}
