// Stand-in of the IntelliJ Platform API (headless host for the CDI plug-in).
package com.intellij.openapi.util.text;

public final class StringUtil {
  private StringUtil() {
  }

  public static boolean isEmptyOrSpaces(String s) { return s == null || s.trim().isEmpty(); }

  public static boolean isNotEmpty(String s) { return s != null && !s.isEmpty(); }

  /** The JavaBeans rule: the first character lower-cased, unless the first two are both upper case ("URL" stays). */
  public static String decapitalize(String name) {
    if (name == null || name.isEmpty()) return name;
    if (name.length() > 1 && Character.isUpperCase(name.charAt(0)) && Character.isUpperCase(name.charAt(1))) return name;
    return Character.toLowerCase(name.charAt(0)) + name.substring(1);
  }

  /** The part after the last dot. */
  public static String getShortName(String fqName) { return fqName.substring(fqName.lastIndexOf('.') + 1); }

  public static int compare(String s1, String s2, boolean ignoreCase) {
    if (s1 == null || s2 == null) return s1 == null ? (s2 == null ? 0 : -1) : 1;
    return ignoreCase ? s1.compareToIgnoreCase(s2) : s1.compareTo(s2);
  }

  public static String join(String[] strings, String separator) { return String.join(separator, strings); }

  public static String join(java.util.Collection<String> strings, String separator) { return String.join(separator, strings); }
}
