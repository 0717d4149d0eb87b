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

  /** The part before the last dot; "" for a name without one. */
  public static String getPackageName(String fqName) {
    int dot = fqName.lastIndexOf('.');
    return dot < 0 ? "" : fqName.substring(0, dot);
  }

  /** The part after the last dot. */
  public static String getShortName(String fqName) { return fqName.substring(fqName.lastIndexOf('.') + 1); }

  public static String escapeXmlEntities(String text) {
    return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
  }

  public static int compare(String s1, String s2, boolean ignoreCase) {
    if (s1 == null || s2 == null) return s1 == null ? (s2 == null ? 0 : -1) : 1;
    return ignoreCase ? s1.compareToIgnoreCase(s2) : s1.compareTo(s2);
  }

  public static String join(String[] strings, String separator) { return String.join(separator, strings); }

  public static String join(java.util.Collection<String> strings, String separator) { return String.join(separator, strings); }
  public static boolean isEmpty(String s) { return s == null || s.isEmpty(); }

  public static String capitalize(String s) { return isEmpty(s) ? s : Character.toUpperCase(s.charAt(0)) + s.substring(1); }

  /** The parts between the separators, empty ones left out. */
  public static java.util.List<String> split(String s, String separator) {
    java.util.List<String> result = new java.util.ArrayList<>();
    for (String part : s.split(java.util.regex.Pattern.quote(separator))) {
      if (!part.isEmpty()) result.add(part);
    }
    return result;
  }
}
