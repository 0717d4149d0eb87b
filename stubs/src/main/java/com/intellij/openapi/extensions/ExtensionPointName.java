// Stand-in of the IntelliJ Platform API (headless host for the CDI plug-in).
package com.intellij.openapi.extensions;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Predicate;

/** An extension point: its extensions are what the host created from the plug-ins' plugin.xml. */
public final class ExtensionPointName<T> {
  private static final Map<String, List<Object>> EXTENSIONS = new ConcurrentHashMap<>();
  private final String myName;

  private ExtensionPointName(String name) { myName = name; }

  public static <T> ExtensionPointName<T> create(String name) { return new ExtensionPointName<>(name); }

  /** Called by the host for each extension that a plugin.xml declares. */
  public static void registerExtension(String name, Object extension) {
    EXTENSIONS.computeIfAbsent(name, k -> new ArrayList<>()).add(extension);
  }

  public static void clearExtensions() { EXTENSIONS.clear(); }

  public String getName() { return myName; }

  @SuppressWarnings("unchecked")
  public List<T> getExtensionList() { return (List<T>)List.copyOf(EXTENSIONS.getOrDefault(myName, List.of())); }

  public T findFirstSafe(Predicate<? super T> predicate) {
    for (T extension : getExtensionList()) {
      if (predicate.test(extension)) return extension;
    }
    return null;
  }
}
