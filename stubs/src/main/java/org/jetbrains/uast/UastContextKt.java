// Stand-in of the IntelliJ Platform API (headless host for the CDI plug-in).
package org.jetbrains.uast;

import com.intellij.psi.PsiElement;
import org.jetbrains.uast.java.JavaUastElements;

/** The file facade of IntelliJ's Kotlin file UastContext.kt, called from Java as static methods. */
public final class UastContextKt {
  private UastContextKt() {
  }

  /** The UAST view of {@code element}, null where it has none. */
  public static UElement toUElement(PsiElement element) {
    return JavaUastElements.convert(element);
  }

  /**
   * The UAST view of {@code element} if it is of {@code requiredType}, otherwise null. Classes, methods, fields,
   * parameters and annotations have a view; equal PSI elements give equal views.
   */
  public static <T extends UElement> T toUElement(PsiElement element, Class<T> requiredType) {
    UElement uElement = JavaUastElements.convert(element);
    return requiredType.isInstance(uElement) ? requiredType.cast(uElement) : null;
  }
}
