// Stand-in of the IntelliJ Platform API (headless host for the CDI plug-in).
package com.intellij.jam.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** Marks the abstract accessor that returns the element's PSI element; implemented by {@link com.intellij.jam.JamService}. */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface JamPsiConnector {
}
