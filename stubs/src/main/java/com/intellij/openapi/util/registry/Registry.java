// Stand-in of the IntelliJ Platform API (headless host for the CDI plug-in).
package com.intellij.openapi.util.registry;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** The IDE's registry: keys with the default values that plug-ins declare, which the host may set otherwise. */
public final class Registry {
  private static final Map<String, String> VALUES = new ConcurrentHashMap<>();

  private Registry() {
  }

  /** A key declared by a plugin.xml, with its default value. */
  public static void addKey(String key, String defaultValue) { VALUES.put(key, defaultValue); }

  public static void setValue(String key, String value) { VALUES.put(key, value); }

  public static boolean is(String key) {
    String value = VALUES.get(key);
    if (value == null) throw new IllegalArgumentException("no registry key " + key);
    return Boolean.parseBoolean(value);
  }
}
