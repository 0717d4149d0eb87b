// Stand-in of the IntelliJ Platform API (headless host for the CDI plug-in).
package org.jetbrains.uast;

/** The file facade of IntelliJ's Kotlin file UastUtils.kt, called from Java as static methods. */
public final class UastUtils {
  private UastUtils() {
  }

  /** The nearest enclosing element (the element itself excluded) of the class. */
  public static <T extends UElement> T getParentOfType(UElement element, Class<T> parentClass) {
    for (UElement parent = element == null ? null : element.getUastParent(); parent != null; parent = parent.getUastParent()) {
      if (parentClass.isInstance(parent)) return parentClass.cast(parent);
    }
    return null;
  }

  public static UClass getContainingUClass(UElement element) { return getParentOfType(element, UClass.class); }
}
