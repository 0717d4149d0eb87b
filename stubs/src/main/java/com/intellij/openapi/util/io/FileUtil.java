// Stand-in of the IntelliJ Platform API (headless host for the CDI plug-in).
package com.intellij.openapi.util.io;

public final class FileUtil {
  private FileUtil() {
  }

  public static String toSystemDependentName(String path) { return path.replace('/', java.io.File.separatorChar); }

  /** Creates the file and its parent directories if it does not exist; whether it exists then. */
  public static boolean createIfDoesntExist(java.io.File file) {
    if (file.exists()) return true;
    try {
      java.io.File parent = file.getParentFile();
      if (parent != null) parent.mkdirs();
      return file.createNewFile();
    }
    catch (java.io.IOException e) {
      return false;
    }
  }

  /**
   * An Ant pattern as a regular expression over '/'-separated paths: {@code **} matches anything including separators
   * ({@code **}/ also no directory at all, a trailing /{@code **} also the directory itself), {@code *} anything within
   * one segment, {@code ?} one character of a segment; a trailing '/' means "and everything below". '\' counts as '/'.
   */
  public static String convertAntToRegexp(String antPattern) {
    String pattern = antPattern.replace('\\', '/');
    StringBuilder regexp = new StringBuilder();
    int length = pattern.length();
    int i = 0;
    while (i < length) {
      char c = pattern.charAt(i);
      if (c == '*') {
        if (i + 1 < length && pattern.charAt(i + 1) == '*') {
          int end = i + 2;
          while (end < length && pattern.charAt(end) == '*') end++;
          boolean segmentStart = i == 0 || pattern.charAt(i - 1) == '/';
          if (segmentStart && end < length && pattern.charAt(end) == '/') {
            regexp.append("(?:.*/)?");
            i = end + 1;
          }
          else {
            regexp.append(".*");
            i = end;
          }
        }
        else {
          regexp.append("[^/]*");
          i++;
        }
      }
      else if (c == '?') {
        regexp.append("[^/]");
        i++;
      }
      else if (c == '/' && pattern.startsWith("/**", i) && i + 3 == length) {
        regexp.append("(?:/.*)?");
        i = length;
      }
      else {
        if ("\\.[]{}()<>+-=!^$|&".indexOf(c) >= 0) regexp.append('\\');
        regexp.append(c);
        i++;
      }
    }
    if (pattern.endsWith("/")) regexp.append(".*");
    return regexp.toString();
  }
}
