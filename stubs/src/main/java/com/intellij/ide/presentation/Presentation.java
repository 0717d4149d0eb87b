// Stand-in of the IntelliJ Platform API (headless host for the CDI plug-in).
package com.intellij.ide.presentation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** Names the presentation provider of the annotated class's objects. */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Presentation {
  /**
   * Only provider is declared, unlike the platform annotation, which also has icon and typeName.
   */
  Class<? extends PresentationProvider> provider() default PresentationProvider.class;
}
